/*
 * Opens the shop and the screens that return a result, with the extras their callers pass, then
 * checks the text they show, the result intent their buttons set and the database rows they
 * change. setUp seeds a billing key, silent media, a paused frame clock and a user row with 3
 * coins. It also sets remote-config defaults for pack g2's coin price, pack r2's end bonus and the
 * shop's ad reward, which the tests then find on screen.
 */
package com.belroto.braingames.patternzexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belroto.braingames.db.PackStatut;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import app.game.PrefsHelper;

/**
 * The shop and the small screens opened for a result, each with the intent its caller sends.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogScreensTest {
    private CheckoutApplication app;

    @Before
    public void setUp() throws Exception {
        // The build ships no billing key: the test hands the checkout library a fresh public key.
        CheckoutApplication.billingKey = Base64.getEncoder().encodeToString(
                KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded());
        // Every media source reports a 1000 ms duration and no preparation delay, so screens that
        // play sound prepare at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Home's title turns forever: frames come only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        app = (CheckoutApplication) RuntimeEnvironment.getApplication();
        // The drawer screens that open these create the player's row first.
        app.daoUser.createUser(3);
        // These defaults are the numbers the tests expect to see: 30 coins for g2, a bonus of 25
        // for r2 and 2 coins per watched ad.
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("BUY_NB_COINS_G2", 30);
        defaults.put("NB_ENDPACK_BONUS_R2", 25);
        defaults.put("SHOP_WATCHAD_NB_COINS", 2);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaults);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume. Idling the main looper for
        // three seconds then runs work posted with delays inside that span before any view is
        // read.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void setCoins(int coins) {
        ContentValues values = new ContentValues();
        values.put("COINS", coins);
        // With false the update also stamps today's date, but only the coin count matters to these
        // tests.
        app.daoUser.updateUser(app.daoUser.getUser().getId(), values, false);
    }

    @Test
    public void shopShowsItsPacksAndThatBillingIsUnsupported() {
        setCoins(7);
        ShopActivity shop = open(ShopActivity.class, new Intent(app, ShopActivity.class));
        // The header shows the coin count set just before, and the ad reward row shows the default
        // of 2, passed as a long.
        assertEquals(shop.getString(R.string.you_have_diamonds, 7), text(shop, R.id.currentStarNb));
        assertEquals(shop.getString(R.string.shop_nb_coins2, 35), text(shop, R.id.shop_coins2));
        assertEquals(shop.getString(R.string.watch_ad_nb_coins, 2L), text(shop, R.id.watch_ad_nb_coins));
        // Unpaid host: billing is unsupported, so no price shows and the toast says so.
        assertEquals(shop.getString(R.string.billing_not_supported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void packBoughtWithCoinsReturnsItsStatus() {
        setCoins(40);
        Intent intent = new Intent(app, BuyPackActivity.class);
        intent.putExtra("pack", "g2");
        BuyPackActivity buy = open(BuyPackActivity.class, intent);
        assertEquals(buy.getString(R.string.buy_pack_with_coins, 30), text(buy, R.id.buyPackCoins));

        // With 40 coins and a price of 30 the purchase goes through. The pack becomes COINS, 40 -
        // 30 = 10 coins remain, and the result carries the choice, the pack code and the price.
        buy.findViewById(R.id.buyPackCoins).performClick();
        Intent result = shadowOf(buy).getResultIntent();
        assertEquals("buy_pack", result.getStringExtra("choix"));
        assertEquals("g2", result.getStringExtra("codePack"));
        assertEquals(30, result.getIntExtra("nb_coins", 0));
        assertEquals(PackStatut.COINS.getValue(), app.daoPackInfo.getPackInfo("g2").getStatut());
        assertEquals(10, app.daoUser.getUser().getCoins());
    }

    @Test
    public void packWithTooFewCoinsOpensTheShop() {
        setCoins(5);
        Intent intent = new Intent(app, BuyPackActivity.class);
        intent.putExtra("pack", "g2");
        BuyPackActivity buy = open(BuyPackActivity.class, intent);
        // 5 coins are short of the price of 30, so the click starts the shop instead and the pack
        // stays NON_ACHETE.
        buy.findViewById(R.id.buyPackCoins).performClick();
        assertEquals(ShopActivity.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());
        assertEquals(PackStatut.NON_ACHETE.getValue(), app.daoPackInfo.getPackInfo("g2").getStatut());
    }

    @Test
    public void noAdsReportsUnsupportedBillingAndAPurchaseSetsPro() {
        Intent intent = new Intent(app, BuyNoAdsActivity.class);
        intent.putExtra("mode", "in_game");
        BuyNoAdsActivity buy = open(BuyNoAdsActivity.class, intent);
        assertEquals(buy.getString(R.string.billing_not_supported), ShadowToast.getTextOfLatestToast());

        int coins = app.daoUser.getUser().getCoins();
        // Calling completePurchase(true) directly takes the purchase path without billing. The
        // result choice is buy_no_ads_real, pro is set, and the coin count grows by exactly 100.
        buy.completePurchase(true);
        assertEquals("buy_no_ads_real", shadowOf(buy).getResultIntent().getStringExtra("choix"));
        assertTrue(app.daoUser.getUser().getPro_version());
        assertEquals(coins + 100, app.daoUser.getUser().getCoins());
    }

    @Test
    public void bonusShowsItsTypeAndValueAndReturnsThem() {
        Intent intent = new Intent(app, BonusActivity.class);
        intent.putExtra("INTENT_TYPE_BONUS_KEY", "bonus_retention");
        intent.putExtra("INTENT_VALUE_BONUS_KEY", 12);
        BonusActivity bonus = open(BonusActivity.class, intent);
        assertEquals(bonus.getString(R.string.bonus_retention_title), text(bonus, R.id.bonusTitle));
        assertEquals(bonus.getString(R.string.bonus_value, 12), text(bonus, R.id.bonusValue));

        // OK returns both extras the screen was opened with, under the same keys, with bonus as
        // the choice.
        bonus.findViewById(R.id.bonusButtonOk).performClick();
        Intent result = shadowOf(bonus).getResultIntent();
        assertEquals("bonus", result.getStringExtra("choix"));
        assertEquals("bonus_retention", result.getStringExtra("INTENT_TYPE_BONUS_KEY"));
        assertEquals(12, result.getIntExtra("INTENT_VALUE_BONUS_KEY", 0));
    }

    @Test
    public void endPackBonusShowsThePackBonus() {
        Intent intent = new Intent(app, EndPackBonusActivity.class);
        intent.putExtra("pack", "r2");
        EndPackBonusActivity bonus = open(EndPackBonusActivity.class, intent);
        // The shown value is the default of 25 for r2, found through the pack extra.
        assertEquals(bonus.getString(R.string.bonus_value, 25), text(bonus, R.id.endPackValue));
        bonus.findViewById(R.id.endPackButtonOk).performClick();
        assertEquals("endpack_bonus", shadowOf(bonus).getResultIntent().getStringExtra("choix"));
    }

    @Test
    public void endgameClosesOnOk() {
        EndgameActivity end = open(EndgameActivity.class, new Intent(app, EndgameActivity.class));
        end.findViewById(R.id.endgameButtonOk).performClick();
        // OK is checked only for finishing the screen, since no result is read here.
        assertTrue(end.isFinishing());
    }

    @Test
    public void ratingBelowFourOpensTheFeedbackDialogAndStopsAsking() {
        Intent intent = new Intent(app, EvaluerActivity.class);
        intent.putExtra("mode", "in_game");
        EvaluerActivity rate = open(EvaluerActivity.class, intent);
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(2);
        // setRating fires the bar's listener at once, so the feedback dialog is already the latest
        // one. Its title is the array entry at rating - 1, here 2 - 1 = 1, and the rating is
        // already marked done.
        TextView title = ShadowAlertDialog.getLatestDialog().findViewById(R.id.titleActivity);
        assertEquals(rate.getResources().getStringArray(R.array.etoiles_titre)[1], title.getText().toString());
        assertTrue(PrefsHelper.isRatingDone(rate));
        // A bar stepping by half stars, as one does by default: half a star reads as one.
        RatingBar halves = rate.findViewById(R.id.ratingBar);
        halves.setStepSize(0.5f);
        halves.setRating(0.5f);
        title = ShadowAlertDialog.getLatestDialog().findViewById(R.id.titleActivity);
        assertEquals(rate.getResources().getStringArray(R.array.etoiles_titre)[0], title.getText().toString());
    }

    @Test
    public void policyAcceptReturnsTheChoice() {
        Intent intent = new Intent(app, ValidatePolicyActivity.class);
        intent.putExtra("mode", "auto");
        ValidatePolicyActivity policy = open(ValidatePolicyActivity.class, intent);
        policy.findViewById(R.id.buttonOk).performClick();
        assertEquals("accept_policy", shadowOf(policy).getResultIntent().getStringExtra("choix"));
    }
}
