/*
 * Robolectric tests that drive MainActivity from the intent a level screen sends, with mode, pack
 * and realLevel extras, and then check its fields, views, dialogs and stored rows. The main looper
 * is paused, so each step is followed by idle, which runs the delayed work: turns, win animations,
 * dialogs and level changes. launch builds the activity. open first marks the tutorial as skipped;
 * without that, the activity swaps in the tutorial pack. tap sends one touch to a piece, and solve
 * taps the level's solution series in order. answer takes the next explicit intent the activity
 * started, builds that screen, clicks its OK and returns the result to MainActivity.
 */
package com.belroto.braingames.patternzexpert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belroto.braingames.db.DatabaseHelper;
import com.belroto.braingames.db.Game;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.game.PrefsHelper;

/**
 * Plays genius g1 level 1 as LevelSelectorActivity opens it: a tap turns a piece, and tapping the
 * level's solution cells wins it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Moves the paused main looper's clock forward by the given seconds and runs every task that
     * falls due in that span, so delayed UI steps finish before the next assertion.
     */
    private static void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /**
     * One ACTION_DOWN at (1,1) counts as one turn in these tests, and no ACTION_UP is sent; the
     * second of idle lets the turn and the move count settle.
     */
    private static void tap(PieceView piece) {
        piece.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(1);
    }

    /**
     * The skip flag must be set before the activity is built, or it opens the tutorial pack
     * instead; the five seconds of idle let the opening steps run.
     */
    private static MainActivity open(String mode, String pack, int level) {
        PrefsHelper.setTutorialSkipped(RuntimeEnvironment.getApplication(), true);
        MainActivity activity = launch(mode, pack, level);
        idle(5);
        return activity;
    }

    /** Opens MainActivity with the intent HomeActivity and LevelSelectorActivity send. */
    private static MainActivity launch(String mode, String pack, int level) {
        // Gives every data source an empty MediaInfo so the shadow player has a clip to play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("pack", pack);
        intent.putExtra("realLevel", level);
        // setup carries the activity through create, start, resume and becoming visible.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Each solution entry holds two indexes into cells. The tests call this only with the board as
     * it opened, or turned through full cycles back to that state.
     */
    private static void solve(MainActivity activity) {
        for (int[] cell : activity.solutionSeries) {
            tap(activity.cells[cell[0]][cell[1]]);
        }
    }

    /** Opens the screen the activity started for a result, taps its OK and hands the result back. */
    private static void answer(MainActivity activity, Class<? extends Activity> screen, int okButton) {
        // Other screens started meanwhile (the sign-in prompt) are left unanswered.
        Intent started = next(activity);
        while (started.getComponent() == null) started = next(activity);
        // Only the first explicit intent is checked, so the screen asked for must be the next one
        // started.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The screen is built from the started intent itself, so it gets the extras MainActivity
        // put there.
        Activity shown = Robolectric.buildActivity(screen, started).setup().get();
        shown.findViewById(okButton).performClick();
        // Delivers the shown screen's result code and data back to MainActivity as the answer to
        // that started intent.
        shadowOf(activity).receiveResult(started, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        idle(5);
    }

    /** With its count due, next and replay pass the local interstitial: its OK moves on. */
    private static void passInterstitial(MainActivity activity) {
        answer(activity, InterstitialActivity.class, R.id.interstitialButtonOk);
    }

    /**
     * Each call takes the next started intent off the shadow's queue, so later calls see later
     * starts.
     */
    private static Intent next(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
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

        // Each solution entry is a pair of cell indexes; the first piece is tapped alone so its
        // effects can be checked before the rest.
        int[][] solution = activity.solutionSeries;
        int movesLeft = activity.movesLeft;
        PieceView first = activity.cells[solution[0][0]][solution[0][1]];
        int rotation = first.getRotationCount();
        tap(first);
        // The rotation wraps at its type's count: with 4 rotations, a piece at 3 goes to 0.
        assertEquals((rotation + 1) % app.rules.RotationRules.rotationCounts[first.type], first.getRotationCount());
        // Index 1 of a pattern cell holds its rotation, and it must follow the view.
        assertEquals(first.getRotationCount(), activity.currentPattern[first.getIdX()][first.getIdY()][1]);
        assertEquals(movesLeft - 1, activity.movesLeft);
        // The move is written to the stored game row at once, not only when the level ends.
        assertEquals(1, activity.gameDao.getGame("genius", "g1", 1).getNb_moves());

        // Starts at 1 because the first solution cell was already tapped above.
        for (int i = 1; i < solution.length; i++) {
            tap(activity.cells[solution[i][0]][solution[i][1]]);
        }
        assertTrue(activity.levelSolved);
        Game game = activity.gameDao.getGame("genius", "g1", 1);
        assertTrue(game.getFinished());
        assertTrue(game.getScore() > 0);
        // The next button appears only after the win sequence, hence fifteen seconds of idle.
        idle(15);
        assertEquals(View.VISIBLE, activity.nextButton.getVisibility());
    }

    @Test
    public void aWinLightsTheGoalsUnlocksAndNextGoesOn() {
        MainActivity activity = open("genius", "g1", 1);
        // The tutorial's skip bar shows in the tutorial only.
        assertEquals(View.GONE, activity.layoutProgressTuto.getVisibility());
        solve(activity);
        idle(15);
        for (boolean reached : activity.goalReached) {
            assertTrue(reached);
        }
        assertEquals(1, activity.gameDao.getLastFinishedGameLevel(activity.currentLevelInfo));
        assertEquals(activity.getString(R.string.score, String.valueOf(activity.sectionScoreAfter)), activity.scoreText.getText().toString());
        assertEquals(activity.getString(R.string.score_animation, String.valueOf(activity.earnedScore)), activity.textAnimatedScore.getText().toString());
        assertEquals(View.VISIBLE, activity.thumb2.getVisibility());
        // Integer division: with 6 sublevels, one win shows 100 / 6 = 16.
        assertEquals(100 / activity.sublevelCount, activity.progressBar.getProgress());
        // With no ad interstitial loaded, the local one shows; its result loads the ad.
        activity.adsFragment.interstitialAd = null;
        // A large trigger count makes an interstitial due on this press.
        PrefsHelper.addAdTriggerCount(activity, 1000);
        activity.nextButton.performClick();
        passInterstitial(activity);
        assertEquals(2, activity.currentGame.getRealLevel());
        // The next level starts with its own full move count and unsolved.
        assertEquals(activity.currentLevel.getNbMoves(), activity.movesLeft);
        assertFalse(activity.levelSolved);
        // A tap on the grid goes on too; the interstitial now due is the preloaded ad.
        solve(activity);
        idle(15);
        // No answer is needed here, because the ad shows inside this activity rather than as a
        // started screen.
        activity.gridLayout.performClick();
        idle(5);
        assertEquals(3, activity.currentGame.getRealLevel());
    }

    @Test
    public void aGeneratedLevelWithNoStoredRowStartsWithItsGeneratedMoves() {
        // Removing the stored row for g2 level 1 leaves only the generated level to supply the
        // moves.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .delete("LEVEL", "PACK = ? AND LEVEL = ?", new String[] {"g2", "1"});
        // The flag is static and survives into later tests in the same JVM, so it is reset in
        // finally.
        MainActivity.generatedLevelsMode = true;
        try {
            MainActivity activity = open("genius", "g2", 1);
            // Index 1 of nbMoves is the move count the activity starts with here.
            assertEquals(activity.currentLevelInfo.nbMoves[1], activity.movesLeft);
        } finally {
            MainActivity.generatedLevelsMode = false;
        }
    }

    @Test
    public void aHintCostsACoinAndIsOffAfterAMove() {
        MainActivity activity = open("genius", "g1", 5);
        int coins = activity.user.getCoins();
        // The hint needs at least one coin, or the purchase below would not go through.
        assertTrue(coins >= 1);
        PieceView hinted = null;
        for (PieceView[] row : activity.cells) {
            for (PieceView piece : row) {
                // Picks the first non-zero-type piece, in row order, whose rotation to the key
                // pattern is not zero, so the hint has a turn to show.
                if (hinted == null && piece.type != 0 && piece.computeTargetRotation(activity.keyPattern[piece.getIdX()][piece.getIdY()][1]) != 0) {
                    hinted = piece;
                }
            }
        }
        activity.hintButton.performClick();
        // The dialog's use-coins row is the paid path for the hint.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_use_coins).performClick();
        idle(15);
        assertEquals(coins - 1, activity.userDao.getUser().getCoins());
        assertTrue(activity.gameDao.getGame("genius", "g1", 5).getHintRequested() > 0);
        // The hinted piece now sits at its key rotation.
        assertEquals(activity.keyPattern[hinted.getIdX()][hinted.getIdY()][1], hinted.getRotationCount());

        activity.user.setCoins(2);
        // Both flags are set by hand so the solution button accepts the press after the hint.
        activity.hintEnabled = true;
        activity.solutionEnabled = true;
        activity.solutionButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_use_coins).performClick();
        // Two coins are short of the solution's price, so use-coins opens the shop instead.
        assertEquals(ShopActivity.class.getName(), next(activity).getComponent().getClassName());

        // Any move turns both hint and solution off again; this one also turns the hinted piece
        // away from its key.
        tap(hinted);
        assertFalse(activity.levelSolved);
        assertFalse(activity.hintEnabled);
        assertFalse(activity.solutionEnabled);
    }

    @Test
    public void aSolutionCostsThreeCoinsAndWinsWithNoBonus() {
        MainActivity activity = open("genius", "g1", 3);
        activity.user.setCoins(5);
        activity.solutionButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_use_coins).performClick();
        // The solution plays itself out over time, so thirty seconds of idle pass before checking.
        idle(30);
        // 5 coins less the 3 the solution costs leaves 2.
        assertEquals(2, activity.userDao.getUser().getCoins());
        assertTrue(activity.levelSolved);
        assertEquals(0, activity.bonusStars);
    }

    @Test
    public void outOfMovesOffersMovesThenGameOverAndReplayRestores() {
        MainActivity activity = open("genius", "g1", 1);
        // A copy is taken because currentPattern changes in place as pieces turn.
        int[][][] opening = app.rules.PatternUtils.copyPattern(activity.currentPattern);
        int moves = activity.movesLeft;
        PieceView piece = activity.cells[activity.solutionSeries[0][0]][activity.solutionSeries[0][1]];
        // All moves go on one piece, so the level cannot be won and the moves run out.
        for (int i = 0; i < moves; i++) {
            tap(piece);
        }
        // With no moves left, input locks and the more-moves dialog opens.
        assertTrue(activity.inputLocked);
        // Declining the offer leads to game over after a short delay.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancel).performClick();
        idle(3);
        assertTrue(activity.gameOver);
        // The ad interstitial preloaded with the screen shows and is dismissed, then the replay runs.
        activity.replayButton.performClick();
        idle(5);
        assertFalse(activity.gameOver);
        assertEquals(moves, activity.movesLeft);
        // JUnit's assertArrayEquals compares nested arrays element by element, so this checks
        // every cell of the pattern.
        assertArrayEquals(opening, activity.currentPattern);
        assertEquals(opening[piece.getIdX()][piece.getIdY()][1], piece.getRotationCount());
        // The second try costs 2 of the bonus.
        solve(activity);
        // A full bonus less 2 for the second try.
        assertEquals(levels.LevelConfig.FULL_BONUS - 2, activity.bonusStars);
    }

    @Test
    public void anAdAddsMovesWhenTheyRunOut() {
        MainActivity activity = open("genius", "g1", 1);
        PieceView piece = activity.cells[activity.solutionSeries[0][0]][activity.solutionSeries[0][1]];
        for (int moves = activity.movesLeft; moves > 0; moves--) {
            tap(piece);
        }
        // Picks the dialog's ad option instead of cancelling.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_ad_more_moves).performClick();
        idle(3);
        // Moves are set to the number granted, not added to zero plus the granted amount in any
        // other way.
        assertEquals(activity.moreMovesGranted, activity.movesLeft);
        assertFalse(activity.inputLocked);
        assertFalse(activity.gameOver);
    }

    @Test
    public void relaxHasNoMoveLimitAndExtraTurnsCostBonus() {
        MainActivity activity = open("relax", "r1", 5);
        // Two full turns of a piece: extra turns that leave the board as it was.
        int[] last = activity.solutionSeries[activity.solutionSeries.length - 1];
        PieceView piece = activity.cells[last[0]][last[1]];
        // Twice the piece's rotation count brings it back to where it started: with 4 rotations, 8
        // taps.
        for (int i = 0; i < 2 * app.rules.RotationRules.rotationCounts[piece.type]; i++) {
            tap(piece);
        }
        // Relax mode never runs out of moves, so no lock or game over follows.
        assertFalse(activity.gameOver);
        assertFalse(activity.inputLocked);
        solve(activity);
        assertTrue(activity.levelSolved);
        assertTrue(activity.attemptCount > activity.startMoves);
        // Each attempt beyond startMoves takes one from the sublevel bonus.
        assertEquals(activity.currentLevelInfo.sublevelBonus - (activity.attemptCount - activity.startMoves), activity.bonusStars);
    }

    @Test
    public void firstPlayRunsTheTutorialAndSkipStartsG1() {
        // Built without the skip flag, so the activity switches to the tutorial pack.
        MainActivity activity = launch("genius", "g1", 1);
        assertEquals("tuto", activity.pack);
        idle(2);
        // The welcome message is shown after two seconds.
        assertEquals(activity.getString(R.string.tutoWelcome), activity.messageText.getText().toString());
        idle(6);
        assertEquals(View.VISIBLE, activity.layoutProgressTuto.getVisibility());
        activity.tutoIconButton.performClick();
        // The goals dialog lists one row per goal count.
        ListView goals = ShadowDialog.getLatestDialog().findViewById(R.id.tutoExplicationsItems);
        assertEquals(activity.goalCounts.length, goals.getAdapter().getCount());
        // Skipping and then confirming starts MainActivity on g1 level 1.
        activity.imageSkipTuto.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        Intent started = next(activity);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("g1", started.getStringExtra("pack"));
        assertEquals(1, started.getIntExtra("realLevel", 0));
    }

    @Test
    public void aSectionEndAddsItsScoreToTheModeAndAGradeUpPaysCoins() {
        // Level 4 is the one whose win here ends a section.
        MainActivity activity = open("genius", "g1", 4);
        ContentValues values = new ContentValues();
        // A stored genius score of 150 shows that the section's score is added to it.
        values.put("SCORE_GENIUS", 150);
        activity.userDao.updateUser(activity.user.getId(), values, false);
        int coins = activity.user.getCoins();
        solve(activity);
        idle(20);
        assertEquals(150 + activity.sectionScoreAfter, activity.userDao.getUser().getScoreGenius());
        // A grade-up opens the grade bonus screen, and its OK pays the grade's coins.
        answer(activity, GradeBonusActivity.class, R.id.gradeButtonOk);
        assertEquals(coins + activity.grade.bonus, activity.userDao.getUser().getCoins());
        ListView levels = ShadowDialog.getLatestDialog().findViewById(R.id.scoreListview);
        // The section's score dialog lists one row per sublevel.
        assertEquals(activity.sublevelCount, levels.getAdapter().getCount());
        TextView sectionScore = ShadowDialog.getLatestDialog().findViewById(R.id.section_score);
        assertEquals(activity.getString(R.string.score_win, String.valueOf(activity.sectionScoreAfter)), sectionScore.getText().toString());
    }

    @Test
    public void aPackEndPaysItsBonusAndOffersTheNextPack() {
        // Level 50 is the level whose win here ends the pack.
        MainActivity activity = open("genius", "g1", 50);
        int coins = activity.user.getCoins();
        solve(activity);
        idle(30);
        // The bonus paid is the remote one that the bonus screen shows.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("NB_ENDPACK_BONUS_G1", 45));
        answer(activity, EndPackBonusActivity.class, R.id.endPackButtonOk);
        assertEquals(coins + 45, activity.userDao.getUser().getCoins());
        // The in-app review flag is not left pending after the pack's end.
        assertFalse(PrefsHelper.isInAppReviewPending(activity));
        activity.buttonNextPack.performClick();
        assertEquals(PacksActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void theLastPackEndOpensTheEndgame() {
        MainActivity activity = open("genius", "g1", 50);
        // Records a game at the limit of every other pack, so g1 is the last pack left to finish.
        for (String pack : new String[] {"g2", "g3", "g4", "g5", "g6", "r1", "r2", "r3", "r4", "r5", "r6"}) {
            levels.LevelConfig config = levels.LevelConfig.forKey(pack);
            activity.gameDao.createGame(config.name, pack, config.limit, 1, 0);
        }
        solve(activity);
        idle(30);
        answer(activity, EndPackBonusActivity.class, R.id.endPackButtonOk);
        activity.buttonNextPack.performClick();
        assertEquals(EndgameActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void aPendingDailyBonusOpensBonusAndAWinSharesTheBoard() {
        // A pending daily bonus makes the bonus screen open with the level.
        PrefsHelper.setDailyBonusPending(RuntimeEnvironment.getApplication(), true);
        MainActivity activity = open("genius", "g1", 1);
        int coins = activity.user.getCoins();
        answer(activity, BonusActivity.class, R.id.bonusButtonOk);
        assertEquals(coins + 1, activity.userDao.getUser().getCoins());
        solve(activity);
        idle(15);
        activity.shareButton.performClick();
        // The started intent wraps the share intent under EXTRA_INTENT, as a chooser does.
        Intent share = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared image is a content Uri from the app's file provider.
        assertEquals("com.belroto.braingames.patternzexpert.fileprovider", image.getAuthority());
    }

    @Test
    public void theTutorialsFourLevelsEndInG1() {
        // launch rather than open, so the tutorial plays from its first level.
        MainActivity activity = launch("genius", "g1", 1);
        idle(6);
        for (int level = 1; level <= 4; level++) {
            assertEquals(level, activity.realLevel);
            solve(activity);
            idle(15);
            // Levels 1 to 3 go on with next; after level 4 the next-pack button is used instead.
            if (level < 4) {
                activity.nextButton.performClick();
                idle(6);
            }
        }
        // Tutorial games are stored under normal mode and the tuto pack.
        assertTrue(activity.gameDao.getGame("normal", "tuto", 4).getFinished());
        activity.buttonNextPack.performClick();
        Intent started = next(activity);
        assertEquals("g1", started.getStringExtra("pack"));
        assertEquals(1, started.getIntExtra("realLevel", 0));
    }
}
