package com.belroto.braingames.patternzexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.belroto.braingames.db.Game;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.game.PrefsHelper;

/**
 * Plays genius g1 level 1 as LevelSelectorActivity opens it: a tap turns a piece, and tapping the
 * level's solution cells wins it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    private static void tap(PieceView piece) {
        piece.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(1);
    }

    @Test
    public void tapsTurnPiecesAndTheSolutionWins() {
        // The host plays the music as a silent clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        PrefsHelper.setTutorialSkipped(RuntimeEnvironment.getApplication(), true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("mode", "genius");
        intent.putExtra("pack", "g1");
        intent.putExtra("realLevel", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(5);

        int[][] solution = activity.solutionSeries;
        int movesLeft = activity.movesLeft;
        PieceView first = activity.cells[solution[0][0]][solution[0][1]];
        int rotation = first.getRotationCount();
        tap(first);
        assertEquals((rotation + 1) % app.rules.RotationRules.rotationCounts[first.type], first.getRotationCount());
        assertEquals(first.getRotationCount(), activity.currentPattern[first.getIdX()][first.getIdY()][1]);
        assertEquals(movesLeft - 1, activity.movesLeft);
        assertEquals(1, activity.gameDao.getGame("genius", "g1", 1).getNb_moves());

        for (int i = 1; i < solution.length; i++) {
            tap(activity.cells[solution[i][0]][solution[i][1]]);
        }
        assertTrue(activity.levelSolved);
        Game game = activity.gameDao.getGame("genius", "g1", 1);
        assertTrue(game.getFinished());
        assertTrue(game.getScore() > 0);
        idle(15);
        assertEquals(View.VISIBLE, activity.nextButton.getVisibility());
    }
}
