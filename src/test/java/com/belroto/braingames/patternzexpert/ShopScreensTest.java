/*
 * Runs real screens under Robolectric: setUp pauses frames, gives every sound a one-second silent
 * length, installs a fresh RSA public key as the app's billing key and sets remote-config defaults
 * for coin and move rewards. Purchase tests bind FakeBilling, start a screen with open(), and wait
 * with await() for billing's answers from its own thread. They then answer Play's purchase screen
 * with a signed paid result, directly or through buy(). Assertions read the user and pack DAOs,
 * the sign-in fragment's local save, toasts, drawer rows and started intents.
 */
package com.belroto.braingames.patternzexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.belroto.braingames.db.PackStatut;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import app.game.PrefsHelper;

/**
 * Buying and ad rewards as a player meets them. Billing is the real checkout library; a test that
 * buys binds its own fake Play billing service, which signs its purchases with the private half
 * of the key the test hands the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopScreensTest {
    /**
     * Cast so tests reach its DAOs; billingKey is static on this class and is set before any
     * screen starts.
     */
    private CheckoutApplication app;
    /**
     * Fresh per test: its public half becomes the billing key, and only purchases signed with its
     * private half by FakeBilling will verify.
     */
    private KeyPair keys;

    @Before
    public void setUp() throws Exception {
        // Any media source reports a length of 1000 ms and no preparation delay, so players the
        // screens create can prepare without real files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Frame callbacks run only as the looper clock is advanced, so each idleMainLooper call
        // decides how far animations get.
        ShadowChoreographer.setPaused(true);
        app = (CheckoutApplication) RuntimeEnvironment.getApplication();
        // A user row must exist before any screen or setCoins reads daoUser.getUser().
        app.daoUser.createUser(3);
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // Base64 of the X.509-encoded public key, the form of key the checkout library verifies
        // purchase signatures against.
        CheckoutApplication.billingKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        // The reward values the assertions rely on: coin pack G2 gives 30, an ad watched in the
        // shop gives 2 (10 + 2 = 12 below), and a more-moves ad gives 5.
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("BUY_NB_COINS_G2", 30);
        defaults.put("SHOP_WATCHAD_NB_COINS", 2);
        defaults.put("MORE_MOVES_ROOT_MOVES", 5);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaults);
    }

    /** Play's billing service as the library binds it: every product costs 1,99 and sells at once. */
    private class FakeBilling extends IInAppBillingService.Stub {
        /**
         * SKUs that getPurchases reports as already bought; tests add to it before opening a
         * screen.
         */
        final List<String> owned = new ArrayList<>();
        /**
         * Purchase tokens the app consumed, in call order.
         */
        final List<String> consumed = new ArrayList<>();

        /**
         * Robolectric answers a bindService for Play's billing action and package with this stub,
         * so the library talks to it as it would to Play.
         */
        FakeBilling bind() {
            Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName("com.android.vending", "Billing"), this);
            return this;
        }

        /**
         * The same string is both returned and signed, so the signature matches byte for byte;
         * purchaseState 0 marks it purchased and the token is "token-" plus the SKU.
         */
        String data(String sku) {
            return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\",\"purchaseTime\":1,\"purchaseState\":0}";
        }

        /**
         * SHA1withRSA over the UTF-8 bytes, the scheme Play uses for these signatures; checked
         * exceptions are rethrown unchecked so callers need no throws clause.
         */
        String sign(String data) {
            try {
                Signature signature = Signature.getInstance("SHA1withRSA");
                signature.initSign(keys.getPrivate());
                signature.update(data.getBytes("UTF-8"));
                return Base64.getEncoder().encodeToString(signature.sign());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /** What Play's purchase screen returns once the player paid. */
        Intent paid(String sku) {
            // Response code 0 is Play billing's OK.
            Intent result = new Intent();
            result.putExtra("RESPONSE_CODE", 0);
            result.putExtra("INAPP_PURCHASE_DATA", data(sku));
            result.putExtra("INAPP_DATA_SIGNATURE", sign(data(sku)));
            return result;
        }

        @Override public int isBillingSupported(int version, String pkg, String type) { return 0; }

        /**
         * Every requested SKU gets an entry priced "1,99 €" (1990000 micros, EUR); tests wait for
         * that text to know prices have loaded.
         */
        @Override public Bundle getSkuDetails(int version, String pkg, String type, Bundle skus) {
            ArrayList<String> details = new ArrayList<>();
            for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
                details.add("{\"productId\":\"" + sku + "\",\"price\":\"1,99 €\",\"price_amount_micros\":1990000,"
                        + "\"price_currency_code\":\"EUR\",\"title\":\"" + sku + "\",\"description\":\"\"}");
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("DETAILS_LIST", details);
            return bundle;
        }

        /**
         * The pending intent only carries the action "buy": the library launches it for result,
         * and tests intercept that launch and answer it themselves.
         */
        @Override public Bundle getBuyIntent(int version, String pkg, String sku, String type, String payload) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        /**
         * Three parallel lists, one entry per owned SKU at matching indexes, with no continuation
         * token, so everything comes in one page.
         */
        @Override public Bundle getPurchases(int version, String pkg, String type, String token) {
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            for (String sku : owned) {
                data.add(data(sku));
                signatures.add(sign(data(sku)));
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned));
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        /**
         * Records the token and reports success so tests can check which purchase was consumed.
         */
        @Override public int consumePurchase(int version, String pkg, String token) {
            consumed.add(token);
            return 0;
        }

        @Override public int stub(int version, String pkg, String type) { return 0; }
        @Override public Bundle getBuyIntentToReplaceSkus(int version, String pkg, List<String> old, String sku, String type, String payload) { return null; }
        @Override public Bundle getBuyIntentExtraParams(int version, String pkg, String sku, String type, String payload, Bundle extras) { return null; }
        @Override public Bundle getPurchaseHistory(int version, String pkg, String type, String token, Bundle extras) { return null; }
        @Override public int isBillingSupportedExtraParams(int version, String pkg, String type, Bundle extras) { return 0; }
    }

    /**
     * setup() takes the activity through create, start, resume and visible; then three simulated
     * seconds of main-looper tasks let posted and delayed work run.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return activity;
    }

    /** Billing answers on its own thread: runs the main looper until the condition holds. */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            SystemClock.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Searches the whole window, so views inside fragments are found too.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Writes COINS straight through the user DAO, bypassing any screen.
     */
    private void setCoins(int coins) {
        ContentValues values = new ContentValues();
        values.put("COINS", coins);
        app.daoUser.updateUser(app.daoUser.getUser().getId(), values, false);
    }

    @Test
    public void coinPackBoughtThroughBillingAddsItsCoinsAndIsConsumed() {
        FakeBilling billing = new FakeBilling().bind();
        setCoins(10);
        ShopActivity shop = open(ShopActivity.class, new Intent(app, ShopActivity.class));
        // The price text switches to the fake's "1,99 €" only once SKU details came back, so the
        // checkout is ready past this wait.
        await(() -> text(shop, R.id.coins2_price).equals("1,99 €"));

        // The sign-in fragment has started its own screen first.
        while (shadowOf(shop).getNextStartedActivityForResult() != null) { }
        // The click starts Play's purchase screen for result; once the await sees it,
        // receiveResult answers it as paid with signed data for "star2".
        shop.findViewById(R.id.coins2).performClick();
        await(() -> shadowOf(shop).peekNextStartedActivityForResult() != null);
        shadowOf(shop).receiveResult(shadowOf(shop).getNextStartedActivityForResult().intent, Activity.RESULT_OK, billing.paid("star2"));
        // Consumption is the last billing step here, so once a token is recorded the coins have
        // been credited.
        await(() -> !billing.consumed.isEmpty());
        // The total of 45 must agree across the database, the sign-in fragment's local save, the
        // success toast and the balance line.
        assertEquals(45, app.daoUser.getUser().getCoins());
        assertEquals("token-star2", billing.consumed.get(0));
        assertEquals(45, shop.signInFragment.localSave.getCoins());
        assertEquals(shop.getString(R.string.coins_purchase_success, 45), ShadowToast.getTextOfLatestToast());
        assertEquals(shop.getString(R.string.you_have_diamonds, 45), text(shop, R.id.currentStarNb));
    }

    /** Buys sku on a screen of the given billing: the Play purchase screen opens and answers paid. */
    private static void buy(Activity screen, FakeBilling billing, int button, String sku) {
        // The sign-in fragment has started its own screen first.
        while (shadowOf(screen).getNextStartedActivityForResult() != null) { }
        screen.findViewById(button).performClick();
        await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, billing.paid(sku));
    }

    @Test
    public void watchingAnAdAddsTheRemoteRewardAndWithoutOneTheErrorShows() {
        setCoins(10);
        // A player tagged as a child is asked child-directed ads.
        app.getSharedPreferences("braingames_prefs", 0).edit().putBoolean("tag_for_children", true).commit();
        ShopActivity shop = open(ShopActivity.class, new Intent(app, ShopActivity.class));
        // The stored child flag reaches the Mobile Ads request configuration when the shop opens.
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE,
                MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment());
        assertEquals(View.GONE, shop.adProgressBar.getVisibility());
        // With a rewarded ad ready, one click and a second of looper time credit
        // SHOP_WATCHAD_NB_COINS: 10 + 2 = 12.
        shop.findViewById(R.id.watchAd).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(12, app.daoUser.getUser().getCoins());
        assertEquals(shop.getString(R.string.coins_purchase_success, 12), ShadowToast.getTextOfLatestToast());

        // As when the ad failed to load.
        shop.adsFragment.rewardedAd = null;
        // With no ad, the click only shows the load error toast; coins stay at 12.
        shop.findViewById(R.id.watchAd).performClick();
        assertEquals(shop.getString(R.string.errorLoadVideo), ShadowToast.getTextOfLatestToast());
        assertEquals(12, app.daoUser.getUser().getCoins());
    }

    @Test
    public void noAdsBoughtThroughBillingMakesThePlayerProAndStopsTheAds() {
        FakeBilling billing = new FakeBilling().bind();
        // The controller is kept for the drawer screen, which later receives the purchase result.
        ActivityController<PacksActivity> controller = Robolectric.buildActivity(PacksActivity.class,
                new Intent(app, PacksActivity.class).putExtra("mode", "genius")).setup();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        PacksActivity packs = controller.get();
        // A non-pro player gets a banner fragment.
        assertNotNull(packs.getSupportFragmentManager().findFragmentByTag("bannerFragment"));

        // The drawer's no-ads row opens the purchase.
        packs.navList.performItemClick(null, 6, 6);
        // Row 6 started BuyNoAdsActivity; the same request intent is reused below to deliver its
        // result.
        Intent request = shadowOf(packs).getNextStartedActivity();
        assertEquals(BuyNoAdsActivity.class.getName(), request.getComponent().getClassName());
        BuyNoAdsActivity buy = open(BuyNoAdsActivity.class, request);
        await(() -> text(buy, R.id.coffee1Price).equals("1,99 €"));
        buy(buy, billing, R.id.coffee1, "no_ads");
        // The screen finishes only after the purchase is verified and its result is set.
        await(buy::isFinishing);
        assertTrue(app.daoUser.getUser().getPro_version());
        // "buy_no_ads_real" marks a fresh purchase; a restored one reports "buy_no_ads" in the
        // restore test.
        assertEquals("buy_no_ads_real", shadowOf(buy).getResultIntent().getStringExtra("choix"));

        // The drawer screen that opened it hears the result: its no-ads row now says it is on.
        shadowOf(packs).receiveResult(request, Activity.RESULT_OK, shadowOf(buy).getResultIntent());
        assertTrue(packs.signInFragment.localSave.getPro_version());
        // A fresh view for row 6, with no recycled view, shows the activated label.
        View row = packs.drawerAdapter.getView(6, null, new LinearLayout(packs));
        assertEquals(packs.getString(R.string.menuNoAds_activated), text(row, R.id.drawerTitle));
        assertFalse(packs.shouldShowAds(false));
        // Newly opened screens read pro from the database: Home hides its remove-ads button, and
        // Packs adds no banner fragment.
        HomeActivity home = open(HomeActivity.class, new Intent(app, HomeActivity.class));
        assertEquals(View.GONE, home.removeAdsButton.getVisibility());
        packs = open(PacksActivity.class, new Intent(app, PacksActivity.class).putExtra("mode", "genius"));
        assertNull(packs.getSupportFragmentManager().findFragmentByTag("bannerFragment"));
    }

    @Test
    public void packBoughtThroughBillingOpensInTheSelector() {
        FakeBilling billing = new FakeBilling().bind();
        PacksActivity packs = open(PacksActivity.class, new Intent(app, PacksActivity.class).putExtra("mode", "genius"));
        ((LinearLayout) packs.findViewById(R.id.packList)).getChildAt(1).performClick();
        // The click on the second pack row started a purchase request for g2.
        Intent request = shadowOf(packs).getNextStartedActivity();
        assertEquals("g2", request.getStringExtra("pack"));

        BuyPackActivity buy = open(BuyPackActivity.class, request);
        buy(buy, billing, R.id.buyPackReal, "g2");
        await(buy::isFinishing);
        // The purchase is stored as pack status ACHAT.
        assertEquals(PackStatut.ACHAT.getValue(), app.daoPackInfo.getPackInfo("g2").getStatut());

        // Handing the purchase result back to the pack list makes it open the level selector for
        // g2 at once.
        shadowOf(packs).receiveResult(request, Activity.RESULT_OK, shadowOf(buy).getResultIntent());
        Intent selector = shadowOf(packs).getNextStartedActivity();
        assertEquals(LevelSelectorActivity.class.getName(), selector.getComponent().getClassName());
        assertEquals("g2", selector.getStringExtra("pack"));
    }

    @Test
    public void purchasesAlreadyOwnedAreRestoredWithoutNewCoins() {
        FakeBilling billing = new FakeBilling().bind();
        // Both are reported as owned before either screen opens, so each screen finishes without a
        // click.
        billing.owned.add("g3");
        billing.owned.add("no_ads2");
        BuyPackActivity pack = open(BuyPackActivity.class, new Intent(app, BuyPackActivity.class).putExtra("pack", "g3"));
        await(pack::isFinishing);
        assertEquals(PackStatut.ACHAT.getValue(), app.daoPackInfo.getPackInfo("g3").getStatut());

        // Restoring the no-ads purchase must not change this coin count.
        int coins = app.daoUser.getUser().getCoins();
        BuyNoAdsActivity noAds = open(BuyNoAdsActivity.class, new Intent(app, BuyNoAdsActivity.class));
        await(noAds::isFinishing);
        // "buy_no_ads" marks a restored purchase, unlike "buy_no_ads_real".
        assertEquals("buy_no_ads", shadowOf(noAds).getResultIntent().getStringExtra("choix"));
        assertTrue(app.daoUser.getUser().getPro_version());
        assertEquals(coins, app.daoUser.getUser().getCoins());
        // Nothing was consumed: the restored items stay owned by the account.
        assertTrue(billing.consumed.isEmpty());
    }

    @Test
    public void gameAdsRewardMoreMovesAndShowBetweenLevelsOnlyForNonProPlayers() {
        PrefsHelper.setTutorialSkipped(app, true);
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("mode", "genius").putExtra("pack", "g1").putExtra("realLevel", 1));
        // The "more_moves" reward adds MORE_MOVES_ROOT_MOVES, 5, to the moves left.
        int moves = main.movesLeft;
        assertTrue(main.adsFragment.isRewardedLoaded());
        main.adsFragment.showRewardedAd("more_moves");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(moves + 5, main.movesLeft);

        // Drains earlier starts so the next check sees only what onLevelEnd starts.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        // A count of 1000 makes the between-levels ad due; with no interstitial ad loaded, the
        // level end starts InterstitialActivity instead.
        PrefsHelper.addAdTriggerCount(app, 1000);
        main.adsFragment.interstitialAd = null;
        main.onLevelEnd(true);
        assertEquals(InterstitialActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The player turns pro in the database and main.user is replaced by the updated row. Even
        // with the ad due again, no started intent may match InterstitialActivity; filterEquals
        // compares action, data, type, component and categories.
        ContentValues values = new ContentValues();
        values.put("PRO_VERSION", true);
        main.user = app.daoUser.updateUser(main.user.getId(), values, false);
        PrefsHelper.addAdTriggerCount(app, 1000);
        main.onLevelEnd(true);
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertFalse(new Intent(main, InterstitialActivity.class).filterEquals(next));
        }
    }
}
