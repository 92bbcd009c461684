/*
 * Drives home, its navigation drawer, the profile, the rating screen and the consent screen under
 * Robolectric, playing out sign-in results, dialog buttons and lifecycle changes in the order a
 * player meets them. Sign-in goes through next, which drains the started-intent queue up to the
 * request, and signIn, which answers it and idles the looper while the replies come back. Cloud
 * values are checked with read. tearDown signs out of both sign-in services and clears the users
 * node, so each test starts signed out with an empty database.
 */
package com.belroto.braingames.patternzexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.game.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Home, its drawer, the profile, sign-in with the cloud save, the consent flow and the rating, each
 * run as the player meets it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
    /**
     * The account id that signIn answers with, and so the key under users from which every cloud
     * path here is built.
     */
    private static final String UID = "u1";
    private CheckoutApplication app;

    @Before
    public void setUp() {
        // Media sources report a 1000 ms duration and no preparation delay, so sound playback
        // prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Home's title turns forever: frames come only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        app = (CheckoutApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The sign-in and database stand-ins outlive a test: leave them signed out and empty.
        Activity any = Robolectric.buildActivity(Activity.class).get();
        GoogleSignIn.getClient(any, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
        FirebaseAuth.getInstance().signOut();
        // Writing null to users deletes every saved user node.
        cloud("users").setValue(null);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity to resumed, and three seconds of main-looper time then run what
        // it posted before the test reads views.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return activity;
    }

    private HomeActivity home() {
        return open(HomeActivity.class, new Intent(app, HomeActivity.class));
    }

    /** The next started intent for the class or action, skipping the others. */
    private static Intent next(Activity activity, String classOrAction) {
        ShadowActivity shadow = shadowOf(activity);
        // Each getNextStartedActivity call removes the intent it returns, so intents skipped here
        // are gone for later calls. A match is by action, or by a component class name ending with
        // the text, so a simple class name is enough.
        for (Intent intent = shadow.getNextStartedActivity(); intent != null; intent = shadow.getNextStartedActivity()) {
            if (classOrAction.equals(intent.getAction())
                    || intent.getComponent() != null && intent.getComponent().getClassName().endsWith(classOrAction)) {
                return intent;
            }
        }
        return null;
    }

    private static DatabaseReference cloud(String path) {
        return FirebaseDatabase.getInstance("https://game-db.example/").getReference(path);
    }

    private static Object read(String path) {
        // The one-element array lets the anonymous listener hand its value out. The listener
        // removes itself after its first callback so later writes can't change the result, and
        // null comes back if no callback arrives within the second of idling.
        Object[] value = new Object[1];
        cloud(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                cloud(path).removeEventListener(this);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return value[0];
    }

    /** Answers the sign-in request that the screen started with a Google account. */
    private static void signIn(NavigationDrawerActivity activity) {
        Intent request = next(activity, GoogleSignInClient.ACTION_SIGN_IN);
        assertNotNull(request);
        // Later checks rely only on this account's id, which keys the cloud paths, and its names,
        // which appear in the profile and under infos.
        GoogleSignInAccount account = new GoogleSignInAccount(UID, "token", "ann@example.com", "Ann Lee", "Ann", null);
        // receiveResult hands the activity an OK result carrying the account extra, as if the
        // sign-in screen had returned it.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, account));
        // Each answer (credential, cloud read, player) comes back on the main thread in turn.
        for (int step = 0; step < 4; step++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    @Test
    public void rankingSignsInMergesTheCloudSaveAndOpensTheLeaderboards() {
        // Locally g1 has level 2 and the user has 3 coins. The cloud save holds relax r1 level 5,
        // 40 coins and a relax score of 500, and the merge should bring all three down.
        app.daoUser.createUser(3);
        app.daoGame.createGame("genius", "g1", 2, 1, 0);
        Map<String, Object> levels = new HashMap<>();
        levels.put("r1", 5);
        Map<String, Object> save = new HashMap<>();
        save.put("finished_levels", levels);
        save.put("coins", 40);
        save.put("score_relax", 500);
        cloud("users/" + UID + "/game").setValue(save);

        // The controller is kept so that the same activity can be stopped and started later.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class)).setup();
        HomeActivity home = controller.get();
        // Ranking needs an account, so the click starts the sign-in request that signIn then
        // answers.
        home.rankingButton.performClick();
        signIn(home);

        // The cloud save is merged into the local database: its relax level, coins and score.
        assertNotNull(app.daoGame.getGame("relax", "r1", 5));
        assertEquals(40, app.daoUser.getUser().getCoins());
        assertEquals(500, app.daoUser.getUser().getScoreRelax());
        assertEquals("Ann", read("users/" + UID + "/infos/user_given_name"));
        // Then the leaderboards asked for before signing in open.
        assertNotNull(next(home, LeaderboardsClient.ACTION_SHOW_LEADERBOARDS));

        // The merged save goes back up as a game screen's pause sends it, and later changes push their field.
        home.signInFragment.loadRemoteSave(true, true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2L, read("users/" + UID + "/game/finished_levels/g1"));
        assertEquals(5L, read("users/" + UID + "/game/finished_levels/r1"));
        // The no-ads purchase is played out by returning buy_no_ads_real from the offer screen,
        // after which the cloud's pro_version is true.
        home.removeAdsButton.performClick();
        shadowOf(home).receiveResult(next(home, "BuyNoAdsActivity"), Activity.RESULT_OK,
                new Intent().putExtra("choix", "buy_no_ads_real"));
        assertEquals(true, read("users/" + UID + "/game/pro_version"));

        // Another Google account signed in outside the game: back on home, the cloud save is read again.
        cloud("users/" + UID + "/game/coins").setValue(70);
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT,
                new GoogleSignInAccount("u2", "token2", "bob@example.com", "Bob Ray", "Bob", null)));
        // Stopping and starting the same instance is enough to trigger the read. After idling,
        // local coins equal the 70 just written to the cloud.
        controller.stop().start();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(70, app.daoUser.getUser().getCoins());
    }

    @Test
    public void homeContinuesTheLastGameOpensTheDrawerAndTheNoAdsOffer() {
        // A relax r2 game exists, so quick start continues it with that mode and pack.
        app.daoGame.createGame("relax", "r2", 3, 0, 0);
        HomeActivity home = home();
        home.quickStartButton.performClick();
        Intent started = next(home, "MainActivity");
        assertEquals("relax", started.getStringExtra("mode"));
        assertEquals("r2", started.getStringExtra("pack"));

        home.settingsButton.performClick();
        // The drawer slides as frames are drawn: each frame settles it further.
        for (int frame = 0; frame < 20; frame++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            home.drawerLayout.computeScroll();
        }
        assertTrue(home.drawerLayout.isDrawerOpen(GravityCompat.START));

        home.removeAdsButton.performClick();
        assertNotNull(next(home, "BuyNoAdsActivity"));
    }

    @Test
    public void newsAndOtherAppOfferFollowTheRemoteConfig() {
        app.daoGame.createGame("genius", "g1", 1, 1, 0);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class)).setup();
        HomeActivity home = controller.get();
        // With the config home starts with, the news badge is GONE.
        assertEquals(View.GONE, home.newsNotifButton.getVisibility());
        // Home's defaults give every pack a price in coins and an end-pack bonus.
        for (String pack : MainActivity.buyCoinKeys.keySet()) {
            // Each pack with a coin-price key also needs an end-pack bonus key, and both values
            // must be above zero.
            assertTrue(pack, home.remoteConfig.getLong(MainActivity.buyCoinKeys.get(pack)) > 0
                    && home.remoteConfig.getLong(MainActivity.endPackBonusKeys.get(pack)) > 0);
        }

        Map<String, Object> config = new HashMap<>();
        config.put("NEWS_ENABLE", true);
        config.put("NEWS_CODE", "n7");
        config.put("NEWS_URI", "https://news.example/");
        config.put("NEWS_MESSAGE", "Big news");
        config.put("OTHER_APP_ENABLE", true);
        config.put("OTHER_APP_CODE", "app2");
        config.put("OTHER_APP_URI", "com.example.other");
        config.put("OTHER_APP_MESSAGE", "Try our other game");
        // With no minimum visit count and at most one showing, the other-app offer shows on the
        // next resume and is used up at once.
        config.put("OTHER_APP_NB_VISITE_MIN", 0);
        config.put("OTHER_APP_NB_PRINT_MAX", 1);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(config);
        // A new day: the offer may show once more.
        PrefsHelper.setLastDay(home, "2000-01-01");
        // The pause and resume after the day change bring the new config onto the screen, which is
        // checked after a second of idling.
        controller.pause().resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(View.VISIBLE, home.newsNotifButton.getVisibility());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("Try our other game", ((TextView) offer.findViewById(R.id.messageOtherapp)).getText().toString());
        // Shown as often as allowed: its code is ignored from now on.
        assertTrue(PrefsHelper.getIgnoredCodes(home).contains("app2"));

        // Opening the news hides its badge. Its OK button views the news URI and adds the news
        // code to the ignored codes.
        home.newsButton.performClick();
        Dialog news = ShadowDialog.getLatestDialog();
        assertEquals("Big news", ((TextView) news.findViewById(R.id.messageOtherapp)).getText().toString());
        assertEquals(View.GONE, home.newsNotifButton.getVisibility());
        news.findViewById(R.id.buttonOk).performClick();
        assertEquals("https://news.example/", next(home, Intent.ACTION_VIEW).getDataString());
        assertTrue(PrefsHelper.getIgnoredCodes(home).contains("n7"));
    }

    @Test
    public void notificationExtrasAreActedOn() {
        // A genius g2 game exists so that quick start has a game to continue when the gift
        // arrives.
        app.daoGame.createGame("genius", "g2", 4, 0, 0);
        Intent gift = new Intent(app, HomeActivity.class);
        gift.putExtra("intent_notif_recu", true);
        gift.putExtra("intent_notif_type", "bonus_cadeau");
        gift.putExtra("intent_notif_value", "5");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, gift).setup();
        HomeActivity home = controller.get();
        assertTrue(PrefsHelper.isGiftBonusPending(home));
        // The value arrives as the string 5 and is held in the prefs as the int 5.
        assertEquals(5, PrefsHelper.getGiftBonusValue(home));
        // The gift is handed over in the game the quick start continues.
        assertEquals("g2", next(home, "MainActivity").getStringExtra("pack"));

        Intent newApp = new Intent(app, HomeActivity.class);
        newApp.putExtra("fb_notif_type", "newapp");
        newApp.putExtra("fb_notif_value", "https://apps.example/new");
        newApp.putExtra("fb_notif_code", "c9");
        // pause, newIntent and resume hand the running home a second notification, of type newapp.
        // Home views its value as a URI and stores its code.
        controller.pause().newIntent(newApp).resume();
        assertEquals("https://apps.example/new", next(home, Intent.ACTION_VIEW).getDataString());
        assertEquals("c9", PrefsHelper.getNewAppNotifCodes(home));
        // Closed, home stops turning its title.
        controller.destroy();
        // Clearing the animation after destroy and idling five seconds checks that nothing sets it
        // again once the activity is gone.
        home.titleView2.clearAnimation();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(home.titleView2.getAnimation());
    }

    private static void row(NavigationDrawerActivity activity, int position) {
        // performItemClick with a null view, and the position used as both position and id, acts
        // as a tap on that drawer row.
        activity.navList.performItemClick(null, position, position);
    }

    @Test
    public void drawerRowsSwitchTheSettingsAndOpenTheirScreens() {
        HomeActivity home = home();
        // Rows toggle their setting and show its new value: row 1 is music and row 2 is sound, and
        // tapping row 2 twice turns it back on.
        row(home, 1);
        assertFalse(PrefsHelper.getMusicSetting(home));
        assertEquals(home.getString(R.string.setting_off), home.drawerAdapter.getItem(1).value);
        row(home, 2);
        assertFalse(PrefsHelper.getSoundSetting(home));
        assertEquals(home.getString(R.string.setting_off), home.drawerAdapter.getItem(2).value);
        row(home, 2);
        assertEquals(home.getString(R.string.setting_on), home.drawerAdapter.getItem(2).value);

        // While signed out, row 4 starts sign-in. Row 5 opens the shop, 6 the no-ads offer and 8
        // rating, while 10 and 12 view the other-games and policy links from the string resources.
        row(home, 4);
        assertNotNull(next(home, GoogleSignInClient.ACTION_SIGN_IN));
        row(home, 5);
        assertNotNull(next(home, "ShopActivity"));
        row(home, 6);
        assertNotNull(next(home, "BuyNoAdsActivity"));
        row(home, 8);
        assertNotNull(next(home, "EvaluerActivity"));
        row(home, 10);
        assertEquals(home.getString(R.string.other_games_link), next(home, Intent.ACTION_VIEW).getDataString());
        row(home, 12);
        assertEquals(home.getString(R.string.date_policy_url), next(home, Intent.ACTION_VIEW).getDataString());

        // Row 9 opens a feedback dialog. Its OK wraps a mail intent in a chooser, and the mail
        // text holds the typed message and the device model after its label.
        row(home, 9);
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((EditText) feedback.findViewById(R.id.editText)).setText("Level 3 is hard");
        feedback.findViewById(R.id.buttonOk).performClick();
        Intent mail = next(home, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains("Level 3 is hard"));
        assertTrue(body.contains(home.getString(R.string.InfoModele) + home.getDeviceModel()));
    }

    @Test
    public void signedInProfileRowOpensTheProfile() {
        HomeActivity home = home();
        // A cancelled sign-in says so and stops the prompt on later starts.
        row(home, 4);
        Intent request = next(home, GoogleSignInClient.ACTION_SIGN_IN);
        // A cancelled result with no data shows the other-error toast and leaves the app's ready
        // flag false.
        shadowOf(home).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(home.getString(R.string.signin_other_error), ShadowToast.getTextOfLatestToast());
        assertFalse(app.ready);

        row(home, 4);
        signIn(home);
        // Once signed in, row 4 is titled with the scores label, and tapping it opens the profile
        // instead of another sign-in.
        View profile = home.drawerAdapter.getView(4, null, home.navList);
        assertEquals(home.getString(R.string.menuScores), ((TextView) profile.findViewById(R.id.drawerTitle)).getText().toString());
        row(home, 4);
        assertNotNull(next(home, "UserActivity"));
    }

    @Test
    public void firstRunAsksConsentAndStoresTheChoice() {
        HomeActivity home = home();
        // On a first run, home itself starts the consent screen in auto mode.
        Intent request = next(home, "ValidatePolicyActivity");
        assertEquals("auto", request.getStringExtra("mode"));
        ValidatePolicyActivity policy = open(ValidatePolicyActivity.class, request);
        policy.findViewById(R.id.buttonRefuser).performClick();
        // The refusal's result intent goes back to home as the activity result. Home confirms with
        // a toast and stores a choice that is not consent.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, shadowOf(policy).getResultIntent());
        assertEquals(home.getString(R.string.settingUpdated), ShadowToast.getTextOfLatestToast());
        assertTrue(PrefsHelper.hasConsentChoice(home));
        assertFalse(PrefsHelper.isConsentGiven(home));

        // Answered: home asks no more, and the drawer's ads-policy row reopens the screen.
        home = home();
        assertNull(next(home, "ValidatePolicyActivity"));
        // Row 13 reopens the screen in drawer mode, and accepting there turns the stored choice
        // into consent.
        row(home, 13);
        request = next(home, "ValidatePolicyActivity");
        assertEquals("drawer", request.getStringExtra("mode"));
        policy = open(ValidatePolicyActivity.class, request);
        policy.findViewById(R.id.buttonOk).performClick();
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, shadowOf(policy).getResultIntent());
        assertTrue(PrefsHelper.isConsentGiven(home));
    }

    @Test
    public void profileShowsTheGradeAndPendingXpAndSignsInToItsBoards() {
        app.daoUser.createUser(3);
        ContentValues scores = new ContentValues();
        scores.put("SCORE_GENIUS", 1200);
        scores.put("SCORE_RELAX", 400);
        app.daoUser.updateUser(app.daoUser.getUser().getId(), scores, false);
        // The 40 given when creating this g1 game is the value the profile shows as pending XP.
        app.daoGame.createGame("genius", "g1", 2, 0, 40);
        Intent intent = new Intent(app, UserActivity.class);
        intent.putExtra("mode", "genius");
        intent.putExtra("pack", "g1");
        ActivityController<UserActivity> controller = Robolectric.buildActivity(UserActivity.class, intent).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        UserActivity profile = controller.get();

        // 1,600 XP: grade 3 (from 1,500), 900 to grade 4 (2,500), a tenth of the way.
        assertTrue(profile.gradeLabel.getText().toString().endsWith(profile.getString(R.string.gradeLabel2, 3)));
        assertEquals(profile.getString(R.string.gradeLabelSuivant, "900", 4, "2,500"),
                ((TextView) profile.findViewById(R.id.gradeLabelSuivant)).getText().toString());
        // Progress is (1600 - 1500) / (2500 - 1500) = 10 percent.
        assertEquals(10, ((ProgressBar) profile.findViewById(R.id.gradeProgressBar)).getProgress());
        TextView pending = profile.findViewById(R.id.pointsXpAVenir);
        assertEquals(profile.getString(R.string.grade_xp_a_venir, 40), pending.getText().toString());
        // Tapping the pending XP opens a dialog that explains it.
        pending.performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.textExplication));

        // The profile's own button starts sign-in. Afterwards the signed-in text and the button
        // swap visibility, and the grade label starts with the account's display name, which is
        // also written to infos/user_pseudo.
        profile.signInButton.performClick();
        signIn(profile);
        assertEquals(View.VISIBLE, profile.signedInText.getVisibility());
        assertEquals(View.INVISIBLE, profile.signInButton.getVisibility());
        assertTrue(profile.gradeLabel.getText().toString().startsWith("Ann Lee"));
        assertEquals("Ann Lee", read("users/" + UID + "/infos/user_pseudo"));
        // The cloud held no save yet: the local one went up.
        assertNotNull(read("users/" + UID + "/game/date_maj"));

        // The genius ranking button and the profile image each start a games-client screen once
        // the looper has run the client's asynchronous calls.
        profile.findViewById(R.id.classementGeniusButton).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(next(profile, LeaderboardsClient.ACTION_SHOW_LEADERBOARDS));
        profile.findViewById(R.id.user_profil_image).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(next(profile, GamesClient.ACTION_SHOW_SETTINGS));
        // Signed out in the games settings: back on the profile, the session is cleared and home opens.
        GoogleSignIn.getClient(profile, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
        // pause and resume make the profile notice the sign-out. Firebase auth then has no user,
        // the fragment's account is null, and the profile starts home and finishes.
        controller.pause().resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(profile.signInFragment.account);
        assertNotNull(next(profile, "HomeActivity"));
        assertTrue(profile.isFinishing());
    }

    @Test
    public void fiveStarsOfferTheStoreAndFourTheFeedbackMail() {
        Map<String, Object> config = new HashMap<>();
        // With the threshold at 5, a rating of 5 opens the store without setting the anti-trigger
        // flag, while 4 sets it.
        config.put("EVA_INAPP_ANTITRIGGER_THRESHOLD", 5);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(config);
        EvaluerActivity rate = open(EvaluerActivity.class, new Intent(app, EvaluerActivity.class));
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(5);
        // Confirming the five-star dialog views this package's store page, marks the rating done
        // and finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        assertTrue(next(rate, Intent.ACTION_VIEW).getDataString().endsWith("details?id=" + rate.getPackageName()));
        assertTrue(PrefsHelper.isRatingDone(rate));
        assertTrue(rate.isFinishing());
        assertFalse(PrefsHelper.isRatingAntiTriggered(rate));

        // The done flag is cleared so that the screen can take a second rating.
        PrefsHelper.setRatingDone(rate, false);
        rate = open(EvaluerActivity.class, new Intent(app, EvaluerActivity.class));
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4);
        // At 4 the anti-trigger flag is set at once, but the rating stays undone until the
        // feedback mail is sent, and the mail's subject ends with the rating out of 5.
        assertTrue(PrefsHelper.isRatingAntiTriggered(rate));
        assertFalse(PrefsHelper.isRatingDone(rate));
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((EditText) feedback.findViewById(R.id.editText)).setText("More levels");
        feedback.findViewById(R.id.buttonOk).performClick();
        Intent mail = next(rate, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(rate.getString(R.string.app_name) + " - 4/5", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("More levels"));
        assertTrue(PrefsHelper.isRatingDone(rate));
    }
}
