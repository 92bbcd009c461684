/*
 * Opens home, a mode's pack list, a pack's level selector and the profile with the extras their
 * callers send, after seeding the database. It checks what each screen shows and which activity
 * and extras each click starts. Views are read through the activities' own fields as well as by
 * id, and Robolectric's started-intent queue tells which screen a click opened.
 */
package com.belroto.braingames.patternzexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroto.braingames.db.PackStatut;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The drawer screens opened with the intents their callers send: home, the packs of a mode, a
 * pack's levels and the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {
    private CheckoutApplication app;

    @Before
    public void setUp() {
        // The host has no audio: every media source plays one silent second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Home's title turns forever: frames come only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        app = (CheckoutApplication) RuntimeEnvironment.getApplication();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity to resumed. Three seconds of main-looper time then run what it
        // posted with delays before the test reads its views.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return activity;
    }

    private Intent intent(Class<?> type, String mode, String pack) {
        // Both extras are put every time, so a null pack still goes out as an extra holding null,
        // as the packs screen receives here.
        Intent intent = new Intent(app, type);
        intent.putExtra("mode", mode);
        intent.putExtra("pack", pack);
        return intent;
    }

    @Test
    public void homeStartsTheFirstLevelBeforeAnyGameAndThePacksAfter() {
        HomeActivity home = open(HomeActivity.class, new Intent(app, HomeActivity.class));
        // With no game saved, quick start is hidden and skill mode goes straight to MainActivity
        // at g1 level 1 instead of to the pack list.
        assertEquals(View.GONE, home.quickStartButton.getVisibility());
        home.skillModeButton.performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("g1", started.getStringExtra("pack"));
        assertEquals(1, started.getIntExtra("realLevel", 0));

        // Once any game is saved, here relax r1, quick start shows and infinite mode opens
        // PacksActivity for relax.
        app.daoGame.createGame("relax", "r1", 1, 1, 0);
        home = open(HomeActivity.class, new Intent(app, HomeActivity.class));
        assertEquals(View.VISIBLE, home.quickStartButton.getVisibility());
        home.infiniteModeButton.performClick();
        started = shadowOf(home).getNextStartedActivity();
        assertEquals(PacksActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("relax", started.getStringExtra("mode"));
    }

    @Test
    public void packsShowTheirStateAndOpenTheSelectorOrThePurchase() {
        ContentValues bought = new ContentValues();
        bought.put("STATUT", PackStatut.COINS.getValue());
        // g2 is marked bought with coins before the screen opens, so the first two genius rows
        // read open and the third reads to buy.
        app.daoPackInfo.updatePackInfo("g2", bought);
        PacksActivity packs = open(PacksActivity.class, intent(PacksActivity.class, "genius", null));

        LinearLayout list = packs.packList;
        assertEquals(PacksActivity.geniusPacks.length, list.getChildCount());
        String[] states = new String[list.getChildCount()];
        for (int i = 0; i < states.length; i++) {
            states[i] = ((TextView) list.getChildAt(i).findViewById(R.id.packState)).getText().toString();
        }
        assertEquals(packs.getString(R.string.pack_open), states[0]);
        assertEquals(packs.getString(R.string.pack_open), states[1]);
        assertEquals(packs.getString(R.string.pack_to_buy), states[2]);
        // Progress reads finished levels over the pack's level count, and with no g1 game yet that
        // is 0 of 50.
        assertEquals("0 / 50", ((TextView) list.getChildAt(0).findViewById(R.id.packProgress)).getText().toString());

        // An open pack starts the level selector for that pack, and a pack still to buy starts
        // BuyPackActivity with its code.
        list.getChildAt(1).performClick();
        Intent started = shadowOf(packs).getNextStartedActivity();
        assertEquals(LevelSelectorActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("g2", started.getStringExtra("pack"));
        list.getChildAt(2).performClick();
        started = shadowOf(packs).getNextStartedActivity();
        assertEquals(BuyPackActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("g3", started.getStringExtra("pack"));
    }

    @Test
    public void levelSelectorOpensFinishedAndCurrentLevelsAndStartsOne() {
        // With games at g1 levels 1 and 2, the selector marks index 2 unlocked and current, index
        // 1 not current and index 3 locked.
        app.daoGame.createGame("genius", "g1", 1, 1, 0);
        app.daoGame.createGame("genius", "g1", 2, 1, 0);
        LevelSelectorActivity selector = open(LevelSelectorActivity.class,
                intent(LevelSelectorActivity.class, "genius", "g1"));

        GridView grid = selector.levelGrid;
        assertEquals(50, grid.getAdapter().getCount());
        assertTrue(selector.levels[2].unlocked);
        assertTrue(selector.levels[2].current);
        assertFalse(selector.levels[1].current);
        assertFalse(selector.levels[3].unlocked);

        // Grid positions are 0-based and levels 1-based, so clicking position 2 starts
        // MainActivity at realLevel 3.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        Intent started = shadowOf(selector).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("realLevel", 0));
        assertEquals("g1", started.getStringExtra("pack"));
    }

    @Test
    public void profileShowsTheScoresAndOffersSignIn() {
        app.daoUser.createUser(3);
        ContentValues scores = new ContentValues();
        scores.put("SCORE_GENIUS", 1200);
        scores.put("SCORE_RELAX", 300);
        // The scores are written before the profile opens. It shows their sum, 1200 + 300 = 1,500,
        // and each mode's score with a grouping separator.
        app.daoUser.updateUser(app.daoUser.getUser().getId(), scores, false);
        UserActivity profile = open(UserActivity.class, new Intent(app, UserActivity.class));

        assertEquals("1,500", ((TextView) profile.findViewById(R.id.pointsXp)).getText().toString());
        assertEquals("1,200", ((TextView) profile.findViewById(R.id.pointsXpGenius)).getText().toString());
        assertEquals("300", ((TextView) profile.findViewById(R.id.pointsXpRelax)).getText().toString());
        // No account is signed in, so the sign-in button shows and the signed-in text is INVISIBLE
        // rather than GONE.
        assertEquals(View.VISIBLE, profile.signInButton.getVisibility());
        assertEquals(View.INVISIBLE, profile.signedInText.getVisibility());
    }
}
