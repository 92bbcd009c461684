/*
 * Runs one session of the rotation puzzle. It works out which mode, pack and level to play from
 * the launching intent and stored progress, builds a grid of PieceView cells with a matching grid
 * of HintArrowView overlays, and re-checks the board after every piece toggle. Control runs
 * onCreate → initFromIntent → startLevel → loadLevelFromSource → setupBoard → prepareBoard; after
 * that each toggle arrives in onToggled, which recomputes connected groups with computeGroups and
 * repaints them through refreshGoals and buildGoalLayout. A level is won when the list of group
 * sizes equals displayedGoals. The win writes score and progress through gameDao, userDao and the
 * sign-in fragment's local save, and it leaves flags in PrefsHelper that handlePostLevelActions
 * and onActivityResult read later. currentPattern, groupEntries, groupSizes, displayedGoals and
 * goalReached are shared by these methods and are rebuilt in that order whenever the board
 * changes.
 */
package com.belroto.braingames.patternzexpert;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.belroto.braingames.StarAnimationView;
import com.belroto.braingames.db.DaoGame;
import com.belroto.braingames.db.Game;
import com.belroto.braingames.db.Level;
import com.belroto.braingames.db.User;

import adapters.GoalAdapter;
import adapters.ScoreAdapter;
import adapters.ScoreRow;
import anim.EaseInterpolator;
import app.game.AnalyticsHelper;
import app.game.ColorScheme;
import app.game.Level2;
import app.game.LevelTable;
import app.game.PrefsHelper;
import app.game.ProgressAnimation;
import app.game.SoundManager;
import app.rules.AdjacencyMatrix;
import app.rules.PatternGroup;
import app.rules.PatternUtils;
import app.rules.RotationRules;
import board.Cell;
import collect.MapBuilder;
import groups.GroupBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import levels.LevelConfig;
import levels.TutorialLevel;

public class MainActivity extends NavigationDrawerActivity implements PieceView.ToggleListener, PieceView.RotationFinishListener {
    /**
     * Static switches that this class reads but never assigns. freeCoinsMode lets the hint and
     * solution coin options go through with too few coins. generatedLevelsMode lets a LevelConfig
     * marked isGenerated supply its own patterns. noAdsMode blocks interstitial preloading.
     * defaultMatrixMode loads the built-in adjacency matrix instead of the raw resource.
     * skipTutorialMode bypasses the forced tutorial in initFromIntent. testLoopMode makes onCreate
     * honour the test-loop intent action.
     */
    public static boolean freeCoinsMode;
    public static boolean generatedLevelsMode;
    public static boolean noAdsMode;
    public static boolean defaultMatrixMode;
    public static boolean extraDebugMode;
    public static boolean skipTutorialMode;
    public static boolean testLoopMode;
    /**
     * When set, a tap on the coin counter does not open the shop.
     */
    public static boolean shopDisabled;
    /**
     * Pulse scale indexed by the board's larger side minus one in startPulseAnimation. A 3-wide
     * board swells to 1.04 and an 8-wide one to 1.02. The larger side must therefore lie between 1
     * and 8.
     */
    private static final float[] scaleSteps = {1.05f, 1.05f, 1.04f, 1.04f, 1.03f, 1.03f, 1.02f, 1.02f};
    public static boolean unlockAllLevels;
    public static final Boolean ADMOB_HASH_ENABLED_INITIAL = Boolean.FALSE;
    /**
     * Each of these constants copies the one declared before it, so every one except NEWS_ISGAME
     * ends up FALSE.
     */
    public static final Boolean OTHER_APP_ISGAME = MainActivity.ADMOB_HASH_ENABLED_INITIAL;
    public static final Boolean OTHER_APP_ENABLE_INITIAL = MainActivity.OTHER_APP_ISGAME;
    public static final Boolean NEWS_ISGAME = Boolean.TRUE;
    public static final Boolean NEWS_ENABLE_INITIAL = MainActivity.OTHER_APP_ENABLE_INITIAL;
    /**
     * Maps each genius (g) and relax (r) pack id to the name of a remote-config key; the tutorial
     * id has no entry.
     */
    static final Map<String, String> buyCoinKeys = MapBuilder.<String, String>builder().put("r1", "BUY_NB_COINS_R1").put("r2", "BUY_NB_COINS_R2")
            .put("r3", "BUY_NB_COINS_R3").put("r4", "BUY_NB_COINS_R4").put("r5", "BUY_NB_COINS_R5").put("r6", "BUY_NB_COINS_R6")
            .put("g1", "BUY_NB_COINS_G1").put("g2", "BUY_NB_COINS_G2").put("g3", "BUY_NB_COINS_G3").put("g4", "BUY_NB_COINS_G4")
            .put("g5", "BUY_NB_COINS_G5").put("g6", "BUY_NB_COINS_G6").build();
    /**
     * onActivityResult looks up the current pack here to find the remote-config key that gives the
     * end-pack bonus in coins. The tutorial pack has no key in this map.
     */
    static final Map<String, String> endPackBonusKeys = MapBuilder.<String, String>builder().put("r1", "NB_ENDPACK_BONUS_R1")
            .put("r2", "NB_ENDPACK_BONUS_R2").put("r3", "NB_ENDPACK_BONUS_R3").put("r4", "NB_ENDPACK_BONUS_R4")
            .put("r5", "NB_ENDPACK_BONUS_R5").put("r6", "NB_ENDPACK_BONUS_R6").put("g1", "NB_ENDPACK_BONUS_G1")
            .put("g2", "NB_ENDPACK_BONUS_G2").put("g3", "NB_ENDPACK_BONUS_G3").put("g4", "NB_ENDPACK_BONUS_G4")
            .put("g5", "NB_ENDPACK_BONUS_G5").put("g6", "NB_ENDPACK_BONUS_G6").build();
    /**
     * Coin counter label. It briefly shows an amount just gained, and coinAnimation's end listener
     * then restores the full balance.
     */
    TextView textCoins;
    /**
     * Connected groups of currentPattern from GroupBuilder.findGroups, each mapping a PatternGroup
     * to its list of Cell. computeGroups rebuilds it, and onToggled reads the previous version
     * before rebuilding it.
     */
    List<Map.Entry<PatternGroup, ArrayList>> groupEntries;
    /**
     * Plays shapesAnimator and numbersAnimator together. startPulseAnimation builds it,
     * showLevelDoneState starts it and clearBusyState cancels it.
     */
    AnimatorSet levelAnimatorSet;
    TextView messageText;
    /**
     * Live board state indexed [row][column][k]. Entries 0 and 1 are passed to each PieceView, and
     * onToggled writes the piece's rotation count back into entry 1. An entry 2 equal to 1 turns
     * on evolution mode for that cell.
     */
    int[][][] currentPattern;
    AlphaAnimation scoreFadeAnimation;
    TextView endPackMessage;
    /**
     * Never assigned in this class. While it is null, every cell is built with 0 for both applied
     * values.
     */
    int[][][] appliedMatrix;
    AlphaAnimation bonusFadeAnimation;
    ImageView imageEndPack;
    ColorScheme colorTheme;
    public View hintView;
    TextView buttonNextPack;
    /**
     * Target pattern of the sublevel. Its dimensions set rowCount and columnCount, its groups
     * become the solution shapes in prepareBoard, and hints and solutions use it as the
     * intermediate key pattern.
     */
    int[][][] keyPattern;
    public View solutionView;
    TextView nbMovesLeftText;
    /**
     * Opening pattern as loaded. Replays build currentPattern again from a fresh copy of it, and
     * resetBoardAnimation hands it to the grid for the replay animation.
     */
    int[][][] initialPattern;
    LayerDrawable backgroundLayer;
    TextView textPackName;
    /**
     * For each cell, either null or the [row, column] of the piece it links to. Only timed levels
     * read it, to chain PieceView.nextLinked.
     */
    int[][][] links;
    public View extraView;
    ProgressBar progressBarTuto;
    /**
     * Solution path of a timed level. showHint reads it as a list when it builds or replays hints.
     */
    int[][] solutionSeries;
    LinearLayout layoutProgressTuto;
    /**
     * Counts down on each counted move in limited-move levels and can drop below zero.
     * updateMovesLeft shows 0 in that case, and addMoreMoves raises it again.
     */
    int movesLeft;
    ImageView imageSkipTuto;
    /**
     * Forward turns made in the current attempt. handleGameOver resets the stored hint series only
     * when this is still 0.
     */
    int movesMade;
    LinearLayout goalLayout;
    /**
     * Move allowance as loaded, restored on replay. On unlimited levels it also sets the move
     * count that bonus penalties start from.
     */
    int startMoves;
    LinearLayout layoutNbMovesLeft;
    /**
     * Base score plus bonusStars for the level just won. The score animation shows it, and the
     * Game row stores it as SCORE.
     */
    int earnedScore;
    ProgressBar progressBar;
    GoalAdapter goalAdapter;
    ProgressBar busyProgressBar;
    Level currentLevel;
    ImageButton buttonHome;
    /**
     * Bonus part of the score. It shrinks with extra tries or attempts and drops to 0 after any
     * hint, solution or bought moves. animateEndOfLevel picks how many thumbs to show from it.
     */
    int bonusStars;
    ImageButton hintButton;
    /**
     * Section score after this win, that is the previous section score plus earnedScore. The
     * section count-up in animateScoreCount runs up to this value.
     */
    int sectionScoreAfter;
    ImageButton solutionButton;
    ImageButton seeProfileButton;
    ImageButton shareButton;
    ImageView nextButton;
    /**
     * Sizes of the groups in groupEntries, in the same order. The level is won when this list
     * equals displayedGoals.
     */
    List groupSizes;
    ImageButton replayButton;
    /**
     * Goal sizes with equal values placed together, in order of first appearance: goals [3,2,3]
     * give [3,3,2]. It depends only on goalCounts, so it stays fixed for the whole level.
     */
    List displayedGoals;
    ImageButton tutoIconButton;
    /**
     * Goal group sizes exactly as the level gives them; values may repeat.
     */
    int[] goalCounts;
    private StarAnimationView starAnimationView;
    ImageView coinImageView;
    /**
     * One flag per goal circle, the same length as goalCounts. buildGoalLayout fills it left to
     * right, found circles first, and the tutorial goal list shows it.
     */
    boolean[] goalReached;
    /**
     * Background briefly given to a goal circle whose size was just completed, until a timer
     * switches it to drawableGoalFound.
     */
    Drawable drawableGoalFlash;
    public String mode;
    /**
     * This drawable and the final and animation drawables must be GradientDrawables, because
     * applyLevelColors casts them to recolour them for each level.
     */
    Drawable drawableGoalFound;
    public String pack;
    Drawable drawableGoalAnimation;
    public int realLevel;
    Drawable drawableGoalFinal;
    /**
     * The requested mode, pack and level come from the intent and are kept apart from mode, pack
     * and realLevel. The tutorial can override the played values, while relaunches and the score
     * panel still use the requested ones.
     */
    public String requestedMode;
    Animation scoreDisappearAnimation;
    public String requestedPack;
    Animation shapeNeuraTransformAnimation;
    String[][][] patternLabels;
    public int requestedLevel;
    Animation appearScoreReplayAnimation;
    int rowCount;
    /**
     * True once the level just won is the pack's last one (realLevel equals the config limit). It
     * switches the post-level flow to the end-pack animation and the next-pack button.
     */
    boolean sectionComplete;
    Animation disappearMovesAnimation;
    int columnCount;
    public Game currentGame;
    Animation appearMovesAnimation;
    Animation fadeInAnimation;
    int sublevelCount;
    public LevelConfig currentLevelInfo;
    Animation coinAnimation;
    int currentSublevel;
    int currentSection;
    /**
     * One PieceView per cell, indexed [row][column] like currentPattern. setupBoard or
     * setupTutorialBoard replaces it.
     */
    PieceView[][] cells;
    /**
     * HintArrowView overlays, one per cell, placed in gridLayoutNumbers at the same positions as
     * cells.
     */
    HintArrowView[][] numberViews;
    /**
     * Pieces grouped by the groups of the winning board. onToggled fills it on a win, and
     * setupBoard hands it to the grid.
     */
    PieceView[][] shapeGrid;
    /**
     * Player grade worked out by LevelTable from the combined genius and relax score. The grade-up
     * branch in handlePostLevelActions and the grade_bonus result read its bonus and level.
     */
    Level2 grade;
    LayerDrawable layerWin;
    LinearLayout coinLayout;
    ImageView thumb0;
    LinearLayout rootLayout;
    ImageView thumb1;
    Animation hintBlinkAnimation;
    ImageView thumb2;
    Animation tutoBlinkAnimation;
    GridViewAnimations gridLayout;
    GridLayout gridLayoutNumbers;
    Random random;
    ProgressBar progressBarAd;
    TextView levelText;
    TranslateAnimation scoreSlideAnimation;
    LinearLayout scoreLayout;
    TranslateAnimation bonusSlideAnimation;
    TextView scoreModeText;
    RippleView rippleView;
    TextView scoreText;
    RippleView rippleViewAll;
    TextView textAnimatedScore;
    ObjectAnimator shapesAnimator;
    RelativeLayout layoutAnimatedScore;
    RelativeLayout layoutPrincipal;
    ObjectAnimator numbersAnimator;
    LinearLayout layoutAnimatedBonus;
    RelativeLayout actionsLayout;
    ScaleAnimation pulseAnimation;
    /**
     * Default number of moves one rewarded ad adds. startLevel overwrites it from remote config
     * for every level.
     */
    int moreMovesGranted = 5;
    public boolean scoreDialogHeld = false;
    public int heldScoreDialogLevel = 0;
    /**
     * True for the tutorial and for the first four levels of g1 and r1. It decides whether the
     * tutorial info icon fades in with the goals.
     */
    boolean tutoLevelFlag = false;
    /**
     * Selects the alternative tutorial presentation across many methods. startLevel sets it to
     * false at each level start.
     */
    boolean tutoModeFlag = false;
    /**
     * lastMax is the larger board side of the current level. appliedMax is the side the pulse
     * animators were last built for, so they are rebuilt only when the size changes.
     */
    int lastMax = 0;
    int appliedMax = 0;
    int roundIndex = 1;
    boolean hintCounterFlag = false;
    /**
     * Set when a win has queued a score dialog, review, rating, pro offer or grade-up, so
     * onLevelEnd skips the interstitial for that level. Any counted move that does not trigger the
     * more-moves offer clears it.
     */
    boolean adShown = false;
    /**
     * The argument of the last onLevelEnd call. It tells goToNextLevel whether to advance or to
     * replay.
     */
    boolean advanceLevel = false;
    /**
     * Incremented on every unlocked toggle. Flash timers compare against a snapshot of it, so a
     * later move stops an older timer from turning the flash off.
     */
    int moveCount = 0;
    public boolean firstRun = true;
    /**
     * Set by the test-loop scenario. setupBoard then shows the solution automatically, and
     * stopBoardAnimations finishes the activity 10 seconds later.
     */
    boolean autoScenario = false;
    public boolean levelSolved = false;
    /**
     * Boxed flags that the button handlers unbox. resetLevelState and the enable and disable
     * helpers keep each one in step with its button's icon.
     */
    Boolean hintEnabled;
    Boolean solutionEnabled;
    Boolean replayEnabled;
    final int minLevelMark;
    final int gridMode;
    final int modeOne;
    final int modeTwo;
    final int modeThree;
    final int modeFour;
    final int modeFive;
    final int modeSix;
    int sectionScoreBefore;
    int modeScoreBefore;
    /**
     * True when the last win was the first finish beyond the saved pack level. It decides whether
     * the score animation and the section count run.
     */
    boolean levelImproved;
    /**
     * Number of cells whose PieceView type is not 0. onRotationFinished needs this many rotation
     * callbacks before it treats a replay or hint animation as done.
     */
    int totalPieces;
    int rotationsFinished;
    /**
     * Goals left unmatched and the counts of each group size, both recorded at the end of the last
     * refreshGoals call. The next call compares against them to decide which new groups flash.
     */
    List previousGoals;
    Map<Integer, Integer> previousCounts;
    final int defaultHint;
    /**
     * Counted moves in this attempt, backward turns included. The first one increments NB_TRY; on
     * unlimited levels it also sets the bonus penalty.
     */
    int attemptCount;
    /**
     * Set when the progress animation starts, so the next startLevel fades the moves counter in
     * after 700 ms instead of showing it at once.
     */
    boolean animateMovesLeft;
    /**
     * While true, any toggle is undone through cancelRotation. The more-moves offer sets it, and
     * addMoreMoves or gameOver clear it.
     */
    public boolean inputLocked;
    /**
     * canContinue allows the grid tap or next button to go on to the next level. canNextPack
     * allows the next-pack button; enableContinue sets one or the other.
     */
    boolean canContinue;
    boolean canNextPack;
    /**
     * gameOver marks a lost attempt waiting for replay. sectionDone marks a won level below the
     * pack limit; goToNextLevel branches on both.
     */
    boolean gameOver;
    boolean sectionDone;
    /**
     * Lets playTutorialIntro run its intro only once per board; prepareBoard sets it again.
     */
    boolean tutoIntroPending;
    /**
     * Set to false by handleGameOver. While false, refreshGoals and buildGoalLayout stop
     * recolouring, and goal circles keep the plain background.
     */
    boolean inputEnabled;
    boolean spareFlag;
    /**
     * Counts toggles that were not counted or arrived after game over. Toggles of non-rotatable
     * pieces return early and are not counted here.
     */
    int ignoredMoves;
    public boolean movedThisLevel;
    /**
     * True between onResume and onStop. Dialogs and the banner removal check it, so they don't
     * touch the window or fragments while the activity is not visible.
     */
    boolean resumed;
    boolean neuraStyle;
    boolean openingLeaderboard;
    public boolean stopRequested;
    View overlayView;
    public View moreMovesView;
    public boolean gameOverPending;
    // Coins a rewarded ad at the end of a level gives, as many as the shop's watch-ad default.
    int rewardAmount = 1;

    /**
     * Sets defaults before onCreate runs. tutoIntroPending and levelImproved start true, and the
     * three button flags start enabled.
     */
    public MainActivity() {
        Boolean enabled = Boolean.TRUE;
        hintEnabled = enabled;
        solutionEnabled = enabled;
        replayEnabled = enabled;
        minLevelMark = 0;
        gridMode = 7;
        modeOne = 1;
        modeTwo = 2;
        modeThree = 3;
        modeFour = 4;
        modeFive = 5;
        modeSix = 6;
        sectionScoreBefore = 0;
        modeScoreBefore = 0;
        levelImproved = true;
        totalPieces = 0;
        rotationsFinished = 0;
        previousGoals = new ArrayList<>();
        previousCounts = new HashMap<>();
        defaultHint = 5;
        attemptCount = 0;
        this.animateMovesLeft = false;
        inputLocked = false;
        canContinue = false;
        canNextPack = false;
        gameOver = false;
        sectionDone = false;
        tutoIntroPending = true;
        inputEnabled = true;
        spareFlag = false;
        ignoredMoves = 0;
        movedThisLevel = false;
        resumed = false;
    }

    /**
     * Fills the shared AdjacencyMatrix instance. onCreate calls this after initFromIntent and
     * before startLevel, because onToggled reads AdjacencyMatrix.adjacency directly when it
     * collects touched cells.
     */
    private void loadAdjacencyMatrix() {
        if (!defaultMatrixMode) {
            InputStream stream = getResources().openRawResource(R.raw.adjacency_matrix_all);
            AdjacencyMatrix.getInstance().load(stream);
        } else {
            AdjacencyMatrix.getInstance().loadDefault();
        }
    }

    /**
     * Runs once setupBoard has created the cells. It resets grid animations, computes the opening
     * groups and goal circles, and gives the grid the key pattern's groups as solution shapes. The
     * pulse animators are rebuilt only when the larger side changes: a 4x4 level followed by a 4x5
     * one rebuilds them for 5, while two 4x4 levels in a row reuse the set.
     */
    private void prepareBoard() {
        this.tutoIntroPending = true;
        this.gridLayout.resetAnimations();
        // computeGroups must run before refreshGoals, which reads groupEntries and groupSizes.
        computeGroups();
        refreshGoals(null, false);
        // Key-pattern groups are mapped onto the current PieceViews by coordinates, so each
        // solution shape refers to the cells that are on screen.
        PieceView[][] solutionShapes = buildPieceGroups(GroupBuilder.findGroups(this.keyPattern));
        this.gridLayout.setSolutionShapesToAnimate(solutionShapes);
        int max = Math.max(this.columnCount, this.rowCount);
        this.lastMax = max;
        if (this.appliedMax != max) {
            startPulseAnimation(max);
            this.appliedMax = this.lastMax;
        }
    }

    /**
     * roundIndex is 2 for g2, g3, r2, r3 and r4 and 1 for every other pack id, the tutorial
     * included.
     */
    private void setRoundFromPack() {
        String packKey = this.currentLevelInfo.id;
        switch (packKey) {
            case "g1":
            case "r1":
                this.roundIndex = 1;
                break;
            case "g2":
            case "g3":
            case "r2":
            case "r3":
            case "r4":
                this.roundIndex = 2;
                break;
            default:
                this.roundIndex = 1;
                break;
        }
    }

    /**
     * Builds the two scale animators for the grids and the set that plays them together, but does
     * not start it. size is the larger board side and indexes scaleSteps, so it must be between 1
     * and 8.
     */
    private void startPulseAnimation(int size) {
        float scale = scaleSteps[size - 1];
        this.shapesAnimator = ObjectAnimator.ofPropertyValuesHolder(this.gridLayout, PropertyValuesHolder.ofFloat("scaleX", scale), PropertyValuesHolder.ofFloat("scaleY", scale));
        this.shapesAnimator.setDuration(1000L);
        // Repeat without end and reverse each cycle, so both grids swell and shrink every
        // second. The set is built here, started in showLevelDoneState and cancelled in
        // clearBusyState.
        this.shapesAnimator.setRepeatCount(ValueAnimator.INFINITE);
        this.shapesAnimator.setRepeatMode(ValueAnimator.REVERSE);
        this.shapesAnimator.setInterpolator(new EaseInterpolator());
        this.numbersAnimator = ObjectAnimator.ofPropertyValuesHolder(this.gridLayoutNumbers, PropertyValuesHolder.ofFloat("scaleX", scale), PropertyValuesHolder.ofFloat("scaleY", scale));
        this.numbersAnimator.setDuration(1000L);
        this.numbersAnimator.setRepeatCount(ValueAnimator.INFINITE);
        this.numbersAnimator.setRepeatMode(ValueAnimator.REVERSE);
        this.numbersAnimator.setInterpolator(new EaseInterpolator());
        ArrayList arrayList = new ArrayList<>();
        arrayList.add(this.shapesAnimator);
        arrayList.add(this.numbersAnimator);
        // AnimatorSet.playTogether takes an array, so the list is copied into one.
        ObjectAnimator[] objectAnimatorArr = (ObjectAnimator[]) arrayList.toArray(new ObjectAnimator[arrayList.size()]);
        this.levelAnimatorSet = new AnimatorSet();
        this.levelAnimatorSet.playTogether(objectAnimatorArr);
        this.levelAnimatorSet.setDuration(1000L);
    }

    /**
     * Loads the level from one of two sources. A generated LevelConfig is used only when
     * generatedLevelsMode is on and the config is marked isGenerated; it is indexed by the game's
     * real level. Otherwise the stored Level row is used and PatternUtils parses its text fields.
     * Timed generated levels pass links and solutions; other generated levels pass null for both.
     */
    private void loadLevelFromSource() {
        if (generatedLevelsMode) {
            LevelConfig levelConfig = this.currentLevelInfo;
            if (levelConfig.isGenerated) {
                this.sublevelCount = levelConfig.getSublevelCount(this.currentGame.getRealLevel());
                this.currentSection = this.currentLevelInfo.sections[this.currentGame.getRealLevel()];
                this.currentSublevel = this.currentLevelInfo.getSublevel(this.currentGame.getRealLevel());
                applyLevelColors();
                LevelConfig levelConfig2 = this.currentLevelInfo;
                if (levelConfig2.timed) {
                    setupBoard(levelConfig2.patterns[this.currentGame.getRealLevel()], this.currentLevelInfo.openingPatterns[this.currentGame.getRealLevel()], this.currentLevelInfo.goals[this.currentGame.getRealLevel()],
                            this.currentLevelInfo.nbMoves[this.currentGame.getRealLevel()], this.currentLevelInfo.links[this.currentGame.getRealLevel()], this.currentLevelInfo.solutions[this.currentGame.getRealLevel()]);
                    return;
                }
                setupBoard(levelConfig2.patterns[this.currentGame.getRealLevel()], this.currentLevelInfo.openingPatterns[this.currentGame.getRealLevel()], this.currentLevelInfo.goals[this.currentGame.getRealLevel()], this.currentLevelInfo.nbMoves[this.currentGame.getRealLevel()],
                        null, null);
                return;
            }
        }
        // The stored-level path shows progress and the level number first, then builds the board
        // after 500 ms.
        this.sublevelCount = this.currentLevel.getNbSublevel();
        this.currentSection = this.currentLevel.getSection();
        this.currentSublevel = this.currentLevel.getSublevel();
        applyLevelColors();
        updateProgress();
        showLevelNumber();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.setupBoard(PatternUtils.parsePattern(MainActivity.this.currentLevel.getSublevelPattern()),
                        PatternUtils.parsePattern(MainActivity.this.currentLevel.getOpeningPattern()), PatternUtils.parseGoal(MainActivity.this.currentLevel.getGoal()),
                        MainActivity.this.currentLevel.getNbMoves(), PatternUtils.parseLinks(MainActivity.this.currentLevel.getLinks()),
                        PatternUtils.parseSolution(MainActivity.this.currentLevel.getSolutionSeries()));
            }
        }, 500L);
    }

    /**
     * Runs when the score slide animation ends. It starts the progress animation and counts the
     * section score from sectionScoreBefore to sectionScoreAfter over 2 seconds. On the last
     * sublevel, 2.5 seconds later, it counts the section score down to 0 while counting the mode
     * score up by the same amount: a section of 40 and a mode score of 300 end as 0 and 340.
     */
    private void animateScoreCount() {
        animateProgressEnd(this.currentSublevel == this.sublevelCount);
        try {
            // Sets the global animator duration scale to 1 by reflection, so a device animation
            // scale setting cannot shorten or skip the 2-second counts.
            ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 1.0F);
        } catch (Throwable unused) {
            // the hidden duration-scale setter may be unavailable
        }
        Handler handler = new Handler();
        final int soundId = SoundManager.getInstance().play("count");
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setObjectValues(this.sectionScoreBefore, this.sectionScoreAfter);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                MainActivity.this.scoreText.setText(MainActivity.this.getString(R.string.score,
                        NumberFormat.getInstance().format(animation.getAnimatedValue())));
                // The animated value is an Integer. Comparing its text with the target stops the
                // counting sound on the frame that shows the final score.
                if (String.valueOf(animation.getAnimatedValue()).equals(String.valueOf(MainActivity.this.sectionScoreAfter))) {
                    SoundManager.getInstance().stop(soundId);
                }
            }
        });
        valueAnimator.setDuration(2000L);
        valueAnimator.start();
        this.scoreLayout.setBackgroundResource(R.drawable.fond_score_hightlight);
        if (this.currentSublevel == this.sublevelCount) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final int soundId2 = SoundManager.getInstance().play("count");
                    ValueAnimator sectionCountDown = new ValueAnimator();
                    sectionCountDown.setObjectValues(MainActivity.this.sectionScoreAfter, 0);
                    sectionCountDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            MainActivity.this.scoreText.setText(MainActivity.this.getString(R.string.score,
                                    NumberFormat.getInstance().format(animation.getAnimatedValue())));
                            // The countdown ends at 0, so its sound stops on the frame that shows
                            // "0".
                            if (String.valueOf(animation.getAnimatedValue()).equals("0")) {
                                SoundManager.getInstance().stop(soundId2);
                            }
                        }
                    });
                    sectionCountDown.setDuration(2000L);
                    sectionCountDown.start();
                    ValueAnimator modeCountUp = new ValueAnimator();
                    // Counts the mode score up by exactly the section score, ending at the sum
                    // that the win already saved.
                    modeCountUp.setObjectValues(MainActivity.this.modeScoreBefore, MainActivity.this.sectionScoreAfter + MainActivity.this.modeScoreBefore);
                    modeCountUp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            MainActivity.this.scoreModeText.setText(MainActivity.this.getString(R.string.score,
                                    NumberFormat.getInstance().format(animation.getAnimatedValue())));
                        }
                    });
                    modeCountUp.setDuration(2000L);
                    modeCountUp.start();
                }
            }, 2500L);
        }
    }

    /**
     * Prepares the level at realLevel. It resets the busy state, sets up the moves counter and
     * tooltips, loads the stored Level, picks the ad move grant, loads or creates the Game row,
     * fills the score labels, resets buttons and flags, and finally builds the board. On tutorial
     * level 1 a fixed intro board plays for 5 seconds first.
     */
    private void startLevel() {
        if (!"tuto".equals(this.pack)) {
            ((RelativeLayout) findViewById(R.id.explicationDetailTutoLayout)).setVisibility(View.GONE);
            this.layoutProgressTuto.setVisibility(View.GONE);
        }
        clearBusyState();
        // The moves counter is visible only on limited-move levels.
        if (this.currentLevelInfo.limitedMoves) {
            if (this.animateMovesLeft) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.nbMovesLeftText.setVisibility(View.VISIBLE);
                        MainActivity.this.nbMovesLeftText.startAnimation(MainActivity.this.appearMovesAnimation);
                    }
                }, 700L);
                this.animateMovesLeft = false;
            } else {
                this.nbMovesLeftText.setVisibility(View.VISIBLE);
            }
        } else {
            this.nbMovesLeftText.setVisibility(View.INVISIBLE);
        }
        showTooltips();
        // A realLevel of 0 is played as level 1.
        if (this.realLevel == 0) {
            this.realLevel = 1;
        }
        // When no stored level is found and no generated config supplies one, the mode, pack and
        // level are recorded as Crashlytics custom keys. Execution carries on either way.
        if ((this.currentLevel = this.levelDao.getLevel(this.mode, this.pack, this.realLevel)) == null && (!generatedLevelsMode || !this.currentLevelInfo.isGenerated)) {
            FirebaseCrashlytics.getInstance().setCustomKey("mode", this.mode);
            FirebaseCrashlytics.getInstance().setCustomKey("pack", this.pack);
            FirebaseCrashlytics.getInstance().setCustomKey("level", this.realLevel);
        }
        // Sets how many moves addMoreMoves grants: the remote value for levels of up to 9 moves, 5
        // more above that. A remote value of 3 on a 12-move level gives 8. A generated level has
        // no stored row and counts its generated moves.
        int moves = (int) this.remoteConfig.getLong("MORE_MOVES_ROOT_MOVES");
        if ((this.currentLevel != null ? this.currentLevel.getNbMoves() : this.currentLevelInfo.nbMoves[this.realLevel]) <= 9) {
            this.moreMovesGranted = moves;
        } else {
            moves += 5;
            this.moreMovesGranted = moves;
        }
        Game game;
        int sectionScore;
        // Any sublevel after the first carries on the section score of the previous level's Game.
        // A first sublevel, a missing previous game or a generated level starts from 0. The
        // generated check comes first because currentLevel is null for generated levels.
        if ((!generatedLevelsMode || !this.currentLevelInfo.isGenerated) && this.currentLevel.getSublevel() != 1 && (game = this.gameDao.getGame(this.mode, this.pack, this.realLevel - 1)) != null) {
            sectionScore = game.getSectionScore();
        } else {
            sectionScore = 0;
        }
        // On first play a Game row is created with score 0 and the carried section score. An
        // existing row is read back through updateGame with no columns changed.
        if ((this.currentGame = this.gameDao.getGame(this.mode, this.pack, this.realLevel)) == null) {
            this.currentGame = this.gameDao.createGame(this.mode, this.pack, this.realLevel, 0, sectionScore);
        } else {
            ContentValues contentValues = new ContentValues();
            this.currentGame = this.gameDao.updateGame(this.currentGame.getId(), contentValues);
        }
        this.scoreText.setText(getString(R.string.score, NumberFormat.getInstance().format(this.currentGame.getSectionScore())));
        if (this.mode.equals("genius")) {
            this.scoreModeText.setText(getString(R.string.score, NumberFormat.getInstance().format(this.user.getScoreGenius())));
        } else {
            this.scoreModeText.setText(getString(R.string.score, NumberFormat.getInstance().format(this.user.getScoreRelax())));
        }
        // The score panel is hidden when the config's name is "normal".
        if (!this.currentLevelInfo.name.equals("normal")) {
            this.scoreLayout.setVisibility(View.VISIBLE);
        } else {
            this.scoreLayout.setVisibility(View.INVISIBLE);
        }
        resetLevelState();
        // Ripple alpha is 50 on the tutorial and 30 everywhere else.
        if (this.currentLevelInfo.id.equals("tuto")) {
            this.rippleView.setRippleAlpha(50);
        } else if (this.currentLevelInfo.name.equals("genius")) {
            this.rippleView.setRippleAlpha(30);
        } else {
            this.rippleView.setRippleAlpha(30);
        }
        this.tutoLevelFlag = "tuto".equals(this.currentLevelInfo.id) || ("g1".equals(this.currentLevelInfo.id) && this.realLevel <= 4) || ("r1".equals(this.currentLevelInfo.id) && this.realLevel <= 4);
        this.tutoModeFlag = false;
        // Tutorial level 1 shows a welcome message after 1 second, fades it out from 3.5 seconds
        // over 0.6 seconds, and shows a fixed 4x4 intro board. After 5 seconds it clears the text
        // and loads the real level.
        if ("tuto".equals(this.currentLevelInfo.id) && this.currentGame.getRealLevel() == 1) {
            showTutorialMessage(getString(R.string.tutoWelcome));
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setStartOffset(3500L);
            alphaAnimation.setDuration(600L);
            alphaAnimation.setFillAfter(true);
            this.messageText.startAnimation(alphaAnimation);
            setupTutorialBoard(new int[][][]{{{6, 0}, {9, 2}, {9, 0}, {6, 1}}, {{9, 3}, {7, 0}, {8, 0}, {9, 3}},
                    {{9, 1}, {7, 3}, {8, 2}, {9, 1}}, {{6, 3}, {9, 2}, {9, 0}, {6, 2}}});
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.messageText.setText("");
                    MainActivity.this.loadLevelFromSource();
                }
            }, 5000L);
        } else {
            loadLevelFromSource();
        }
    }

    /**
     * Shows the level number where the next button sits; showLevelDoneState swaps the two back.
     */
    private void showLevelNumber() {
        this.levelText.setVisibility(View.VISIBLE);
        this.nextButton.setVisibility(View.INVISIBLE);
        this.levelText.setText(NumberFormat.getInstance().format(this.currentGame.getRealLevel()));
    }

    /**
     * Shows the message after a 1-second delay. The text is captured when the call is made, not
     * when it shows.
     */
    private void showTutorialMessage(final String message) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.messageText.setVisibility(View.VISIBLE);
                MainActivity.this.messageText.setText(message);
            }
        }, 1000L);
    }

    /**
     * Gives per-level tutorial cues once the board is built. On tutorial level 1 (in standard
     * presentation), piece [1][2] gets a rotation hint and starts blinking 2 seconds later; levels
     * 2 to 4 open the explanation panel. Outside the tutorial, g1 level 1 explains the move limit
     * with a message and a tooltip. g3 level 1 leaves the current message as it is, and every
     * other level clears and hides it.
     */
    private void handleTutorialStep() {
        if (this.pack.equals("tuto")) {
            if (this.tutoModeFlag) {
                if (this.currentGame.getRealLevel() == 1) {
                    PieceView[][] pieces = this.cells;
                    pieces[1][1].board.showArrows = true;
                    pieces[1][1].setNbPiecesEnabled(false);
                    this.cells[1][1].invalidate();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.cells[1][1].board.startShake();
                        }
                    }, 2000L);
                    this.messageText.clearAnimation();
                } else if (this.currentGame.getRealLevel() == 2) {
                    showTutorialMessage(getString(R.string.tutoGoal2Tuto) + "\n\n" + getString(R.string.tutoTry));
                } else if (this.currentGame.getRealLevel() != 3 && this.currentGame.getRealLevel() != 4) {
                    if (this.currentGame.getRealLevel() == 5) {
                        showTutorialMessage(getString(R.string.tutoLast));
                    }
                } else {
                    showTutorialMessage(getString(R.string.tutoGoal2Tuto));
                }
            } else if (this.currentGame.getRealLevel() == 1) {
                PieceView[][] pieces = this.cells;
                pieces[1][2].showRotationHint = true;
                pieces[1][2].setNbPiecesEnabled(false);
                this.cells[1][2].invalidate();
                final Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(500L);
                alphaAnimation.setInterpolator(new EaseInterpolator());
                // Eight repeats in reverse mode give nine half-second fades, alternating out and
                // in.
                alphaAnimation.setRepeatCount(8);
                alphaAnimation.setRepeatMode(Animation.REVERSE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.cells[1][2].startAnimation(alphaAnimation);
                    }
                }, 2000L);
                this.messageText.clearAnimation();
            } else if (this.currentGame.getRealLevel() != 2 && this.currentGame.getRealLevel() != 3 && this.currentGame.getRealLevel() != 4) {
                this.currentGame.getRealLevel();
            } else {
                showTutorialExplanation(true);
            }
        } else if (this.pack.equals("g1") && this.realLevel == 1) {
            showTutorialMessage(getString(R.string.tutoNbMovesLimited));
            showMovesLeftTip();
        } else if (!this.pack.equals("g3") || this.realLevel != 1) {
            this.messageText.setText("");
            this.messageText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows movesLeft, or 0 while it is negative.
     */
    private void updateMovesLeft() {
        if (this.movesLeft >= 0) {
            this.nbMovesLeftText.setText(NumberFormat.getInstance().format(this.movesLeft));
        } else {
            this.nbMovesLeftText.setText(NumberFormat.getInstance().format(0L));
        }
    }

    /**
     * Teaching tooltips appear only on r1 levels 1 to 9 and g1 levels 2 to 9. Levels up to 4 get
     * tooltip 101 on the hint button. Levels 5 and 6 get tooltip 102 on the solution button,
     * because level 4 has already taken the first branch. Levels 7 to 9 pass the check but get no
     * tooltip.
     */
    private void showTooltips() {
        if (this.pack.equals("tuto")) {
            // Tutorial boards first remove tooltip 103, and then leave at the pack check below.
            it.sephiroth.android.library.tooltip.Tooltip.remove(this, 103);
        }
        if (!this.pack.equals("r1") || this.realLevel < 1 || this.realLevel > 9) {
            if (!this.pack.equals("g1")) {
                return;
            }
            if (this.realLevel < 2 || this.realLevel > 9) {
                return;
            }
        }
        if (this.realLevel >= 1 && this.realLevel <= 4) {
            it.sephiroth.android.library.tooltip.Tooltip.make(this,
                    new it.sephiroth.android.library.tooltip.Tooltip.Builder(101)
                    .anchor(this.hintButton, it.sephiroth.android.library.tooltip.Tooltip.Gravity.TOP)
                    .closePolicy(it.sephiroth.android.library.tooltip.Tooltip.ClosePolicy.TOUCH_INSIDE_CONSUME, 0L)
                    .activateDelay(800L).showDelay(300L)
                    .text(getString(R.string.tip_get_hint)).maxWidth(500).withArrow(true)
                    .withStyleId(R.style.ToolTipLayoutCustomStyleMainAction).withOverlay(true).build())
                    .show();
        } else if (this.realLevel >= 4 && this.realLevel <= 6) {
            it.sephiroth.android.library.tooltip.Tooltip.make(this,
                    new it.sephiroth.android.library.tooltip.Tooltip.Builder(102)
                    .anchor(this.solutionButton, it.sephiroth.android.library.tooltip.Tooltip.Gravity.TOP)
                    .closePolicy(it.sephiroth.android.library.tooltip.Tooltip.ClosePolicy.TOUCH_INSIDE_CONSUME, 0L)
                    .activateDelay(800L).showDelay(300L)
                    .text(getString(R.string.tip_get_solution)).maxWidth(500).withArrow(true)
                    .withStyleId(R.style.ToolTipLayoutCustomStyleMainAction).withOverlay(true).build())
                    .show();
        }
    }

    /**
     * Resets per-level visual state before a level starts or replays. It zeroes the rotation
     * counter, cancels the pulse set, clears running view animations, reloads the neura-style
     * preference, stops any star animation, recomputes the grade and hides the profile and share
     * buttons.
     */
    void clearBusyState() {
        this.rotationsFinished = 0;
        AnimatorSet animatorSet = this.levelAnimatorSet;
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        this.sectionComplete = false;
        this.scoreLayout.clearAnimation();
        this.messageText.clearAnimation();
        this.seeProfileButton.clearAnimation();
        this.nbMovesLeftText.clearAnimation();
        this.shareButton.clearAnimation();
        this.neuraStyle = PrefsHelper.isNeuraStyle(this);
        StarAnimationView animationView = this.starAnimationView;
        if (animationView != null) {
            animationView.stop();
        }
        // The grade comes from the combined genius and relax score.
        this.grade = LevelTable.levelFor(this.user.getScoreGenius() + this.user.getScoreRelax());
        this.seeProfileButton.setVisibility(View.GONE);
        this.shareButton.setVisibility(View.GONE);
    }

    /**
     * Shows the hint first, then takes 1 coin, saves it and logs the spend along with the new
     * balance as a user property. saveCoins writes only balances that are not negative.
     */
    private void spendCoinsOnHint() {
        Bundle bundle = new Bundle();
        showHint(true);
        this.user.setCoins(this.user.getCoins() - 1);
        this.textCoins.setText(NumberFormat.getInstance().format(this.user.getCoins()));
        saveCoins();
        bundle.putString("item_name", "coins_hint");
        bundle.putInt("value", 1);
        bundle.putString("virtual_currency_name", "coins");
        analytics.logEvent("spend_virtual_currency", bundle);
        Bundle bundle2 = new Bundle();
        bundle2.putString("diamants", String.valueOf(this.user.getCoins()));
        analytics.setUserProperties(bundle2);
    }

    /**
     * Same as spendCoinsOnHint but for the solution, at 3 coins.
     */
    private void spendCoinsOnSolution() {
        Bundle bundle = new Bundle();
        showSolution();
        this.user.setCoins(this.user.getCoins() - 3);
        this.textCoins.setText(NumberFormat.getInstance().format(this.user.getCoins()));
        saveCoins();
        bundle.putString("item_name", "coins_solution");
        bundle.putInt("value", 3);
        bundle.putString("virtual_currency_name", "coins");
        analytics.logEvent("spend_virtual_currency", bundle);
        Bundle bundle2 = new Bundle();
        bundle2.putString("diamants", String.valueOf(this.user.getCoins()));
        analytics.setUserProperties(bundle2);
    }

    /**
     * Shows progress up to the current sublevel, not including it: sublevel 3 of 5 gives (3 - 1) *
     * 100 / 5 = 40. sublevelCount must not be 0.
     */
    private void updateProgress() {
        if (this.tutoModeFlag) {
            this.progressBarTuto.setProgress((this.currentSublevel - 1) * 100 / this.sublevelCount);
        } else {
            this.progressBar.setProgress((this.currentSublevel - 1) * 100 / this.sublevelCount);
        }
    }

    /**
     * Decides mode, pack, level and LevelConfig. The tutorial is forced while no non-tutorial game
     * exists, no test scenario runs and the tutorial has not been skipped in prefs or by
     * skipTutorialMode. Otherwise the requested values are used. In every case the pack id then
     * overrides the mode.
     */
    private void initFromIntent() {
        DaoGame daoGame = this.gameDao;
        int packIndex = 0;
        // The tutorial's Game is looked up at level 0. The tutorial counts as done when that row
        // is at real level 4 and finished, and the requested level is then played.
        Game game = daoGame.getGame("normal", "tuto", 0);
        if (this.gameDao.getAnyGameButTuto() == null && !this.autoScenario && !skipTutorialMode && !PrefsHelper.isTutorialSkipped(getApplication())) {
            if (game != null) {
                if (game.getRealLevel() == 4 && game.getFinished()) {
                    this.mode = this.requestedMode;
                    String packKey = this.pack = this.requestedPack;
                    this.realLevel = this.requestedLevel;
                    this.currentLevelInfo = LevelConfig.forKey(packKey);
                } else {
                    this.mode = "normal";
                    this.pack = "tuto";
                    this.realLevel = game.getRealLevel();
                    this.currentLevelInfo = new TutorialLevel();
                }
            } else {
                analytics.logEvent("tutorial_begin", null);
                this.mode = "normal";
                this.pack = "tuto";
                this.realLevel = 1;
                this.currentLevelInfo = new TutorialLevel();
                if (this.tutoModeFlag) {
                    this.levelImproved = true;
                } else {
                    this.levelImproved = false;
                }
            }
        } else {
            this.mode = this.requestedMode;
            LevelConfig levelConfig = this.currentLevelInfo = LevelConfig.forKey(this.pack = this.requestedPack);
            // A requested level of 0 means "continue", so gameDao picks the level to play for the
            // pack.
            int level = this.requestedLevel;
            if (level == 0) {
                this.realLevel = this.gameDao.getLevelToPlay(levelConfig);
            } else {
                this.realLevel = level;
            }
        }
        // Maps the pack id to an index so the next switch can set the mode: g1, g2, g3, g5 and g6
        // become genius, r1 to r6 become relax and tuto becomes normal. Any other id, g4 included,
        // keeps the mode chosen above.
        String packKey = this.pack;
        switch (packKey) {
            case "g1":
                break;
            case "g2":
                packIndex = 1;
                break;
            case "g3":
                packIndex = 2;
                break;
            case "g5":
                packIndex = 3;
                break;
            case "g6":
                packIndex = 4;
                break;
            case "r1":
                packIndex = 5;
                break;
            case "r2":
                packIndex = 6;
                break;
            case "r3":
                packIndex = 7;
                break;
            case "r4":
                packIndex = 8;
                break;
            case "r5":
                packIndex = 9;
                break;
            case "r6":
                packIndex = 10;
                break;
            case "tuto":
                packIndex = 11;
                break;
            default:
                packIndex = -1;
                break;
        }
        switch (packIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                this.mode = "genius";
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                this.mode = "relax";
                break;
            case 11:
                this.mode = "normal";
                break;
            default:
                break;
        }
        setRoundFromPack();
    }

    /**
     * Recolours cells and the goal bar after the groups change. A group is matched when its size
     * is still among the goal sizes not yet claimed by an earlier group: goals [3,3,2] with groups
     * of sizes 3, 3 and 3 match the first two only. Matched groups flash or are painted
     * SELECTIONNE, unmatched ones ORDINAIRE. Every cell's piece count is cleared, and each group's
     * size is then written on its first cell.
     */
    private void refreshGoals(ArrayList<Cell> touchedCells, boolean flashNew) {
        List remainingGoals = new ArrayList<>();
        Map groupCounts = new HashMap<>();
        // Counts the groups of each size, e.g. sizes [3,1,1] give {3:1, 1:2}.
        for (Object size : this.groupSizes) {
            Integer count = (Integer) groupCounts.get(size);
            if (count != null) {
                groupCounts.put((Integer) size, count.intValue() + 1);
                continue;
            }
            groupCounts.put((Integer) size, 1);
        }
        int[] goals = this.goalCounts;
        for (int goal : goals) {
            remainingGoals.add(Integer.valueOf(goal));
        }
        ArrayList flashedSizes = new ArrayList<>();
        // The alternative tutorial presentation stops the blink animations on the four top-left
        // pieces before recolouring.
        if (this.tutoModeFlag) {
            this.cells[0][0].board.clearAnimation();
            this.cells[1][0].board.clearAnimation();
            this.cells[0][1].board.clearAnimation();
            this.cells[1][1].board.clearAnimation();
        }
        for (Map.Entry<PatternGroup, ArrayList> entry : this.groupEntries) {
            int size = entry.getValue().size();
            boolean matched;
            // Removes one matching goal, so duplicate group sizes claim duplicate goals one at a
            // time.
            if (remainingGoals.contains(size)) {
                remainingGoals.remove(Integer.valueOf(size));
                matched = true;
            } else {
                matched = false;
            }
            boolean touched;
            // A matched group flashes only when flashNew is set, its size was unmet after the last
            // call, and its count of that size has grown (or was not counted before). It must also
            // contain one of touchedCells. touchedCells is read only on this path, so callers that
            // pass null must pass false for flashNew.
            if (flashNew && this.previousGoals.contains(Integer.valueOf(size)) && (!this.previousCounts.containsKey(Integer.valueOf(size))
                    || groupCounts.containsKey(Integer.valueOf(size))
                    && ((Integer) groupCounts.get(Integer.valueOf(size))).intValue() > this.previousCounts.get(Integer.valueOf(size)).intValue())) {
                touched = false;
                for (Iterator iterator = entry.getValue().iterator(); iterator.hasNext();) {
                    Cell groupCell = (Cell) iterator.next();
                    for (Cell touchedCell : touchedCells) {
                        if (groupCell.row == touchedCell.row && groupCell.col == touchedCell.col) {
                            touched = true;
                            break;
                        }
                    }
                }
            } else {
                touched = false;
            }
            boolean first = true;
            for (Iterator iterator = entry.getValue().iterator(); iterator.hasNext();) {
                final Cell cell = (Cell) iterator.next();
                // After game over, inputEnabled is false and the cells keep their colours; only
                // piece counts are updated.
                if (this.inputEnabled) {
                    if (matched) {
                        if (touched) {
                            if (first) {
                                flashedSizes.add(Integer.valueOf(entry.getValue().size()));
                            }
                            this.cells[cell.row][cell.col].setFlash(true);
                            // The timer clears the flash only if no move has happened since. After
                            // game over it turns separation on instead.
                            final int moveSnapshot = this.moveCount;
                            Handler handler = new Handler();
                            Runnable stopFlash = new Runnable() {
                                @Override
                                public void run() {
                                    if (MainActivity.this.inputEnabled && moveSnapshot >= MainActivity.this.moveCount) {
                                        MainActivity.this.cells[cell.row][cell.col].setFlash(false);
                                    }
                                    if (!MainActivity.this.inputEnabled) {
                                        MainActivity.this.cells[cell.row][cell.col].setSeparation(true);
                                    }
                                }
                            };
                            // Flash lasts 400 ms, or 1000 ms in the alternative tutorial
                            // presentation.
                            int delay = 400;
                            if (this.tutoModeFlag) {
                                delay = 1000;
                            }
                            handler.postDelayed(stopFlash, delay);
                            first = false;
                        } else if (!"tuto".equals(this.pack) || this.realLevel != 1) {
                            this.cells[cell.row][cell.col].setTypeColorWithSeparation(ColorScheme.ColorRole.SELECTIONNE);
                        }
                    } else if (!"tuto".equals(this.pack) || this.realLevel != 1) {
                        this.cells[cell.row][cell.col].setTypeColorWithSeparation(ColorScheme.ColorRole.ORDINAIRE);
                    }
                }
                this.cells[cell.row][cell.col].setNbPieces(-1);
            }
            // The group's size is shown on its first cell, which requires every group to hold at
            // least one Cell.
            Cell firstCell = (Cell) entry.getValue().get(0);
            this.cells[firstCell.row][firstCell.col].setNbPieces(size);
            if (this.inputEnabled && touched && matched) {
                this.cells[firstCell.row][firstCell.col].board.playEmphasis();
            }
        }
        buildGoalLayout(this.goalCounts, flashedSizes);
        // Records the goals left unmatched, and the size counts, for the next call. With goals
        // [3,2] and groups [2,1,1,1], [3] is left, so a 3-group that appears on the next move can
        // flash.
        this.previousGoals = new ArrayList<>();
        for (Object goal : remainingGoals) {
            this.previousGoals.add(goal);
        }
        this.previousCounts.clear();
        for (Object size : this.groupSizes) {
            Integer count = this.previousCounts.get(size);
            if (count != null) {
                this.previousCounts.put((Integer) size, count.intValue() + 1);
                continue;
            }
            this.previousCounts.put((Integer) size, 1);
        }
    }

    /**
     * Shows the number followed by a character icon. The trailing space at index format.length()
     * is enlarged 1.2 times and replaced by an ImageSpan. The white icon is used on coloured
     * found-goal backgrounds.
     */
    private void setGoalText(int value, TextView textView, boolean white) {
        Drawable drawable = getDrawable(white ? R.drawable.ic_tuto_character_blanc
                : R.drawable.ic_tuto_character);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        String format = NumberFormat.getInstance().format(value);
        SpannableString spannableString = new SpannableString(format + " ");
        spannableString.setSpan(new RelativeSizeSpan(1.2f), format.length(), format.length() + 1, 0);
        spannableString.setSpan(new ImageSpan(drawable, 1), format.length(), format.length() + 1, 18);
        textView.setText(spannableString);
    }

    /**
     * Builds a ColorScheme from level and mode, recolours the three goal drawables and picks the
     * background layer by mode. Colour strings from the scheme must be parseable by
     * Color.parseColor.
     */
    private void applyLevelColors() {
        ColorScheme colorScheme = this.colorTheme = new ColorScheme(this.realLevel, this.mode, getApplicationContext());
        ((GradientDrawable) this.drawableGoalFound).setColor(Color.parseColor(colorScheme.getColor(ColorScheme.ColorRole.SELECTIONNE)));
        ((GradientDrawable) this.drawableGoalFinal).setColor(Color.parseColor(this.colorTheme.getColor(ColorScheme.ColorRole.FINAL_ANIMATION)));
        ((GradientDrawable) this.drawableGoalAnimation).setColor(Color.parseColor(this.colorTheme.getColor(ColorScheme.ColorRole.ANIMATION)));
        if (this.mode.equals("genius")) {
            this.backgroundLayer = (LayerDrawable) getResources().getDrawable(R.drawable.fond_appli);
        } else if (this.mode.equals("relax")) {
            this.backgroundLayer = (LayerDrawable) getResources().getDrawable(R.drawable.fond_appli_relax);
        } else {
            this.backgroundLayer = (LayerDrawable) getResources().getDrawable(R.drawable.fond_appli_tuto);
        }
        // Both layer drawables must hold a GradientDrawable with id fond_appli_color.
        GradientDrawable backgroundGradient = (GradientDrawable) this.backgroundLayer.findDrawableByLayerId(R.id.fond_appli_color);
        GradientDrawable winGradient = (GradientDrawable) this.layerWin.findDrawableByLayerId(R.id.fond_appli_color);
        int[] iArr = new int[2];
        ColorScheme.ColorRole startRole = ColorScheme.ColorRole.FOND_APPLI_START;
        iArr[0] = Color.parseColor(this.colorTheme.getColor(startRole));
        ColorScheme.ColorRole endRole = ColorScheme.ColorRole.FOND_APPLI_END;
        iArr[1] = Color.parseColor(this.colorTheme.getColor(endRole));
        int[] iArr2 = {Color.parseColor(this.colorTheme.getColor(endRole)), Color.parseColor(this.colorTheme.getColor(startRole))};
        // Gradient direction alternates by sublevel parity. Odd sublevels run start to end on the
        // background and end to start on the win layer, and even sublevels swap them, so
        // consecutive levels look different.
        if (this.currentSublevel % 2 == 1) {
            backgroundGradient.setColors(iArr);
            winGradient.setColors(iArr2);
        } else {
            backgroundGradient.setColors(iArr2);
            winGradient.setColors(iArr);
        }
        this.rootLayout.setBackground(this.backgroundLayer);
        onColorsApplied();
    }

    /**
     * In the alternative tutorial presentation the goal shows an icon after the number; otherwise
     * it shows plain formatted text.
     */
    private TextView createGoalTextView(LinearLayout.LayoutParams layoutParams, int value) {
        TextView textView = new TextView(this);
        if (this.tutoModeFlag) {
            textView.setPadding(10, 0, 5, 0);
            setGoalText(value, textView, false);
        } else {
            textView.setPadding(5, 0, 5, 0);
            textView.setText(NumberFormat.getInstance().format(value));
        }
        textView.setTextSize(19.0f);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    /**
     * Tooltip 106 closes on touch or after 9 seconds, and onToggled removes it when the level is
     * won.
     */
    private void showMovesLeftTip() {
        it.sephiroth.android.library.tooltip.Tooltip.make(this,
                new it.sephiroth.android.library.tooltip.Tooltip.Builder(106)
                .anchor(this.nbMovesLeftText, it.sephiroth.android.library.tooltip.Tooltip.Gravity.BOTTOM)
                .closePolicy(it.sephiroth.android.library.tooltip.Tooltip.ClosePolicy.TOUCH_INSIDE_CONSUME, 9000L)
                .activateDelay(800L).showDelay(300L)
                .text(getString(R.string.tip_nb_moves_left))
                .withStyleId(R.style.ToolTipLayoutCustomStyle).maxWidth(500).withArrow(true).withOverlay(true).build())
                .show();
    }

    /**
     * Builds both grids for a level. It stores goals, moves and patterns, resets counters, sizes
     * the grids, and creates one PieceView and HintArrowView per cell. It then links timed pieces
     * and fades in the goals, and after the first layout pass makes the cells square. Finally it
     * hands over to prepareBoard and handleTutorialStep.
     */
    private void setupBoard(int[][][] sublevelPattern, int[][][] openingPattern, int[] goals, int nbMoves, int[][][] pieceLinks, int[][] solution) {
        this.goalCounts = goals;
        // One reached flag per goal, filled later by buildGoalLayout.
        this.goalReached = new boolean[goals.length];
        this.startMoves = nbMoves;
        this.movesLeft = nbMoves;
        this.movesMade = 0;
        this.totalPieces = 0;
        updateMovesLeft();
        if (this.currentSublevel == 1) {
            SoundManager.getInstance().play("apparitionLevel");
        } else {
            SoundManager.getInstance().play("apparitionGame");
        }
        this.keyPattern = sublevelPattern;
        // currentPattern is a copy that moves change; initialPattern keeps the reference as
        // loaded, for replays.
        int[][][] pattern = this.currentPattern = PatternUtils.copyPattern(openingPattern);
        this.initialPattern = openingPattern;
        this.links = pieceLinks;
        this.solutionSeries = solution;
        int[][][] key = this.keyPattern;
        this.rowCount = key.length;
        // The key pattern's size defines the board. The opening pattern is indexed with the same
        // bounds below, so it must be at least as large.
        this.columnCount = key[0].length;
        this.patternLabels = PatternUtils.toLabels(pattern, true);
        this.gridLayout.removeAllViews();
        this.gridLayout.setColumnCount(this.columnCount);
        this.gridLayout.setRowCount(this.rowCount);
        this.gridLayoutNumbers.removeAllViews();
        this.gridLayoutNumbers.setColumnCount(this.columnCount);
        this.gridLayoutNumbers.setRowCount(this.rowCount);
        ViewGroup.LayoutParams layoutParams = this.gridLayout.getLayoutParams();
        // Divides the screen into maxGridSize + 1 slots per axis, dividing before multiplying. A
        // 1080-pixel width, maxGridSize 5 and 4 columns give 1080 / 6 * 4 = 720.
        int width = getResources().getDisplayMetrics().widthPixels / (this.currentLevelInfo.maxGridSize + 1) * this.columnCount;
        layoutParams.height = getResources().getDisplayMetrics().heightPixels / (this.currentLevelInfo.maxGridSize + 1) * this.rowCount;
        layoutParams.width = width;
        // The numbers grid is given the same params object that gridLayout returned, so both grids
        // share these sizes.
        this.gridLayoutNumbers.setLayoutParams(layoutParams);
        this.cells = (PieceView[][]) Array.newInstance(PieceView.class, this.rowCount, this.columnCount);
        this.numberViews = (HintArrowView[][]) Array.newInstance(HintArrowView.class, this.rowCount, this.columnCount);
        for (int row = 0; row < this.rowCount; row++) {
            for (int column = 0; column < this.columnCount; column++) {
                int[][][] applied = this.appliedMatrix;
                int appliedSecond;
                int appliedFirst;
                if (applied != null) {
                    appliedFirst = applied[row][column][0];
                    appliedSecond = applied[row][column][1];
                } else {
                    appliedFirst = 0;
                    appliedSecond = 0;
                }
                HintArrowView hintArrowView = new HintArrowView(this, row, column, this.currentPattern[row][column][0], this.currentPattern[row][column][1], this.colorTheme, this.tutoModeFlag);
                hintArrowView.setClickable(false);
                PieceView pieceView = new PieceView(this, hintArrowView, row, column, this.currentPattern[row][column][0], this.currentPattern[row][column][1], appliedFirst, appliedSecond, this.colorTheme, true);
                pieceView.setOnToggledListener(this);
                pieceView.setRotationFinishListener(this);
                // Only cells whose type is not 0 count toward totalPieces, so onRotationFinished
                // waits for real pieces only.
                if (pieceView.type != 0) {
                    this.totalPieces++;
                }
                pieceView.ripple = this.rippleView;
                pieceView.setEvolutionMode(this.currentPattern[row][column][2] == 1);
                // Normal-mode level 1 marks five fixed cells. On other levels every cell is marked
                // when the Game holds a stored hint series.
                if (this.mode.equals("normal") && this.realLevel == 1) {
                    if (row == 0 && column == 2 || row == 1 && column == 1 || row == 0 && column == 0 || row == 0 && column == 1
                            || row == 1 && column == 0) {
                        pieceView.showHintMark();
                    }
                } else if (this.currentGame.getHintSeries() != null) {
                    pieceView.showHintMark();
                }
                this.cells[row][column] = pieceView;
                this.numberViews[row][column] = hintArrowView;
                this.gridLayout.addView(pieceView);
                this.gridLayoutNumbers.addView(hintArrowView);
            }
        }
        // Timed levels chain pieces. The source cell's nextLinked points at its target, and the
        // target is flagged isLinked; pieceLinks must not be null here.
        if (this.currentLevelInfo.timed) {
            for (int row = 0; row < this.rowCount; row++) {
                for (int column = 0; column < this.columnCount; column++) {
                    if (pieceLinks[row][column] != null) {
                        PieceView linked = this.cells[pieceLinks[row][column][0]][pieceLinks[row][column][1]];
                        this.cells[row][column].nextLinked = linked;
                        linked.isLinked = true;
                    }
                }
            }
        }
        setNbPiecesEnabled(PrefsHelper.isPieceCountShown(this));
        // Both fades start after 1.5 seconds and last 0.6 seconds. The second also makes the
        // tutorial info icon visible when it ends.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setStartOffset(1500L);
        alphaAnimation.setDuration(600L);
        AlphaAnimation alphaAnimation2 = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation2.setStartOffset(1500L);
        alphaAnimation2.setDuration(600L);
        alphaAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                MainActivity.this.tutoIconButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        this.goalLayout.startAnimation(alphaAnimation);
        if (this.tutoLevelFlag) {
            this.tutoIconButton.startAnimation(alphaAnimation2);
        }
        // Runs once, after the grid's first layout. Each cell becomes a square whose side is the
        // smaller of width / columns and height / rows: a 720x600 grid with 4 columns and 5 rows
        // gives min(180, 120) = 120.
        this.gridLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = MainActivity.this.gridLayout.getWidth();
                int height = MainActivity.this.gridLayout.getHeight();
                int columns = MainActivity.this.gridLayout.getColumnCount();
                int rows = MainActivity.this.gridLayout.getRowCount();
                int cellWidth = width / columns;
                int cellHeight = height / rows;
                for (int column = 0; column < columns; column++) {
                    for (int row = 0; row < rows; row++) {
                        GridLayout.LayoutParams cellParams = (GridLayout.LayoutParams) MainActivity.this.cells[row][column].getLayoutParams();
                        cellParams.width = Math.min(cellWidth, cellHeight);
                        cellParams.height = Math.min(cellWidth, cellHeight);
                        MainActivity.this.cells[row][column].setLayoutParams(cellParams);
                        // Each overlay cell is given the same params object as its piece, so the
                        // two grids line up cell for cell.
                        MainActivity.this.numberViews[row][column].setLayoutParams(cellParams);
                    }
                }
                // Removed here so later layouts do not resize the cells again.
                MainActivity.this.gridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                RelativeLayout.LayoutParams centredParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                centredParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                // After the next layout, a banner fragment is removed if the score panel overlaps
                // the first goal circle. This happens only while resumed and not finishing, so the
                // transaction never runs after the state is saved. The listener removes itself
                // after one call.
                if (MainActivity.this.bannerFragment != null) {
                    MainActivity.this.gridLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                                int oldBottom) {
                            if (PrefsHelper.viewsOverlap(MainActivity.this.scoreLayout, MainActivity.this.goalLayout.getChildAt(0))
                                    && MainActivity.this.getSupportFragmentManager().findFragmentByTag("bannerFragment") != null) {
                                if (MainActivity.this.resumed && !MainActivity.this.isFinishing()) {
                                    MainActivity.this.getSupportFragmentManager().beginTransaction()
                                            .remove(MainActivity.this.getSupportFragmentManager().findFragmentByTag("bannerFragment")).commit();
                                }
                            }
                            MainActivity.this.gridLayout.removeOnLayoutChangeListener(this);
                        }
                    });
                }
                // Once sized, both grids switch to wrap content, centred in their parent.
                MainActivity.this.gridLayout.setLayoutParams(centredParams);
                MainActivity.this.gridLayoutNumbers.setLayoutParams(centredParams);
            }
        });
        this.gridLayout.setShapesByGroup(this.shapeGrid);
        prepareBoard();
        handleTutorialStep();
        // The tutorial's explanation panel reads "goal" or "goals" by count and lists the goals
        // with their reached flags.
        if ("tuto".equals(this.pack)) {
            TextView textView = (TextView) findViewById(R.id.instructionPrincipal);
            ListView listView = (ListView) findViewById(R.id.tutoExplicationsItems);
            int[] goalArray = this.goalCounts;
            if (goalArray.length > 1) {
                textView.setText(getString(R.string.instructionPrincipalPluriel, Integer.valueOf(goalArray.length)));
            } else {
                textView.setText(R.string.instructionPrincipal);
            }
            listView.setAdapter(this.goalAdapter = new GoalAdapter(this, this.goalCounts, this.goalReached, false));
        }
        // In a test scenario the solution plays on its own.
        if (this.autoScenario) {
            showSolution();
        }
    }

    /**
     * Builds the fixed intro board on tutorial level 1. It uses its own colour scheme, pieces
     * without separation in FINAL_ANIMATION colour, and evolution mode on. No toggle or rotation
     * listener is attached, so taps on these pieces never reach onToggled.
     */
    private void setupTutorialBoard(int[][][] pattern) {
        // Plays the neura-style sound now and the normal-style sound 3.5 seconds later.
        SoundManager.getInstance().play("to_neura_style");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SoundManager.getInstance().play("to_normal_style");
            }
        }, 3500L);
        this.totalPieces = 0;
        this.rowCount = pattern.length;
        this.columnCount = pattern[0].length;
        this.gridLayout.removeAllViews();
        this.gridLayout.setColumnCount(this.columnCount);
        this.gridLayout.setRowCount(this.rowCount);
        this.gridLayoutNumbers.removeAllViews();
        this.gridLayoutNumbers.setColumnCount(this.columnCount);
        this.gridLayoutNumbers.setRowCount(this.rowCount);
        ViewGroup.LayoutParams layoutParams = this.gridLayout.getLayoutParams();
        int width = getResources().getDisplayMetrics().widthPixels / (this.currentLevelInfo.maxGridSize + 1) * this.columnCount;
        layoutParams.height = getResources().getDisplayMetrics().heightPixels / (this.currentLevelInfo.maxGridSize + 1) * this.rowCount;
        layoutParams.width = width;
        this.gridLayoutNumbers.setLayoutParams(layoutParams);
        this.cells = (PieceView[][]) Array.newInstance(PieceView.class, this.rowCount, this.columnCount);
        this.numberViews = (HintArrowView[][]) Array.newInstance(HintArrowView.class, this.rowCount, this.columnCount);
        ColorScheme colorScheme = new ColorScheme(2, this.currentLevelInfo.name, getApplicationContext());
        for (int row = 0; row < this.rowCount; row++) {
            for (int column = 0; column < this.columnCount; column++) {
                int[][][] applied = this.appliedMatrix;
                int appliedSecond;
                int appliedFirst;
                if (applied != null) {
                    appliedFirst = applied[row][column][0];
                    appliedSecond = applied[row][column][1];
                } else {
                    appliedFirst = 0;
                    appliedSecond = 0;
                }
                HintArrowView hintArrowView = new HintArrowView(this, row, column, pattern[row][column][0], pattern[row][column][1], colorScheme, this.tutoModeFlag);
                hintArrowView.setClickable(false);
                PieceView pieceView = new PieceView(this, hintArrowView, row, column, pattern[row][column][0], pattern[row][column][1], appliedFirst, appliedSecond, colorScheme, false);
                pieceView.setSeparation(false);
                pieceView.colorType = ColorScheme.ColorRole.FINAL_ANIMATION;
                if (pieceView.type != 0) {
                    this.totalPieces++;
                }
                pieceView.setEvolutionMode(true);
                this.cells[row][column] = pieceView;
                this.numberViews[row][column] = hintArrowView;
                this.gridLayout.addView(pieceView);
                this.gridLayoutNumbers.addView(hintArrowView);
            }
        }
        this.gridLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = MainActivity.this.gridLayout.getWidth();
                int height = MainActivity.this.gridLayout.getHeight();
                int columns = MainActivity.this.gridLayout.getColumnCount();
                int rows = MainActivity.this.gridLayout.getRowCount();
                int cellWidth = width / columns;
                int cellHeight = height / rows;
                for (int column = 0; column < columns; column++) {
                    for (int row = 0; row < rows; row++) {
                        GridLayout.LayoutParams cellParams = (GridLayout.LayoutParams) MainActivity.this.cells[row][column].getLayoutParams();
                        cellParams.width = Math.min(cellWidth, cellHeight);
                        cellParams.height = Math.min(cellWidth, cellHeight);
                        MainActivity.this.cells[row][column].setLayoutParams(cellParams);
                        MainActivity.this.numberViews[row][column].setLayoutParams(cellParams);
                    }
                }
                MainActivity.this.gridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                RelativeLayout.LayoutParams centredParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                centredParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                MainActivity.this.gridLayout.setLayoutParams(centredParams);
                MainActivity.this.gridLayoutNumbers.setLayoutParams(centredParams);
            }
        });
        this.gridLayout.setShapesByGroup(this.shapeGrid);
        this.gridLayout.setShapes(this.cells);
    }

    /**
     * Resets solved state and button availability for a new attempt. The tutorial disables replay,
     * and on tutorial level 1 also disables hint and solution. Each icon follows its flag, and
     * input, attempt count and continue flags are cleared.
     */
    private void resetLevelState() {
        this.levelSolved = false;
        this.ignoredMoves = 0;
        Boolean enabled = Boolean.TRUE;
        this.solutionEnabled = enabled;
        this.replayEnabled = enabled;
        if (this.currentGame == null) {
            this.hintEnabled = enabled;
        } else {
            this.hintEnabled = enabled;
        }
        if (this.pack.equals("tuto")) {
            Boolean disabled = Boolean.FALSE;
            this.replayEnabled = disabled;
            if (this.realLevel == 1) {
                this.hintEnabled = disabled;
                this.solutionEnabled = disabled;
            }
        }
        this.nextButton.clearAnimation();
        this.replayButton.clearAnimation();
        if (this.replayEnabled) {
            this.replayButton.setImageResource(R.drawable.ic_rejouer);
        } else {
            this.replayButton.setImageResource(R.drawable.ic_rejouer_inactif);
        }
        if (this.hintEnabled) {
            this.hintButton.setImageResource(R.drawable.ic_hint);
        } else {
            this.hintButton.setImageResource(R.drawable.ic_hint_inactif);
        }
        if (this.solutionEnabled) {
            this.solutionButton.setImageResource(R.drawable.ic_solution);
        } else {
            this.solutionButton.setImageResource(R.drawable.ic_solution_inactif);
        }
        this.coinImageView.setBackgroundResource(R.drawable.ic_coin_main);
        this.replayButton.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.VISIBLE);
        this.nextButton.setVisibility(View.INVISIBLE);
        this.solutionButton.setVisibility(View.VISIBLE);
        this.hintButton.setVisibility(View.VISIBLE);
        this.messageText.setText("");
        this.inputEnabled = true;
        this.attemptCount = 0;
        this.canContinue = false;
        this.animateMovesLeft = false;
    }

    /**
     * Writes NB_MOVES_GENIUS only when the new total is larger than the stored one, and keeps the
     * updated user returned by the DAO.
     */
    protected void saveMovesGenius(int moves) {
        if (moves > this.user.getNbMovesGenius()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("NB_MOVES_GENIUS", Integer.valueOf(moves));
            this.user = this.userDao.updateUser(this.user.getId(), contentValues, false);
        }
    }

    /**
     * Same as saveMovesGenius for the relax column.
     */
    protected void saveMovesRelax(int moves) {
        if (moves > this.user.getNbMovesRelax()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("NB_MOVES_RELAX", Integer.valueOf(moves));
            this.user = this.userDao.updateUser(this.user.getId(), contentValues, false);
        }
    }

    /**
     * Writes score and move total together, and only when the new genius score is higher than the
     * stored one.
     */
    protected void saveScoreGenius(int score, int moves) {
        if (score > this.user.getScoreGenius()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("SCORE_GENIUS", Integer.valueOf(score));
            contentValues.put("NB_MOVES_GENIUS", Integer.valueOf(moves));
            this.user = this.userDao.updateUser(this.user.getId(), contentValues, false);
        }
    }

    /**
     * Same as saveScoreGenius for the relax columns.
     */
    protected void saveScoreRelax(int score, int moves) {
        if (score > this.user.getScoreRelax()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("SCORE_RELAX", Integer.valueOf(score));
            contentValues.put("NB_MOVES_RELAX", Integer.valueOf(moves));
            this.user = this.userDao.updateUser(this.user.getId(), contentValues, false);
        }
    }

    /**
     * Restarts this activity on the requested level and finishes the current one. A tutorial
     * request becomes g1 level 1 in genius mode, and a level of -1 becomes 1.
     */
    public void launchRequestedLevel() {
        Intent intent = new Intent(this, MainActivity.class);
        if (this.requestedPack.equals("tuto")) {
            this.requestedPack = "g1";
            this.requestedMode = "genius";
            this.requestedLevel = 1;
        }
        if (this.requestedLevel == -1) {
            this.requestedLevel = 1;
        }
        intent.putExtra("mode", this.requestedMode);
        intent.putExtra("pack", this.requestedPack);
        intent.putExtra("realLevel", this.requestedLevel);
        startActivity(intent);
        finish();
    }

    /**
     * Marks the tutorial done on the user row.
     */
    protected void completeTutorial() {
        analytics.logEvent("tutorial_complete", null);
        ContentValues contentValues = new ContentValues();
        contentValues.put("TUTO_DONE", Boolean.TRUE);
        this.userDao.updateUser(this.user.getId(), contentValues, false);
    }

    /**
     * Ends a level, going to the next one when next is true and replaying otherwise. An ad plays
     * first only outside the tutorial, for players without the pro version, when the accumulated
     * trigger count has reached the remote minimum, and when no proposal was queued for this level
     * (adShown). Showing the ad resets the trigger count.
     */
    public void onLevelEnd(boolean next) {
        this.advanceLevel = next;
        double triggerCount = PrefsHelper.getAdTriggerCount(this);
        if (!this.pack.equals("tuto") && triggerCount >= this.remoteConfig.getDouble("COUNT_FOR_AD_TRIGGER_MIN") && !this.user.getPro_version() && !this.adShown) {
            showAdOrNext();
            PrefsHelper.resetAdTriggerCount(this);
        } else {
            goToNextLevel();
        }
    }

    /**
     * Writes the user row with no columns changed. onCreate calls it after its daily-date check
     * and before startLevel.
     */
    protected void updateUserRecord() {
        ContentValues contentValues = new ContentValues();
        this.userDao.updateUser(this.user.getId(), contentValues, false);
    }

    /**
     * Runs the tutorial level 1 intro once. It needs normal mode, the tutorial pack, level 1, a
     * pending intro and exactly three groups on the board. It is called after each counted move
     * and from handlePostLevelActions, so the condition also decides when the intro begins.
     */
    public void playTutorialIntro() {
        if (this.mode.equals("normal") && this.pack.equals("tuto") && this.realLevel == 1 && this.tutoIntroPending && this.groupEntries.size() == 3) {
            // Piece [1][2] stops taking input during the intro.
            this.cells[1][2].interactive = false;
            final Animation blinkAnimation = new AlphaAnimation(1.0f, 0.0f);
            blinkAnimation.setDuration(600L);
            blinkAnimation.setInterpolator(new LinearInterpolator());
            // The short blink repeats 8 times (6 in the alternative presentation) and the long one
            // 20 times (10). All are 600 ms fades in reverse mode.
            if (this.tutoModeFlag) {
                blinkAnimation.setRepeatCount(6);
            } else {
                blinkAnimation.setRepeatCount(8);
            }
            blinkAnimation.setRepeatMode(Animation.REVERSE);
            Animation longBlinkAnimation = new AlphaAnimation(1.0f, 0.0f);
            longBlinkAnimation.setDuration(600L);
            longBlinkAnimation.setInterpolator(new LinearInterpolator());
            if (this.tutoModeFlag) {
                longBlinkAnimation.setRepeatCount(10);
            } else {
                longBlinkAnimation.setRepeatCount(20);
            }
            longBlinkAnimation.setRepeatMode(Animation.REVERSE);
            blinkAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (MainActivity.this.tutoModeFlag) {
                        MainActivity.this.messageText.setText(R.string.tutoGoal2Tuto);
                    } else {
                        MainActivity.this.showTutorialExplanation(true);
                        MainActivity.this.messageText.setText("");
                    }
                    Handler handler = new Handler();
                    Runnable showNextStep = new Runnable() {
                        @Override
                        public void run() {
                            if (MainActivity.this.tutoModeFlag) {
                                MainActivity.this.goalLayout.getChildAt(0).clearAnimation();
                                MainActivity.this.goalLayout.getChildAt(1).clearAnimation();
                                PieceView[][] pieces = MainActivity.this.cells;
                                pieces[1][0].unitScale = 2;
                                pieces[1][0].board.showArrows = true;
                                pieces[1][0].highlighted = false;
                                pieces[1][0].board.emphasized = false;
                                pieces[1][0].board.startShake();
                                MainActivity.this.cells[1][0].refreshState();
                                MainActivity.this.cells[1][0].invalidate();
                            } else {
                                MainActivity.this.goalLayout.getChildAt(0).clearAnimation();
                                PieceView[][] pieces = MainActivity.this.cells;
                                pieces[1][1].unitScale = 2;
                                pieces[1][1].showRotationHint = true;
                                pieces[1][1].highlighted = false;
                                pieces[1][1].board.emphasized = false;
                                pieces[1][1].refreshState();
                                MainActivity.this.cells[1][1].invalidate();
                            }
                        }
                    };
                    // The next step waits 2000 + 500 = 2500 ms after the blink ends, or 5000 + 500
                    // = 5500 ms in the alternative presentation.
                    int delay = 2000;
                    if (MainActivity.this.tutoModeFlag) {
                        delay = 5000;
                    }
                    delay += 500;
                    handler.postDelayed(showNextStep, delay);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            // One second after the intro starts: sets the goal text, marks the intro done,
            // highlights piece [1][1] and starts the blink whose end listener above leads to the
            // next step.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.messageText.setText(R.string.tutoGoal);
                    MainActivity.this.tutoIntroPending = false;
                    MainActivity.this.cells[1][1].showHintMark();
                    if (MainActivity.this.tutoModeFlag) {
                        PieceView[][] pieces = MainActivity.this.cells;
                        pieces[1][1].unitScale = 3;
                        pieces[1][1].board.showArrows = false;
                        pieces[1][1].highlighted = true;
                        pieces[1][1].board.emphasized = true;
                        pieces[1][1].board.shaking = false;
                        pieces[1][1].board.cancelHint();
                        MainActivity.this.cells[1][1].invalidate();
                        MainActivity.this.cells[0][1].board.startAnimation(blinkAnimation);
                    } else {
                        PieceView[][] pieces = MainActivity.this.cells;
                        pieces[1][1].unitScale = 3;
                        pieces[1][1].showRotationHint = false;
                        pieces[1][1].highlighted = true;
                        pieces[1][1].board.emphasized = true;
                        pieces[1][1].invalidate();
                        MainActivity.this.goalLayout.getChildAt(1).startAnimation(blinkAnimation);
                        MainActivity.this.cells[0][2].board.startAnimation(blinkAnimation);
                    }
                }
            }, 1000L);
        }
        // Once continuing is allowed on tutorial level 2, the message shows the level 1 completion
        // text.
        if (this.pack.equals("tuto") && this.canContinue && this.realLevel == 2) {
            this.messageText.setText(R.string.tutoLevel1Done);
        }
    }

    /**
     * Called as the progress animation starts. It plays the section sound when the last sublevel
     * is reached and the pack end has not been reached, and it makes the next level fade its moves
     * counter in.
     */
    public void onProgressAnimationStart() {
        if (this.currentSublevel == this.sublevelCount && !this.sectionComplete) {
            SoundManager.getInstance().play("section_complete");
        }
        this.animateMovesLeft = true;
    }

    /**
     * Lists the current goals in a dialog without reached flags, with the same singular or plural
     * heading as the tutorial panel.
     */
    public void showTutorialInfoDialog() {
        analytics.logEvent("tutorial_info", null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogInfo);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_tuto, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        TextView okButton = (TextView) dialogView.findViewById(R.id.buttonOk);
        TextView instructionText = (TextView) dialogView.findViewById(R.id.instructionPrincipal);
        ListView listView = (ListView) dialogView.findViewById(R.id.tutoExplicationsItems);
        if (this.goalCounts.length > 1) {
            instructionText.setText(getString(R.string.instructionPrincipalPluriel, Integer.valueOf(this.goalCounts.length)));
        } else {
            instructionText.setText(R.string.instructionPrincipal);
        }
        listView.setAdapter(new GoalAdapter(this, this.goalCounts, null, true));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Confirming stores the skip in prefs, so initFromIntent stops forcing the tutorial, and then
     * relaunches. launchRequestedLevel turns a tutorial request into g1 level 1.
     */
    public void showSkipTutorialDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogInfo);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_skiptuto, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        TextView okButton = (TextView) dialogView.findViewById(R.id.buttonOk);
        TextView cancelButton = (TextView) dialogView.findViewById(R.id.buttonCancel);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analytics.logEvent("tutorial_skip", null);
                PrefsHelper.setTutorialSkipped(MainActivity.this.getApplication(), true);
                dialog.dismiss();
                MainActivity.this.launchRequestedLevel();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Runs on each won level in genius or relax mode. It adds the mode's ad weight to the trigger
     * count and counts the game toward the rating and pro-offer trackers. It then queues at most
     * one follow-up: a score dialog at a section end below the pack limit, an in-app review at the
     * pack limit, a rating proposal, or a pro offer. Every follow-up sets adShown, so onLevelEnd
     * skips the interstitial.
     */
    public void scheduleProposals() {
        if (!this.mode.equals("normal")) {
            if (this.mode.equals("genius")) {
                PrefsHelper.addAdTriggerCount(this, (float) this.remoteConfig.getDouble("ADS_GENIUS_COEFF"));
                PrefsHelper.incrementGeniusGames(this);
                if (PrefsHelper.isRatingTracking(this)) {
                    PrefsHelper.incrementRatingGeniusGames(this);
                }
                if (PrefsHelper.isProOfferTracking(this)) {
                    PrefsHelper.incrementProOfferGeniusGames(this);
                }
            } else if (this.mode.equals("relax")) {
                PrefsHelper.addAdTriggerCount(this, (float) this.remoteConfig.getDouble("ADS_RELAX_COEFF"));
                PrefsHelper.incrementRelaxGames(this);
                if (PrefsHelper.isRatingTracking(this)) {
                    PrefsHelper.incrementRatingRelaxGames(this);
                }
                if (PrefsHelper.isProOfferTracking(this)) {
                    PrefsHelper.incrementProOfferRelaxGames(this);
                }
            }
            // At the pack limit the review is queued only outside the tutorial and before any
            // rating. When the remote config uses the anti-trigger, the player must also not be
            // anti-triggered; otherwise that check is skipped.
            if (this.currentSublevel == this.sublevelCount && this.realLevel != this.currentLevelInfo.limit) {
                PrefsHelper.setScoreDialogPending(this, true);
                this.adShown = true;
            } else if (this.realLevel == this.currentLevelInfo.limit && !"tuto".equals(this.pack) && !PrefsHelper.isRatingDone(this)
                    && (this.remoteConfig.getBoolean("EVA_INAPP_USE_ANTITRIGGER") && !PrefsHelper.isRatingAntiTriggered(this) || !this.remoteConfig.getBoolean("EVA_INAPP_USE_ANTITRIGGER"))) {
                PrefsHelper.setInAppReviewPending(this, true);
                this.adShown = true;
            } else {
                // Rating proposals stop within the last N levels of a pack, where N is
                // getEvaInhibitDelay: a limit of 100 and N of 10 allow levels below 90 only.
                if (this.realLevel < this.currentLevelInfo.limit - getEvaInhibitDelay()) {
                    int sublevel = this.currentSublevel;
                    // Also requires a mid-section sublevel, enough visits, no earlier decline and
                    // proposals below the remote maximum. The weighted game count must reach the
                    // remote minimum: genius coefficient 1.0 with 4 games plus relax coefficient
                    // 0.5 with 6 games gives 7.
                    if (sublevel != this.sublevelCount && sublevel != 1 && !PrefsHelper.isRatingDone(this) && PrefsHelper.getVisitCount(this) >= this.remoteConfig.getLong("EVA_NB_VISITE_MIN") && !PrefsHelper.isRatingDeclined(this)
                            && this.remoteConfig.getDouble("EVA_GENIUS_COEFF") * PrefsHelper.getRatingGeniusGames(this) + this.remoteConfig.getDouble("EVA_RELAX_COEFF") * PrefsHelper.getRatingRelaxGames(this)
                            >= this.remoteConfig.getDouble("EVA_NB_GAMES_MIN") && PrefsHelper.getRatingProposalCount(this) < this.remoteConfig.getLong("EVA_NB_PROPOSITION_MAX")) {
                        PrefsHelper.setRatingProposalPending(this, true);
                        this.adShown = true;
                        // A queued rating proposal skips the pro-offer check.
                        return;
                    }
                }
                // The pro offer uses the same weighted-count rule with its own remote keys. It
                // applies only to players without the pro version, and not on the last sublevel of
                // a section.
                if (!this.user.getPro_version() && this.currentSublevel != this.sublevelCount && !PrefsHelper.isProOfferDone(this) && this.remoteConfig.getDouble("GETPRO_GENIUS_COEFF") * PrefsHelper.getProOfferGeniusGames(this)
                        + this.remoteConfig.getDouble("GETPRO_RELAX_COEFF") * PrefsHelper.getProOfferRelaxGames(this) >= this.remoteConfig.getDouble("GETPRO_NB_GAMES_MIN")
                        && PrefsHelper.getProOfferCount(this) < this.remoteConfig.getLong("GETPRO_NB_PROPOSITION_MAX")) {
                    PrefsHelper.setProOfferPending(this, true);
                    this.adShown = true;
                }
            }
        }
    }

    /**
     * Puts the board back to the opening pattern and move allowance. Groups and goals are
     * recomputed in that order before the button state is reset.
     */
    public void resetBoardForReplay() {
        this.inputEnabled = true;
        this.currentPattern = PatternUtils.copyPattern(this.initialPattern);
        computeGroups();
        refreshGoals(null, false);
        resetLevelState();
        this.movesLeft = this.startMoves;
        this.movesMade = 0;
        updateMovesLeft();
    }

    /**
     * Picks what to do once the level has ended. advanceLevel starts the next level, capped at the
     * pack limit, so at the limit the last level plays again. Otherwise it replays: after a game
     * over it restores the normal background; after a won mid-pack level it also clears the win
     * animation and refreshes progress and colours; any other case simply replays.
     */
    public void goToNextLevel() {
        this.movedThisLevel = false;
        this.inputLocked = false;
        LinearLayout linearLayout = this.goalLayout;
        if (linearLayout != null) {
            linearLayout.clearAnimation();
        }
        if (this.advanceLevel) {
            this.realLevel = Math.min(this.realLevel + 1, this.currentLevelInfo.limit);
            startLevel();
            this.canContinue = false;
        } else if (this.gameOver) {
            resetBoardAnimation();
            this.rootLayout.setBackground(this.backgroundLayer);
            resetBoardForReplay();
            this.gameOver = false;
        } else if (this.sectionDone) {
            this.gridLayout.clearWinAnimation();
            clearBusyState();
            updateProgress();
            applyLevelColors();
            resetBoardAnimation();
            if (this.currentLevelInfo.name.equals("genius")) {
                this.nbMovesLeftText.setVisibility(View.VISIBLE);
            }
            resetBoardForReplay();
            this.sectionDone = false;
            this.gameOver = false;
        } else {
            resetBoardAnimation();
            resetBoardForReplay();
        }
    }

    /**
     * Adds coins, saves them, pushes the coins field to the sign-in save, animates the counter and
     * logs the gain.
     */
    public void rewardCoins(Bundle bundle, String itemName, int amount) {
        User currentUser = this.user;
        currentUser.setCoins(currentUser.getCoins() + amount);
        saveCoinsAndSync();
        this.signInFragment.pushSaveField("coins");
        // The label shows the amount gained first; coinAnimation's end listener then shows the
        // full balance.
        setCoinsText(amount);
        this.coinLayout.startAnimation(this.coinAnimation);
        bundle.putString("item_name", itemName);
        bundle.putInt("value", amount);
        analytics.logEvent("earn_virtual_currency", bundle);
        Bundle bundle2 = new Bundle();
        bundle2.putString("diamants", String.valueOf(this.user.getCoins()));
        analytics.setUserProperties(bundle2);
    }

    /**
     * Empties both grids and the goal bar before the next level. On the tutorial it also hides the
     * explanation panel.
     */
    public void clearBoardViews() {
        this.gridLayout.removeAllViews();
        this.gridLayoutNumbers.removeAllViews();
        this.goalLayout.removeAllViews();
        this.seeProfileButton.setVisibility(View.GONE);
        this.shareButton.setVisibility(View.GONE);
        if ("tuto".equals(this.pack)) {
            showTutorialExplanation(false);
        }
    }

    /**
     * Adds moreMovesGranted moves and records the purchase in NB_MORE_MOVES, which later cancels the
     * level's bonus.
     */
    public void addMoreMoves() {
        this.movesLeft += this.moreMovesGranted;
        SoundManager.getInstance().play("moremoves_refill");
        updateMovesLeft();
        // Clears the lock and the pending game over that showMoreMovesOffer set, then redraws
        // pieces and clears their busy state.
        this.inputLocked = false;
        this.gameOverPending = false;
        refreshPieces();
        resetBusyPieces();
        ContentValues contentValues = new ContentValues();
        contentValues.put("NB_MORE_MOVES", Integer.valueOf(this.currentGame.getNb_more_moves() + 1));
        this.currentGame = this.gameDao.updateGame(this.currentGame.getId(), contentValues);
    }

    /**
     * Shows the end-of-level score state, after 3.2 seconds or at once. When the level improved it
     * restores the normal score panel style; the section label is left alone on the last sublevel,
     * where the countdown has already set it to 0. Next comes the end-pack animation (pack end) or
     * an enabled replay button, then the post-level actions and the level-done state.
     */
    public void showEndLevelScore(boolean withDelay) {
        int delay = withDelay ? 3200 : 0;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.this.levelImproved) {
                    MainActivity.this.scoreLayout.setBackgroundResource(R.drawable.fond_score);
                    MainActivity.this.scoreText.setTextColor(MainActivity.this.getResources().getColor(R.color.colorScore));
                    MainActivity.this.scoreModeText.setTextColor(MainActivity.this.getResources().getColor(R.color.colorScore));
                    if (MainActivity.this.currentSublevel != MainActivity.this.sublevelCount) {
                        MainActivity.this.scoreText.setText(MainActivity.this.getString(R.string.score,
                                NumberFormat.getInstance().format(MainActivity.this.sectionScoreAfter)));
                    }
                }
                if (MainActivity.this.sectionComplete) {
                    MainActivity.this.gridLayout.playEndPackAnimation();
                    MainActivity.this.disableHintAndSolution(true);
                } else {
                    MainActivity.this.enableReplayButton();
                }
                MainActivity.this.handlePostLevelActions();
                MainActivity.this.showLevelDoneState();
            }
        }, delay);
    }

    /**
     * Turns hint, solution and replay back on, along with their icons.
     */
    public void enableHintAndSolution() {
        Boolean enabled = this.hintEnabled = Boolean.TRUE;
        this.hintButton.setImageResource(R.drawable.ic_hint);
        this.solutionEnabled = enabled;
        this.solutionButton.setImageResource(R.drawable.ic_solution);
        enableReplayButton();
    }

    /**
     * Turns off hint and solution, and replay as well when withReplay is true.
     */
    public void disableHintAndSolution(boolean withReplay) {
        Boolean disabled = Boolean.FALSE;
        this.hintEnabled = disabled;
        this.hintButton.setImageResource(R.drawable.ic_hint_inactif);
        this.solutionEnabled = disabled;
        this.solutionButton.setImageResource(R.drawable.ic_solution_inactif);
        if (withReplay) {
            this.replayEnabled = disabled;
            this.replayButton.setImageResource(R.drawable.ic_rejouer_inactif);
        }
    }

    /**
     * Shows a loaded interstitial, or the local interstitial screen under request code 4.
     */
    public void showInterstitialOrNext() {
        if (this.adsFragment.isInterstitialLoaded()) {
            this.adsFragment.interstitialAd.show(this);
        } else {
            // The local interstitial returns "interstitial_local", which moves on.
            startActivityForResult(new Intent(this, InterstitialActivity.class), 4);
        }
    }

    /**
     * Animates the progress bar over 2 seconds from the previous sublevel to the current one, or
     * to 100 on the last sublevel: with 4 sublevels, sublevel 2 runs from 100 / 4 * 1 = 25 to 2 *
     * 100 / 4 = 50. When it ends it calls showEndLevelScore with the same delay choice.
     */
    public void animateProgressEnd(final boolean withDelay) {
        onProgressAnimationStart();
        Animation progressAnimation;
        if (this.sublevelCount == this.currentSublevel) {
            progressAnimation = new ProgressAnimation(this.progressBar, 100 / this.sublevelCount * (this.currentSublevel - 1), 100.0f);
        } else {
            progressAnimation = new ProgressAnimation(this.progressBar, 100 / this.sublevelCount * (this.currentSublevel - 1), this.currentSublevel * 100 / this.sublevelCount);
        }
        progressAnimation.setDuration(2000L);
        progressAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                MainActivity.this.showEndLevelScore(withDelay);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        this.progressBar.startAnimation(progressAnimation);
    }

    /**
     * Reports the rewarded-ad state for a dialog. 1 means loaded and hides the spinner. -1 means
     * the last load failed and a new load was started. 0 means a load is still running, and the
     * placement is recorded for it. -2 means no ad object exists, and the spinner is hidden.
     * Callers grey out the ad option on 0 and -2.
     */
    public int checkRewardedAd(ProgressBar bar, String rewardType) {
        AdFragment ads = this.adsFragment;
        RewardedAd rewardedAd = ads.rewardedAd;
        int status = 0;
        if (rewardedAd != null) {
            if (ads.isRewardedLoaded()) {
                bar.setVisibility(View.GONE);
                status = 1;
            } else {
                AdFragment ads2 = this.adsFragment;
                if (ads2.adLoadFailed) {
                    ads2.adLoadFailed = false;
                    ads2.loadRewardedAd(rewardType);
                    status = -1;
                } else {
                    ads2.adPlacement = rewardType;
                }
            }
        } else {
            bar.setVisibility(View.GONE);
            status = -2;
        }
        new StringBuilder().append("ad status ").append(status);
        return status;
    }

    /**
     * Same progress arithmetic as animateProgressEnd, on the tutorial bar and without callbacks.
     */
    public void startTutoProgressAnimation() {
        Animation progressAnimation;
        if (this.sublevelCount == this.currentSublevel) {
            progressAnimation = new ProgressAnimation(this.progressBarTuto, 100 / this.sublevelCount * (this.currentSublevel - 1), 100.0f);
        } else {
            progressAnimation = new ProgressAnimation(this.progressBarTuto, 100 / this.sublevelCount * (this.currentSublevel - 1), this.currentSublevel * 100 / this.sublevelCount);
        }
        progressAnimation.setDuration(2000L);
        this.progressBarTuto.startAnimation(progressAnimation);
    }

    /**
     * Counts per-piece rotation ends. Once every counted piece has finished, a stored hint series
     * is replayed at no charge, or grid animations are reset when there is none.
     */
    @Override
    public void onRotationFinished(PieceView pieceView) {
        if (++this.rotationsFinished >= this.totalPieces) {
            this.rotationsFinished = 0;
            if (this.currentGame.getHintSeries() != null) {
                showHint(false);
            } else {
                this.gridLayout.resetAnimations();
            }
        }
    }

    /**
     * Shows the won state. It fades in sharing outside the tutorial and starts the pulse set,
     * which prepareBoard must already have built. It sets tutorial messages for levels 1 and 2,
     * enables replay, and swaps the level number for the blinking next button.
     */
    public void showLevelDoneState() {
        if (!"tuto".equals(this.pack)) {
            this.shareButton.setVisibility(View.VISIBLE);
            this.shareButton.startAnimation(this.fadeInAnimation);
        }
        this.levelAnimatorSet.start();
        if (this.pack.equals("tuto") && this.canContinue) {
            int level = this.realLevel;
            if (level == 1) {
                it.sephiroth.android.library.tooltip.Tooltip.remove(this, 110);
                if (this.tutoModeFlag) {
                    this.messageText.setText(getString(R.string.tutoGoal2Tuto) + "\n\n"
                            + getString(R.string.tutoNextLevel));
                } else {
                    this.messageText.setText(R.string.tutoNextLevel);
                }
            } else if (level == 2) {
                this.messageText.setText(R.string.tutoGood);
            }
        }
        this.replayEnabled = Boolean.TRUE;
        this.levelText.setVisibility(View.INVISIBLE);
        this.nextButton.setVisibility(View.VISIBLE);
        this.nextButton.startAnimation(this.tutoBlinkAnimation);
    }

    /**
     * Sets snapping on or off for every piece and applies it at once; a win turns it on before the
     * group animation, and a replay turns it off.
     */
    public void setPiecesSnap(boolean snap) {
        for (int row = 0; row < this.rowCount; row++) {
            for (int column = 0; column < this.columnCount; column++) {
                this.cells[row][column].setEpsilonPourColler(snap);
                this.cells[row][column].applySnap();
            }
        }
    }

    /**
     * Clears the board before onLevelEnd(true), so the next level starts from empty grids.
     */
    public void onNextClicked(boolean z) {
        clearBoardViews();
        onLevelEnd(true);
    }

    /**
     * Rebuilds the goal bar and displayedGoals. For each distinct goal size, in order of first
     * appearance, found = min(groups of that size, goals of that size); found circles are placed
     * before missing ones. Goals [3,3,2] with groups [3,2,1,1] give circles 3 found, 3 missing, 2
     * found, goalReached [true, false, true] and displayedGoals [3,3,2].
     */
    public void buildGoalLayout(int[] goals, ArrayList flashedSizes) {
        this.displayedGoals = new ArrayList<>();
        // Stops each child's animation before the children are removed.
        for (int i = 0; i < this.goalLayout.getChildCount(); i++) {
            this.goalLayout.getChildAt(i).clearAnimation();
        }
        this.goalLayout.removeAllViews();
        List sizesCopy = new ArrayList<>();
        for (Integer size : (List<Integer>) this.groupSizes) {
            sizesCopy.add(Integer.valueOf(size.intValue()));
        }
        Map goalCountMap = new HashMap<>();
        List distinctGoals = new ArrayList<>();
        for (int goal : goals) {
            Integer count = (Integer) goalCountMap.get(goal);
            if (count != null) {
                goalCountMap.put(goal, count.intValue() + 1);
            } else {
                goalCountMap.put(goal, 1);
                distinctGoals.add(Integer.valueOf(goal));
            }
        }
        Map flashedCounts = new HashMap<>();
        for (Object size : flashedSizes) {
            Integer count = (Integer) flashedCounts.get(size);
            if (count != null) {
                flashedCounts.put((Integer) size, count.intValue() + 1);
                continue;
            }
            flashedCounts.put((Integer) size, 1);
        }
        Map groupCounts = new HashMap<>();
        for (Object size : this.groupSizes) {
            Integer count = (Integer) groupCounts.get(size);
            if (count != null) {
                groupCounts.put((Integer) size, count.intValue() + 1);
                continue;
            }
            groupCounts.put((Integer) size, 1);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(5, 10, 5, 10);
        int index = 0;
        for (Integer goal : (List<Integer>) distinctGoals) {
            final int value = goal;
            int total = (Integer) goalCountMap.get(value);
            int found;
            if (groupCounts.containsKey(value)) {
                found = Math.min(((Integer) groupCounts.get(Integer.valueOf(value))).intValue(), total);
            } else {
                found = 0;
            }
            List foundViews = new ArrayList<>();
            List missingViews = new ArrayList<>();
            for (int i = 1; i <= found; i++) {
                this.displayedGoals.add(Integer.valueOf(value));
                final TextView goalView = createGoalTextView(layoutParams, value);
                if (this.inputEnabled) {
                    // A found circle whose size was just completed starts on the flash background
                    // and switches to the found background after 400 ms, or 1000 ms in the
                    // alternative presentation. Each such circle uses up one count for its size.
                    if (flashedCounts.containsKey(value)) {
                        int remaining = (Integer) flashedCounts.get(value);
                        setGoalTextColor(value, goalView);
                        goalView.setBackground(this.drawableGoalFlash);
                        Handler handler = new Handler();
                        Runnable restoreGoal = new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.this.setGoalTextColor(value, goalView);
                                goalView.setBackground(MainActivity.this.drawableGoalFound);
                            }
                        };
                        int delay;
                        if (this.tutoModeFlag) {
                            delay = 1000;
                        } else {
                            delay = 400;
                        }
                        handler.postDelayed(restoreGoal, delay);
                        if (remaining == 1) {
                            flashedCounts.remove(Integer.valueOf(value));
                        } else {
                            Integer key = value;
                            remaining--;
                            flashedCounts.put(key, remaining);
                        }
                    } else if ("tuto".equals(this.pack) && this.realLevel == 1) {
                        goalView.setBackgroundResource(R.drawable.circle_goal);
                    } else {
                        setGoalTextColor(value, goalView);
                        goalView.setBackground(this.drawableGoalFound);
                    }
                } else {
                    goalView.setBackgroundResource(R.drawable.circle_goal);
                }
                foundViews.add(goalView);
            }
            for (; found < total; found++) {
                this.displayedGoals.add(Integer.valueOf(value));
                TextView missingView = createGoalTextView(layoutParams, value);
                missingView.setBackgroundResource(R.drawable.circle_goal);
                missingViews.add(missingView);
            }
            // Reversing moves the circles created first, the flashed ones, to the end of their
            // found run.
            Collections.reverse(foundViews);
            for (TextView textView : (List<TextView>) foundViews) {
                this.goalLayout.addView(textView);
                this.goalReached[index] = true;
                index++;
            }
            for (TextView textView : (List<TextView>) missingViews) {
                this.goalLayout.addView(textView);
                this.goalReached[index] = false;
                index++;
            }
        }
        // The grid gets the goal bar, and the level number is shown again.
        this.gridLayout.setGoalLayout(this.goalLayout);
        showLevelNumber();
    }

    /**
     * Handles every piece toggle. While input is locked the rotation is undone. Otherwise the grid
     * animation advances, the new rotation goes into currentPattern, and a counted move on a
     * rotatable piece outside game over updates counters, collects touched cells and recomputes
     * groups. The move then ends in the more-moves offer, a win, or a goal refresh. Any other
     * toggle only adds to ignoredMoves.
     */
    @Override
    public void onToggled(PieceView pieceView, boolean counted) {
        if (this.inputLocked) {
            this.gridLayout.cancelRotation();
            return;
        }
        resetBusyPieces();
        boolean flash = true;
        // Counts every unlocked toggle, counted or not, for the flash timers in refreshGoals.
        this.moveCount++;
        if (this.pack.equals("tuto") && this.realLevel == 1) {
            this.goalLayout.getChildAt(1).clearAnimation();
        }
        // A locked piece stops the board animations instead of playing the next step.
        if (pieceView.locked) {
            stopBoardAnimations();
        } else {
            this.gridLayout.playNextStep();
        }
        this.currentPattern[pieceView.getIdX()][pieceView.getIdY()][1] = pieceView.getRotationCount();
        if (counted && !this.gameOver) {
            // Non-rotatable pieces return before anything is counted, ignoredMoves included.
            if (RotationRules.nonRotatable[pieceView.type] == 1) {
                return;
            }
            this.attemptCount++;
            // Only forward turns add to movesMade and to NB_MOVES in the Game row. Backward turns
            // still add to attemptCount and still use up a limited move.
            if (pieceView.forwardTurn) {
                this.movedThisLevel = true;
                this.movesMade++;
                ContentValues contentValues = new ContentValues();
                contentValues.put("NB_MOVES", Integer.valueOf(this.currentGame.getNb_moves() + 1));
                this.currentGame = this.gameDao.updateGame(this.currentGame.getId(), contentValues);
            }
            // NB_TRY goes up once per attempt, because resetLevelState sets attemptCount back to
            // 0.
            if (this.attemptCount == 1) {
                ContentValues contentValues2 = new ContentValues();
                contentValues2.put("NB_TRY", Integer.valueOf(this.currentGame.getNb_try() + 1));
                this.currentGame = this.gameDao.updateGame(this.currentGame.getId(), contentValues2);
            }
            // In genius, hint and solution turn off after the first forward move.
            if ("genius".equals(this.currentLevelInfo.name) && this.attemptCount >= 1 && this.movesMade != 0) {
                disableHintButton();
                disableSolutionButton();
            }
            if (this.currentLevelInfo.limitedMoves) {
                this.movesLeft--;
                updateMovesLeft();
            }
            // On untimed levels, collects the toggled cell and the cells of its group connected to
            // it. These are the groups from before this move, since computeGroups runs afterwards.
            // A neighbour counts when the adjacency entry for its side is 1: index 0 for the cell
            // above, 1 right, 2 below and 3 left.
            ArrayList<Cell> touchedCells = new ArrayList<>();
            if (!this.currentLevelInfo.timed) {
                boolean found = false;
                for (Map.Entry<PatternGroup, ArrayList> entry : this.groupEntries) {
                    for (Iterator iterator = entry.getValue().iterator(); iterator.hasNext();) {
                        Cell cell = (Cell) iterator.next();
                        if (cell.row == pieceView.getIdX() && cell.col == pieceView.getIdY()) {
                            touchedCells.add(cell);
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        for (Iterator iterator2 = entry.getValue().iterator(); iterator2.hasNext();) {
                            Cell cell = (Cell) iterator2.next();
                            if (cell.type != 0) {
                                if (cell.row == pieceView.getIdX() && cell.col == pieceView.getIdY() - 1) {
                                    AdjacencyMatrix.getInstance();
                                    if (AdjacencyMatrix.adjacency[pieceView.getType()][pieceView.getBackRotationCount()][cell.type][cell.rotation][3] == 1) {
                                        touchedCells.add(cell);
                                    }
                                }
                                if (cell.row == pieceView.getIdX() - 1 && cell.col == pieceView.getIdY()) {
                                    AdjacencyMatrix.getInstance();
                                    if (AdjacencyMatrix.adjacency[pieceView.getType()][pieceView.getBackRotationCount()][cell.type][cell.rotation][0] == 1) {
                                        touchedCells.add(cell);
                                    }
                                }
                                if (cell.row == pieceView.getIdX() + 1 && cell.col == pieceView.getIdY()) {
                                    AdjacencyMatrix.getInstance();
                                    if (AdjacencyMatrix.adjacency[pieceView.getType()][pieceView.getBackRotationCount()][cell.type][cell.rotation][2] == 1) {
                                        touchedCells.add(cell);
                                    }
                                }
                                if (cell.row == pieceView.getIdX() && cell.col == pieceView.getIdY() + 1) {
                                    AdjacencyMatrix.getInstance();
                                    if (AdjacencyMatrix.adjacency[pieceView.getType()][pieceView.getBackRotationCount()][cell.type][cell.rotation][1] == 1) {
                                        touchedCells.add(cell);
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
            }
            // Groups now reflect the move; everything below reads the new groupSizes.
            computeGroups();
            if (this.mode.equals("normal") && this.pack.equals("tuto") && this.currentGame.getRealLevel() == 1 && pieceView.getIdX() == 1 && pieceView.getIdY() == 1) {
                PieceView[][] pieces = this.cells;
                pieces[1][2].unitScale = 2;
                pieces[1][2].invalidate();
            }
            // On a limited level with no moves left and the goals unmet, input locks behind the
            // more-moves offer.
            if (this.movesLeft <= 0 && !this.groupSizes.equals(this.displayedGoals) && this.currentLevelInfo.limitedMoves) {
                showMoreMovesOffer();
            } else {
                this.adShown = false;
                if (this.tutoModeFlag && this.realLevel == 1) {
                    PieceView[][] pieces = this.cells;
                    pieces[1][0].board.shaking = false;
                    pieces[1][0].board.cancelHint();
                }
                // A win needs the group sizes to equal displayedGoals exactly as lists, and
                // movesLeft must not be negative.
                if (this.groupSizes.equals(this.displayedGoals) && this.movesLeft >= 0) {
                    this.gameDao.resetHintSeries(this.currentGame.getId());
                    // Final refresh without flashes, so every goal shows as found.
                    refreshGoals(touchedCells, false);
                    it.sephiroth.android.library.tooltip.Tooltip.remove(this, 106);
                    scheduleProposals();
                    this.levelSolved = true;
                    this.replayEnabled = Boolean.FALSE;
                    this.sectionDone = true;
                    this.sectionComplete = false;
                    // At the pack limit the flow switches to the end-pack path. The end-pack bonus
                    // is queued only on the first finish, and not in normal mode.
                    if (this.realLevel == this.currentLevelInfo.limit) {
                        this.sectionComplete = true;
                        this.sectionDone = false;
                        if (!this.currentGame.getFinished() && !this.mode.equals("normal")) {
                            PrefsHelper.setEndPackBonusPending(this, true);
                        }
                    }
                    if (this.pack.equals("tuto") && this.sectionComplete) {
                        completeTutorial();
                    }
                    disableHintButton();
                    disableSolutionButton();
                    ContentValues contentValues3 = new ContentValues();
                    // Scoring runs only on a first finish that goes beyond the pack level stored
                    // in the local save; replays of won levels skip to the else branches.
                    if (!this.currentGame.getFinished() && this.currentGame.getRealLevel() > this.signInFragment.localSave.getLevelOfPack(this.pack)) {
                        this.user = this.userDao.getUser();
                        Bundle bundle = new Bundle();
                        bundle.putInt("level", this.currentGame.getRealLevel());
                        bundle.putString("character", this.pack);
                        analytics.logEvent("level_up", bundle);
                        Bundle bundle2 = new Bundle();
                        bundle2.putString(this.pack, String.valueOf(this.currentGame.getRealLevel()));
                        this.levelImproved = true;
                        int bonusMax;
                        int baseScore;
                        if (this.currentSublevel == this.sublevelCount) {
                            LevelConfig levelConfig = this.currentLevelInfo;
                            bonusMax = levelConfig.sectionEndBonus;
                            baseScore = levelConfig.sectionEndScore;
                        } else {
                            LevelConfig levelConfig = this.currentLevelInfo;
                            bonusMax = levelConfig.sublevelBonus;
                            baseScore = levelConfig.sublevelScore;
                        }
                        // Limited levels lose 2 per extra try: a third try costs 4. Unlimited
                        // levels lose one per counted move beyond the start allowance: 9 moves on
                        // a 6-move level cost 3, so a bonus of 20 becomes 17.
                        int penalty;
                        if (this.currentLevelInfo.limitedMoves) {
                            penalty = (this.currentGame.getNb_try() - 1) * 2;
                        } else {
                            penalty = this.attemptCount - this.startMoves;
                            if (penalty < 0) {
                                penalty = 0;
                            }
                        }
                        this.bonusStars = Math.max(0, bonusMax - penalty);
                        // A hint, a solution or bought moves each wipe out the bonus, leaving only
                        // the base score.
                        if (this.currentGame.getHintRequested() > 0 || this.currentGame.getSolutionRequested()) {
                            this.bonusStars = 0;
                        }
                        if (this.currentGame.getNb_more_moves() > 0) {
                            this.bonusStars = 0;
                        }
                        this.earnedScore = baseScore + this.bonusStars;
                        // Keeps the before and after values for the score count animations.
                        this.sectionScoreBefore = this.currentGame.getSectionScore();
                        if (this.mode.equals("genius")) {
                            this.modeScoreBefore = this.user.getScoreGenius();
                        } else {
                            this.modeScoreBefore = this.user.getScoreRelax();
                        }
                        this.sectionScoreAfter = this.earnedScore + this.currentGame.getSectionScore();
                        contentValues3.put("SCORE", Integer.valueOf(this.earnedScore));
                        contentValues3.put("SECTION_SCORE", Integer.valueOf(this.sectionScoreAfter));
                        // The first genius and relax packs keep their own move and level counters
                        // in prefs.
                        if ("g1".equals(this.currentLevelInfo.id)) {
                            PrefsHelper.addGeniusPackMoves(this, this.currentGame.getNb_moves());
                            PrefsHelper.incrementGeniusPackLevels(this);
                        } else if ("r1".equals(this.currentLevelInfo.id)) {
                            PrefsHelper.addRelaxPackMoves(this, this.currentGame.getNb_moves());
                            PrefsHelper.incrementRelaxPackLevels(this);
                        }
                        // At the end of a section, the section score is added to the mode score
                        // and synced to the local save and the leaderboard. An analytics property
                        // is set when the level id is in the tracked list. The grade is compared
                        // before and after, and a change queues the grade-up screen.
                        if (!this.currentLevelInfo.id.equals("tuto") && this.currentSublevel == this.sublevelCount) {
                            int totalBefore = this.user.getScoreRelax() + this.user.getScoreGenius();
                            if (this.currentLevelInfo.name.equals("genius")) {
                                int nbMovesGenius = this.user.getNbMovesGenius() + this.currentGame.getNb_moves();
                                saveScoreGenius(this.sectionScoreAfter + this.user.getScoreGenius(), nbMovesGenius);
                                this.signInFragment.localSave.setScore_genius(this.user.getScoreGenius());
                                this.signInFragment.localSave.setNb_moves_genius(this.user.getNbMovesGenius());
                                this.signInFragment.submitGeniusScore(this.user.getScoreGenius());
                                if (!generatedLevelsMode) {
                                    int indexOf = Arrays.asList(AnalyticsHelper.geniusLevelIds).indexOf(String.valueOf(this.currentLevel.getId()));
                                    if (indexOf >= 0) {
                                        bundle2.putString("nb_moves_genius" + AnalyticsHelper.geniusSuffixes[indexOf],
                                                String.valueOf(PrefsHelper.getGeniusPackMoves(this)));
                                    }
                                }
                            } else if (this.currentLevelInfo.name.equals("relax")) {
                                int nbMovesRelax = this.user.getNbMovesRelax() + this.currentGame.getNb_moves();
                                saveScoreRelax(this.sectionScoreAfter + this.user.getScoreRelax(), nbMovesRelax);
                                this.signInFragment.localSave.setScore_relax(this.user.getScoreRelax());
                                this.signInFragment.localSave.setNb_moves_relax(this.user.getNbMovesRelax());
                                this.signInFragment.submitRelaxScore(this.user.getScoreRelax());
                                if (!generatedLevelsMode) {
                                    int indexOf = Arrays.asList(AnalyticsHelper.relaxLevelIds).indexOf(String.valueOf(this.currentLevel.getId()));
                                    if (indexOf >= 0) {
                                        bundle2.putString("nb_moves_relax" + AnalyticsHelper.relaxSuffixes[indexOf],
                                                String.valueOf(PrefsHelper.getRelaxPackMoves(this)));
                                    }
                                }
                            }
                            int totalAfter = this.user.getScoreRelax() + this.user.getScoreGenius();
                            Level2 previousGrade = LevelTable.levelFor(totalBefore);
                            if (!(this.grade = LevelTable.levelFor(totalAfter)).equals(previousGrade)) {
                                PrefsHelper.setGradeUpPending(this, true);
                                this.adShown = true;
                                Bundle bundle3 = new Bundle();
                                bundle3.putInt("value", this.grade.level);
                                analytics.logEvent("grade_up", bundle3);
                            }
                        } else if (!this.currentLevelInfo.id.equals("tuto") && this.currentSublevel != this.sublevelCount) {
                            if (this.currentLevelInfo.name.equals("genius")) {
                                saveMovesGenius(this.user.getNbMovesGenius() + this.currentGame.getNb_moves());
                                this.signInFragment.localSave.setNb_moves_genius(this.user.getNbMovesGenius());
                            } else if (this.currentLevelInfo.name.equals("relax")) {
                                saveMovesRelax(this.user.getNbMovesRelax() + this.currentGame.getNb_moves());
                                this.signInFragment.localSave.setNb_moves_relax(this.user.getNbMovesRelax());
                            }
                        }
                        analytics.setUserProperties(bundle2);
                    } else if (!this.tutoModeFlag) {
                        this.levelImproved = false;
                    } else if (!"tuto".equals(this.pack)) {
                        this.levelImproved = false;
                    }
                    // FINISHED is set on every win, as are the pack level and section score in the
                    // local save.
                    contentValues3.put("FINISHED", Integer.valueOf(1));
                    this.currentGame = this.gameDao.updateGame(this.currentGame.getId(), contentValues3);
                    this.signInFragment.localSave.setLevelOfPack(this.pack, this.realLevel);
                    this.signInFragment.localSave.setScoreEncoursOfPack(this.pack, this.currentGame.getSectionScore());
                    // Groups of the winning board become the shapes for the win animation, which
                    // plays with pieces snapped.
                    this.shapeGrid = buildPieceGroups(this.groupEntries);
                    this.gridLayout.setShapes(this.cells);
                    this.gridLayout.setShapesByGroup(this.shapeGrid);
                    setPiecesSnap(true);
                    this.gridLayout.animateGroups(this.tutoModeFlag);
                } else {
                    // Without a win, goals refresh with flashes, except on timed levels and the
                    // tutorial. A pending group or merge animation then plays after its delay.
                    refreshGoals(touchedCells, this.currentLevelInfo.timed || "tuto".equals(this.pack) ? false : flash);
                    GridViewAnimations gridViewAnimations = this.gridLayout;
                    if (gridViewAnimations.hasGroupAnimation) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.this.gridLayout.playGroupAnimation();
                            }
                        }, this.gridLayout.groupAnimationDelay);
                    } else if (gridViewAnimations.hasMergeAnimation) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.this.gridLayout.playMergeAnimation();
                            }
                        }, 2300L);
                    }
                }
                // Runs on every counted move, win or not, so the tutorial intro and goal list can
                // follow the board.
                playTutorialIntro();
                if ("tuto".equals(this.pack)) {
                    GoalAdapter adapter = this.goalAdapter;
                    adapter.reached = this.goalReached;
                    adapter.notifyDataSetChanged();
                }
            }
            return;
        }
        this.ignoredMoves++;
    }

    /**
     * Also removes the hint-button tooltip 101.
     */
    public void disableHintButton() {
        this.hintEnabled = Boolean.FALSE;
        this.hintButton.setImageResource(R.drawable.ic_hint_inactif);
        it.sephiroth.android.library.tooltip.Tooltip.remove(this, 101);
    }

    /**
     * Turns each group of Cell coordinates into an array of the current PieceViews, in the same
     * order as the groups.
     */
    public PieceView[][] buildPieceGroups(List<Map.Entry<PatternGroup, ArrayList>> groups) {
        PieceView[][] pieceGroups = new PieceView[groups.size()][];
        int index = 0;
        for (Map.Entry<PatternGroup, ArrayList> entry : groups) {
            ArrayList groupPieces = new ArrayList<>();
            for (Iterator iterator = entry.getValue().iterator(); iterator.hasNext();) {
                Cell cell = (Cell) iterator.next();
                groupPieces.add(this.cells[cell.row][cell.col]);
            }
            pieceGroups[index] = (PieceView[]) groupPieces.toArray(new PieceView[groupPieces.size()]);
            index++;
        }
        return pieceGroups;
    }

    public void enableReplayButton() {
        this.replayEnabled = Boolean.TRUE;
        this.replayButton.setImageResource(R.drawable.ic_rejouer);
    }

    /**
     * Shows the section score breakdown, and only while the activity is resumed and not finishing.
     * It walks back from level over one section's worth of levels (4 for generated levels),
     * filling rows from the end. Each row's bonus is the stored score minus sublevelScore, with a
     * floor of 0.
     */
    public void showScoreDialog(int level) {
        if (this.resumed && !isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogInfo);
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_score, null);
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            TextView leaderboardButton = (TextView) dialogView.findViewById(R.id.classementButton);
            ListView listView = (ListView) dialogView.findViewById(R.id.scoreListview);
            TextView okButton = (TextView) dialogView.findViewById(R.id.okButton);
            TextView modeScoreTitle = (TextView) dialogView.findViewById(R.id.mode_score_title);
            TextView modeScoreText = (TextView) dialogView.findViewById(R.id.mode_score);
            TextView sectionScoreText = (TextView) dialogView.findViewById(R.id.section_score);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            leaderboardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (MainActivity.this.mode.equals("relax")) {
                        MainActivity.this.openingLeaderboard = true;
                        MainActivity.this.signInFragment.openRelaxBoard();
                    } else {
                        MainActivity.this.openingLeaderboard = true;
                        MainActivity.this.signInFragment.openGeniusBoard();
                    }
                }
            });
            int rows;
            if (generatedLevelsMode) {
                rows = 4;
            } else {
                rows = this.currentLevel.getNbSublevel();
            }
            int rowIndex = rows - 1;
            ScoreRow[] scoreRows = new ScoreRow[rows];
            int total = 0;
            int sectionScore = 0;
            for (int gameLevel = level; gameLevel > level - rows; gameLevel--) {
                Game game = this.gameDao.getGame(this.mode, this.pack, gameLevel);
                if (game != null) {
                    if (gameLevel == level) {
                        sectionScore = game.getSectionScore();
                    }
                    int bonus = Math.max(0, game.getScore() - this.currentLevelInfo.sublevelScore);
                    scoreRows[rowIndex] = new ScoreRow(gameLevel, this.currentLevelInfo.sublevelScore, bonus);
                    total += this.currentLevelInfo.sublevelScore + bonus;
                    rowIndex--;
                }
            }
            // The breakdown list is shown only when the rebuilt total equals the stored section
            // score: four rows of 10 + 5 sum to 60 and need a section score of 60.
            if (total == sectionScore) {
                listView.setAdapter(new ScoreAdapter(this, scoreRows));
            }
            sectionScoreText.setText(getString(R.string.score_win, NumberFormat.getInstance().format(sectionScore)));
            if (this.mode.equals("genius")) {
                modeScoreText.setText(NumberFormat.getInstance().format(this.user.getScoreGenius()));
                modeScoreTitle.setText(getString(R.string.mode_score_title, getString(R.string.score_skill_mode)));
            } else {
                modeScoreText.setText(NumberFormat.getInstance().format(this.user.getScoreRelax()));
                modeScoreTitle.setText(getString(R.string.mode_score_title, getString(R.string.score_relax_mode)));
            }
            dialog.show();
        }
    }

    /**
     * Needs cells to be built already, because it walks every cell.
     */
    public void setNbPiecesEnabled(boolean enabled) {
        for (int row = 0; row < this.cells.length; row++) {
            for (int column = 0; column < this.cells[row].length; column++) {
                this.cells[row][column].setNbPiecesEnabled(enabled);
            }
        }
    }

    /**
     * Also removes the solution-button tooltip 102.
     */
    public void disableSolutionButton() {
        this.solutionEnabled = Boolean.FALSE;
        this.solutionButton.setImageResource(R.drawable.ic_solution_inactif);
        it.sephiroth.android.library.tooltip.Tooltip.remove(this, 102);
    }

    /**
     * Rebuilds groupEntries from currentPattern and groupSizes from it, in the same order.
     */
    public void computeGroups() {
        this.groupEntries = GroupBuilder.findGroups(this.currentPattern);
        this.groupSizes = new ArrayList<>();
        for (Map.Entry<PatternGroup, ArrayList> entry : this.groupEntries) {
            int size = entry.getValue().size();
            this.groupSizes.add(Integer.valueOf(size));
        }
    }

    /**
     * With no ads fragment the level moves on at once.
     */
    public void showAdOrNext() {
        if (this.adsFragment != null) {
            showInterstitialOrNext();
        } else {
            goToNextLevel();
        }
    }

    /**
     * Clears every tooltip, then points tooltip 104 at the replay button; resetBoardAnimation
     * removes it.
     */
    public void showReplayTip() {
        it.sephiroth.android.library.tooltip.Tooltip.removeAll(this);
        it.sephiroth.android.library.tooltip.Tooltip.make(this,
                new it.sephiroth.android.library.tooltip.Tooltip.Builder(104)
                .anchor(this.replayButton, it.sephiroth.android.library.tooltip.Tooltip.Gravity.TOP)
                .closePolicy(it.sephiroth.android.library.tooltip.Tooltip.ClosePolicy.TOUCH_INSIDE_CONSUME, 0L)
                .activateDelay(800L).showDelay(300L)
                .text(getString(R.string.tip_replay_button))
                .withStyleId(R.style.ToolTipLayoutCustomStyle).maxWidth(500).withArrow(true).withOverlay(true).build())
                .show();
    }

    /**
     * requested is true for a hint bought with coins or an ad. It marks HINT_REQUESTED, which
     * cancels the bonus, builds the next hint step and saves the extended series. requested false
     * replays the stored series at no charge. Timed levels work from solutionSeries; untimed ones
     * from the key pattern.
     */
    public void showHint(boolean requested) {
        disableHintAndSolution(false);
        if (requested) {
            updateHintRequested();
        }
        this.gridLayout.setShapes(this.cells);
        if (this.currentLevelInfo.timed) {
            List series = Arrays.asList(this.solutionSeries);
            List hintSeries = PatternUtils.parseHintSeries(this.currentGame.getHintSeries());
            if (requested) {
                int[] hint = this.gridLayout.pushUnmatchedPath(series, hintSeries);
                this.gridLayout.startHint(true);
                this.currentGame = this.gameDao.updateSerie(this.currentGame.getId(), hint, hintSeries);
            } else {
                this.gridLayout.setSolutionPath(series, hintSeries);
                this.gridLayout.startHint(false);
            }
        } else {
            this.gridLayout.setIntermediateKeyPattern(this.keyPattern);
            if (requested) {
                int[] hint = this.gridLayout.buildHintStack();
                this.gridLayout.startHint(true);
                this.currentGame = this.gameDao.updateSerie(this.currentGame.getId(), hint, PatternUtils.parseHintSeries(this.currentGame.getHintSeries()));
            } else {
                this.gridLayout.setHintSeries(PatternUtils.parseHintSeries(this.currentGame.getHintSeries()));
                this.gridLayout.startHint(false);
            }
        }
    }

    /**
     * Runs the queued follow-ups after a win. A pending score dialog opens after 500 ms, or is
     * held when a grade-up is pending. Then at most one screen launches, grade-up first, then
     * rating, then pro offer, each calling enableContinue once launched. With none queued,
     * continuing is enabled at once.
     */
    public void handlePostLevelActions() {
        playTutorialIntro();
        final int level = this.realLevel;
        if (PrefsHelper.isScoreDialogPending(this)) {
            PrefsHelper.setScoreDialogPending(this, false);
            int delay = 500;
            final boolean gradeUp = PrefsHelper.isGradeUpPending(this);
            // With a grade-up pending, the score dialog waits: scoreDialogHeld and
            // heldScoreDialogLevel hold it until onActivityResult.
            if (gradeUp) {
                Level2 currentGrade = this.grade;
                // The grade with bonus 0 at level 2 starts the neura-style trial, which takes
                // longer, so the score dialog waits 3 seconds.
                if (currentGrade.bonus == 0 && currentGrade.level == 2) {
                    delay = 3000;
                }
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!gradeUp) {
                        MainActivity.this.showScoreDialog(level);
                        MainActivity.this.scoreDialogHeld = false;
                    } else {
                        MainActivity.this.scoreDialogHeld = true;
                        MainActivity.this.heldScoreDialogLevel = level;
                    }
                }
            }, delay);
        }
        if (PrefsHelper.isGradeUpPending(this)) {
            PrefsHelper.setGradeUpPending(this, false);
            // The grade-up screen opens after 1.5 seconds, or 3.5 seconds when the trial starts.
            int delay = 1500;
            Level2 currentGrade = this.grade;
            if (currentGrade.bonus == 0 && currentGrade.level == 2) {
                analytics.logEvent("neurastyle_starttrial", null);
                startNeuraStyle();
                delay = 3500;
                PrefsHelper.setTrialActive(this, true);
                PrefsHelper.saveTrialStart(this);
                PrefsHelper.setTrialGeniusGames(this, 0);
                PrefsHelper.setTrialRelaxGames(this, 0);
                refreshDrawer();
            }
            final Intent intent = new Intent(this, GradeBonusActivity.class);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.startActivityForResult(intent, 0);
                    MainActivity.this.enableContinue();
                }
            }, delay);
        } else if (PrefsHelper.isRatingProposalPending(this)) {
            // The rating proposal is marked done and its counters reset before the screen opens,
            // so it is not offered twice for the same games.
            PrefsHelper.setRatingProposalPending(this, false);
            PrefsHelper.setRatingDone(this, true);
            PrefsHelper.setRatingGeniusGames(this, 0);
            PrefsHelper.setRatingRelaxGames(this, 0);
            PrefsHelper.incrementRatingProposalCount(this);
            final int proposalCount = PrefsHelper.getRatingProposalCount(this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent2 = new Intent(MainActivity.this, EvaluerActivity.class);
                    intent2.putExtra("mode", "in_game");
                    Bundle bundle = new Bundle();
                    bundle.putInt("value", proposalCount);
                    analytics.logEvent("print_eva", bundle);
                    MainActivity.this.startActivityForResult(intent2, 5);
                    MainActivity.this.enableContinue();
                }
            }, 1800L);
        } else if (PrefsHelper.isProOfferPending(this)) {
            // The pro offer is marked done and its counters reset in the same way before its
            // screen opens.
            PrefsHelper.setProOfferPending(this, false);
            PrefsHelper.setProOfferDone(this, true);
            PrefsHelper.setProOfferGeniusGames(this, 0);
            PrefsHelper.setProOfferRelaxGames(this, 0);
            PrefsHelper.incrementProOfferCount(this);
            final int offerCount = PrefsHelper.getProOfferCount(this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent2 = new Intent(MainActivity.this, BuyNoAdsActivity.class);
                    intent2.putExtra("mode", "in_game");
                    Bundle bundle = new Bundle();
                    bundle.putInt("value", offerCount);
                    analytics.logEvent("print_getpro", bundle);
                    MainActivity.this.startActivityForResult(intent2, 6);
                    MainActivity.this.enableContinue();
                }
            }, 1800L);
        } else {
            enableContinue();
        }
    }

    /**
     * At a pack end the next-pack button is enabled; on any other level the grid tap and next
     * button are enabled.
     */
    public void enableContinue() {
        if (this.sectionComplete) {
            this.canNextPack = true;
        } else {
            this.canContinue = true;
        }
    }

    /**
     * Handles child screen results by their choix extra, whatever the request code. Cases that
     * break out of the labelled block skip the rest. Only "neurastyle" and a bonus of value 0 fall
     * through to show a held score dialog; grade_bonus shows it itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        handled: {
            if (intent != null) {
                Bundle bundle = new Bundle();
                String choice = intent.getStringExtra("choix");
                if (choice != null) {
                    int bonusIndex = 2;
                    switch (choice) {
                        case "neurastyle_share_fb":
                            refreshDrawer();
                            startNeuraStyle();
                            break handled;
                        case "endpack_bonus": {
                            // The bonus amount comes from remote config, under the key mapped for
                            // the current pack.
                            int endPackBonus = (int) this.remoteConfig.getLong(endPackBonusKeys.get(this.pack));
                            User currentUser = this.user;
                            currentUser.setCoins(currentUser.getCoins() + endPackBonus);
                            saveCoins();
                            this.signInFragment.pushSaveField("coins");
                            PrefsHelper.setEndPackBonusPending(getApplication(), false);
                            // The label shows the bonus amount first; coinAnimation's end listener
                            // then restores the balance.
                            this.textCoins.setText(String.valueOf(endPackBonus));
                            this.coinLayout.startAnimation(this.coinAnimation);
                            this.buttonNextPack.setVisibility(View.VISIBLE);
                            this.imageEndPack.setVisibility(View.VISIBLE);
                            bundle.putString("item_name", choice);
                            bundle.putInt("value", endPackBonus);
                            analytics.logEvent("earn_virtual_currency", bundle);
                            Bundle bundle2 = new Bundle();
                            bundle2.putString("diamants", String.valueOf(this.user.getCoins()));
                            analytics.setUserProperties(bundle2);
                            requestInAppReview();
                            break handled;
                        }
                        case "more_coins_hint":
                            startActivity(new Intent(this, ShopActivity.class));
                            break handled;
                        case "buy_no_ads_real":
                            if (!PrefsHelper.isNoAdsPurchased(getApplication())) {
                                refreshDrawer();
                                startNeuraStyle();
                            }
                            break handled;
                        case "neurastyle_invite":
                            refreshDrawer();
                            startNeuraStyle();
                            break handled;
                        case "grade_bonus": {
                            User currentUser = this.user;
                            currentUser.setCoins(currentUser.getCoins() + this.grade.bonus);
                            saveCoins();
                            this.signInFragment.pushSaveField("coins");
                            PrefsHelper.setGradeUpPending(getApplication(), false);
                            this.textCoins.setText(NumberFormat.getInstance().format(this.grade.bonus));
                            this.coinLayout.startAnimation(this.coinAnimation);
                            bundle.putString("item_name", choice);
                            bundle.putInt("value", this.grade.bonus);
                            analytics.logEvent("earn_virtual_currency", bundle);
                            Bundle bundle2 = new Bundle();
                            bundle2.putString("diamants", String.valueOf(this.user.getCoins()));
                            analytics.setUserProperties(bundle2);
                            // Shows the score dialog that handlePostLevelActions held back while
                            // the grade-up screen was open.
                            if (this.scoreDialogHeld) {
                                showScoreDialog(this.heldScoreDialogLevel);
                                this.scoreDialogHeld = false;
                            }
                            break handled;
                        }
                        case "bonus": {
                            int bonusValue = intent.getIntExtra("INTENT_VALUE_BONUS_KEY", 0);
                            String bonusType = intent.getStringExtra("INTENT_TYPE_BONUS_KEY");
                            if (bonusValue != 0) {
                                User currentUser = this.user;
                                currentUser.setCoins(currentUser.getCoins() + bonusValue);
                                saveCoins();
                                this.signInFragment.pushSaveField("coins");
                                // Bonus types map to indexes: daily 0, retention 1, gift keeps the
                                // initial 2, and anything else -1. The index decides which pending
                                // flag is cleared and which counter is incremented.
                                switch (bonusType) {
                                    case "bonus_daily":
                                        bonusIndex = 0;
                                        break;
                                    case "bonus_retention":
                                        bonusIndex = 1;
                                        break;
                                    case "bonus_cadeau":
                                        break;
                                    default:
                                        bonusIndex = -1;
                                        break;
                                }
                                String itemName = "cadeau_bonus";
                                String propertyKey = "retention_bonus";
                                String propertyValue = "";
                                switch (bonusIndex) {
                                    case 0:
                                        PrefsHelper.setDailyBonusPending(getApplication(), false);
                                        PrefsHelper.incrementDailyBonusCount(getApplication());
                                        propertyValue = String.valueOf(PrefsHelper.getDailyBonusCount(getApplication()));
                                        itemName = "daily_bonus";
                                        propertyKey = itemName;
                                        break;
                                    case 1:
                                        PrefsHelper.setRetentionBonusPending(getApplication(), false);
                                        PrefsHelper.setRetentionBonusValue(getApplication(), 0);
                                        PrefsHelper.incrementRetentionBonusCount(getApplication());
                                        propertyValue = String.valueOf(PrefsHelper.getRetentionBonusCount(getApplication()));
                                        itemName = "retention_bonus";
                                        break;
                                    case 2:
                                        PrefsHelper.setGiftBonusPending(getApplication(), false);
                                        PrefsHelper.setGiftBonusValue(getApplication(), 0);
                                        PrefsHelper.incrementGiftBonusCount(getApplication());
                                        propertyValue = String.valueOf(PrefsHelper.getGiftBonusCount(getApplication()));
                                        propertyKey = itemName;
                                        break;
                                    default:
                                        itemName = "";
                                        propertyKey = itemName;
                                        break;
                                }
                                Bundle bundle2 = new Bundle();
                                bundle2.putString("item_name", itemName);
                                bundle2.putInt("value", bonusValue);
                                analytics.logEvent("earn_virtual_currency", bundle2);
                                Bundle bundle3 = new Bundle();
                                bundle3.putString("diamants", String.valueOf(this.user.getCoins()));
                                bundle3.putString(propertyKey, propertyValue);
                                analytics.setUserProperties(bundle3);
                                this.textCoins.setText(NumberFormat.getInstance().format(bonusValue));
                                this.coinLayout.startAnimation(this.coinAnimation);
                                break handled;
                            }
                            break;
                        }
                        case "more_coins_solution":
                            startActivityForResult(new Intent(this, ShopActivity.class), 3);
                            break handled;
                        // After the local interstitial, the level moves on and a new interstitial
                        // starts loading.
                        case "interstitial_local": {
                            goToNextLevel();
                            AdFragment ads = this.adsFragment;
                            if (ads != null) {
                                ads.loadInterstitialAd();
                            }
                            break handled;
                        }
                        case "pro_version_hint":
                            showHint(true);
                            break handled;
                        case "neurastyle":
                            break;
                        case "pro_version_solution":
                            showSolution();
                            break handled;
                        default:
                            break handled;
                    }
                    if (this.scoreDialogHeld) {
                        showScoreDialog(this.heldScoreDialogLevel);
                        this.scoreDialogHeld = false;
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Builds the screen, wires every button, then works out the level, loads the adjacency matrix
     * and starts it. Test-loop tracking is switched off before super.onCreate runs.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        Intent intent = getIntent();
        if (intent.getAction() != null && intent.getAction().equals("com.google.intent.action.TEST_LOOP") && testLoopMode) {
            ((CheckoutApplication) getApplication()).trackingEnabled = false;
        }
        super.onCreate(bundle);
        super.setupToolbar();
        this.requestedMode = intent.getStringExtra("mode");
        this.requestedPack = intent.getStringExtra("pack");
        this.requestedLevel = intent.getIntExtra("realLevel", 0);
        new StringBuilder().append("requestedMode ").append(this.requestedMode);
        new StringBuilder().append("requestedPack ").append(this.requestedPack);
        new StringBuilder().append("requestedLevel ").append(this.requestedLevel);
        // Test-loop scenarios map to consecutive ranges: 1-50 g1, 51-100 g2, 101-150 g3, 151-230
        // r1, 231-310 r2, 311-390 r3, 391-470 r4. Scenario 120 becomes g3 level 120 - 50 - 50 =
        // 20. Scenario 0 finishes the activity.
        if (testLoopMode && intent.getAction() != null && intent.getAction().equals("com.google.intent.action.TEST_LOOP")) {
            int scenario = intent.getIntExtra("scenario", 0);
            if (scenario == 0) {
                finish();
            }
            if (scenario >= 1 && scenario <= 50) {
                this.requestedLevel = scenario;
                this.requestedMode = "genius";
                this.requestedPack = "g1";
            }
            int g2Level = scenario - 50;
            if (g2Level >= 1 && g2Level <= 50) {
                this.requestedLevel = g2Level;
                this.requestedMode = "genius";
                this.requestedPack = "g2";
            }
            int g3Level = g2Level - 50;
            if (g3Level >= 1 && g3Level <= 50) {
                this.requestedLevel = g3Level;
                this.requestedMode = "genius";
                this.requestedPack = "g3";
            }
            int r1Level = g3Level - 50;
            if (r1Level >= 1 && r1Level <= 80) {
                this.requestedLevel = r1Level;
                this.requestedMode = "relax";
                this.requestedPack = "r1";
            }
            int r2Level = r1Level - 80;
            if (r2Level >= 1 && r2Level <= 80) {
                this.requestedLevel = r2Level;
                this.requestedMode = "relax";
                this.requestedPack = "r2";
            }
            int r3Level = r2Level - 80;
            if (r3Level >= 1 && r3Level <= 80) {
                this.requestedLevel = r3Level;
                this.requestedMode = "relax";
                this.requestedPack = "r3";
            }
            int r4Level = r3Level - 80;
            if (r4Level >= 1 && r4Level <= 80) {
                this.requestedLevel = r4Level;
                this.requestedMode = "relax";
                this.requestedPack = "r4";
            }
            this.autoScenario = true;
        }
        this.rootLayout = (LinearLayout) findViewById(R.id.layout_squelette);
        // The game layout is inflated into the stub before any of its views are looked up below.
        ViewStub viewStub = (ViewStub) findViewById(R.id.layout_stub);
        viewStub.setLayoutResource(R.layout.content_main);
        viewStub.inflate();
        setupNavigationDrawer();
        this.random = new Random();
        this.gridLayout = (GridViewAnimations) findViewById(R.id.gridLayout);
        this.gridLayoutNumbers = (GridLayout) findViewById(R.id.gridLayoutNumbers);
        this.layoutPrincipal = (RelativeLayout) findViewById(R.id.layout_principal);
        this.actionsLayout = (RelativeLayout) findViewById(R.id.actionsLayout);
        this.levelText = (TextView) findViewById(R.id.textLevel);
        this.scoreLayout = (LinearLayout) findViewById(R.id.layoutScore);
        this.scoreText = (TextView) findViewById(R.id.textScore);
        this.scoreModeText = (TextView) findViewById(R.id.textScoreMode);
        // Both score labels use a font from assets.
        Typeface scoreFont = Typeface.createFromAsset(getAssets(), "fonts/playregular.ttf");
        this.scoreText.setTypeface(scoreFont);
        this.scoreModeText.setTypeface(scoreFont);
        this.textAnimatedScore = (TextView) findViewById(R.id.textAnimatedScore);
        this.layoutAnimatedScore = (RelativeLayout) findViewById(R.id.layoutAnimatedScore);
        this.layoutAnimatedBonus = (LinearLayout) findViewById(R.id.layoutAnimatedBonus);
        this.messageText = (TextView) findViewById(R.id.messageUser);
        this.endPackMessage = (TextView) findViewById(R.id.endPackMessage);
        this.imageEndPack = (ImageView) findViewById(R.id.endPackImage);
        this.buttonNextPack = (TextView) findViewById(R.id.nextPackButton);
        this.textPackName = (TextView) findViewById(R.id.textPackName);
        this.progressBarTuto = (ProgressBar) findViewById(R.id.progressBarTuto);
        this.layoutProgressTuto = (LinearLayout) findViewById(R.id.layoutProgressbarTuto);
        this.imageSkipTuto = (ImageView) findViewById(R.id.imageSkipTuto);
        this.textCoins = (TextView) findViewById(R.id.textNumberCoins);
        this.nbMovesLeftText = (TextView) findViewById(R.id.nbMovesLeft);
        this.goalLayout = (LinearLayout) findViewById(R.id.goalLayout);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        this.busyProgressBar = (ProgressBar) findViewById(R.id.busyProgressBar);
        this.buttonHome = (ImageButton) findViewById(R.id.icon_home);
        this.hintButton = (ImageButton) findViewById(R.id.icon_hint);
        this.coinLayout = (LinearLayout) findViewById(R.id.coinLayout);
        this.solutionButton = (ImageButton) findViewById(R.id.icon_solution);
        this.coinImageView = (ImageView) findViewById(R.id.imageview_coin);
        this.replayButton = (ImageButton) findViewById(R.id.rejouerButton);
        this.tutoIconButton = (ImageButton) findViewById(R.id.icon_tuto);
        this.seeProfileButton = (ImageButton) findViewById(R.id.seeProfileButton);
        this.shareButton = (ImageButton) findViewById(R.id.shareButton);
        this.layoutNbMovesLeft = (LinearLayout) findViewById(R.id.layoutNbMovesLeft);
        this.drawableGoalFlash = ContextCompat.getDrawable(this, R.drawable.circle_goal_flash);
        this.drawableGoalFound = ContextCompat.getDrawable(this, R.drawable.circle_goal_found);
        this.drawableGoalFinal = ContextCompat.getDrawable(this, R.drawable.circle_goal_final);
        this.drawableGoalAnimation = ContextCompat.getDrawable(this, R.drawable.circle_goal_animation);
        this.scoreDisappearAnimation = AnimationUtils.loadAnimation(this, R.anim.disappear_score_animation);
        this.appearScoreReplayAnimation = AnimationUtils.loadAnimation(this, R.anim.appear_score_animation_replay);
        this.shapeNeuraTransformAnimation = AnimationUtils.loadAnimation(this, R.anim.shape_neura_transform_animation);
        this.nextButton = (ImageView) findViewById(R.id.nextButton);
        this.thumb0 = (ImageView) findViewById(R.id.thumb0);
        this.thumb1 = (ImageView) findViewById(R.id.thumb1);
        this.thumb2 = (ImageView) findViewById(R.id.thumb2);
        this.disappearMovesAnimation = AnimationUtils.loadAnimation(this, R.anim.disappear_movesleft_animation);
        this.appearMovesAnimation = AnimationUtils.loadAnimation(this, R.anim.appear_movesleft_animation);
        this.layerWin = (LayerDrawable) getResources().getDrawable(R.drawable.fond_win);
        this.rippleView = (RippleView) findViewById(R.id.rippleView);
        this.rippleViewAll = (RippleView) findViewById(R.id.rippleViewAllScreen);
        // Shown over the board while hints, solutions and the win animation play, so taps don't
        // reach the pieces.
        this.overlayView = new View(this);
        this.overlayView.setClickable(true);
        this.overlayView.setVisibility(View.INVISIBLE);
        this.layoutPrincipal.addView(this.overlayView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.busyProgressBar.setVisibility(View.INVISIBLE);
        // Going home clears this task's activities.
        this.buttonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent2 = new Intent(MainActivity.this, HomeActivity.class);
                MainActivity.this.startActivity(intent2);
                MainActivity.this.finishAffinity();
            }
        });
        this.scoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent2 = new Intent(MainActivity.this, UserActivity.class);
                intent2.putExtra("pack", MainActivity.this.requestedPack);
                intent2.putExtra("mode", MainActivity.this.requestedMode);
                MainActivity.this.startActivity(intent2);
            }
        });
        this.seeProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setSelected(true);
                Intent intent2 = new Intent(MainActivity.this, UserActivity.class);
                MainActivity.this.startActivity(intent2);
            }
        });
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setSelected(true);
                Intent intent2 = new Intent(MainActivity.this, UserActivity.class);
                MainActivity.this.startActivity(intent2);
            }
        });
        this.tutoIconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.showTutorialInfoDialog();
            }
        });
        this.imageSkipTuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.showSkipTutorialDialog();
            }
        });
        this.appearScoreReplayAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                MainActivity.this.scoreLayout.setVisibility(View.VISIBLE);
            }
        });
        // When the score panel finishes disappearing it stays invisible.
        this.scoreDisappearAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                MainActivity.this.scoreLayout.setVisibility(View.INVISIBLE);
                if (MainActivity.this.inputEnabled) {
                    MainActivity.this.pack.equals("tuto");
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        this.appearMovesAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                MainActivity.this.nbMovesLeftText.setVisibility(View.VISIBLE);
                MainActivity.this.shareButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.disappearMovesAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                MainActivity.this.nbMovesLeftText.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        // Type 1 is Animation.RELATIVE_TO_SELF, so the score slides up ten times its own height
        // over 0.8 seconds after 0.3 seconds and stays there. Its end starts animateScoreCount,
        // which continues the chain to the progress bar and the end score.
        this.scoreSlideAnimation = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 0.0f, 1, -10.0f);
        this.scoreSlideAnimation.setStartOffset(300L);
        this.scoreSlideAnimation.setDuration(800L);
        this.scoreSlideAnimation.setFillAfter(true);
        this.scoreSlideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                MainActivity.this.animateScoreCount();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        this.bonusSlideAnimation = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 0.0f, 1, -10.0f);
        this.bonusSlideAnimation.setDuration(800L);
        this.bonusSlideAnimation.setFillAfter(true);
        this.fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        this.fadeInAnimation.setDuration(300L);
        this.fadeInAnimation.setFillAfter(true);
        this.fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                MainActivity.this.shareButton.setVisibility(View.VISIBLE);
            }
        });
        // When the coin animation ends, the label shows the balance again and a sound plays.
        this.coinAnimation = AnimationUtils.loadAnimation(this, R.anim.coin_animation);
        this.coinAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                MainActivity.this.setCoinsText(MainActivity.this.user.getCoins());
                SoundManager.getInstance().play("coins");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        // A view keeps only its last click listener, so the share button ends up calling
        // shareLevel.
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.shareLevel();
            }
        });
        // The screen stays on while the activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initFromIntent must run before anything that reads mode, pack or currentLevelInfo.
        initFromIntent();
        loadAdjacencyMatrix();
        this.textPackName.setVisibility(View.VISIBLE);
        // A string resource named after the pack id plus "_label" must exist, or getString fails
        // on identifier 0.
        int identifier = getResources().getIdentifier(this.currentLevelInfo.id + "_label", "string", getPackageName());
        this.textPackName.setText(getResources().getString(identifier));
        if ("tuto".equals(this.currentLevelInfo.id)) {
            this.textPackName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35.0f);
        } else {
            this.textPackName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        }
        if (generatedLevelsMode) {
            LevelConfig levelConfig = this.currentLevelInfo;
            if (levelConfig.isGenerated) {
                levelConfig.prepareLevels();
            }
        }
        // A replay adds the mode's replay weight to the ad trigger, then ends the level without
        // advancing.
        this.replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.this.replayEnabled) {
                    if (MainActivity.this.mode.equals("genius")) {
                        PrefsHelper.addAdTriggerCount(MainActivity.this, (float) MainActivity.this.remoteConfig.getDouble("ADS_GENIUS_REPLAY_COEFF"));
                    } else if (MainActivity.this.mode.equals("relax")) {
                        PrefsHelper.addAdTriggerCount(MainActivity.this, (float) MainActivity.this.remoteConfig.getDouble("ADS_RELAX_REPLAY_COEFF"));
                    }
                    MainActivity.this.onLevelEnd(false);
                }
            }
        });
        // At a pack end: outside the tutorial, when every genius and relax pack's last finished
        // level equals its limit the endgame screen opens, otherwise the pack list. The tutorial
        // goes on to the requested level.
        this.buttonNextPack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.this.canNextPack) {
                    if (!MainActivity.this.pack.equals("tuto")) {
                        Boolean allFinished = Boolean.TRUE;
                        for (int i = 0; i < PacksActivity.geniusPacks.length; i++) {
                            LevelConfig packConfig = LevelConfig.forKey(PacksActivity.geniusPacks[i]);
                            allFinished = allFinished && MainActivity.this.gameDao.getLastFinishedGameLevel(packConfig) == packConfig.limit;
                        }
                        for (int i = 0; i < PacksActivity.relaxPacks.length; i++) {
                            LevelConfig packConfig = LevelConfig.forKey(PacksActivity.relaxPacks[i]);
                            allFinished = allFinished && MainActivity.this.gameDao.getLastFinishedGameLevel(packConfig) == packConfig.limit;
                        }
                        if (allFinished) {
                            Intent endgameIntent = new Intent(MainActivity.this, EndgameActivity.class);
                            MainActivity.this.startActivity(endgameIntent);
                            return;
                        }
                        Intent packsIntent = new Intent(MainActivity.this, PacksActivity.class);
                        packsIntent.putExtra("mode", MainActivity.this.requestedMode);
                        MainActivity.this.startActivity(packsIntent);
                        return;
                    }
                    MainActivity.this.launchRequestedLevel();
                }
            }
        });
        this.gridLayout.initAnimations(this);
        this.nextButton.setVisibility(View.INVISIBLE);
        if (this.mode.equals("genius")) {
            this.replayButton.setVisibility(View.VISIBLE);
        } else {
            this.replayButton.setVisibility(View.INVISIBLE);
        }
        if (this.pack.equals("tuto")) {
            this.coinLayout.setVisibility(View.INVISIBLE);
        } else {
            this.coinLayout.setVisibility(View.VISIBLE);
        }
        final View parentView = (View) this.gridLayout.getParent();
        // When continuing is allowed, tapping the grid plays a full-screen ripple from the grid's
        // centre and moves on after 100 ms. The vertical centre uses half the width, which suits
        // square grids.
        this.gridLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.this.canContinue) {
                    MainActivity.this.rippleViewAll.startRipple(view.getLeft() + parentView.getLeft() + view.getWidth() / 2,
                            view.getTop() + parentView.getTop() + view.getWidth() / 2, parentView.getHeight());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.onNextClicked(false);
                        }
                    }, 100L);
                }
            }
        });
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.this.canContinue) {
                    MainActivity.this.onNextClicked(false);
                }
            }
        });
        // When hints are enabled, opens a dialog offering a hint for 1 coin or for a rewarded ad.
        // Without enough coins, and without freeCoinsMode, the coin option opens the shop instead.
        // When hints are disabled, a short toast explains why, but only while input is enabled.
        this.hintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.this.hintEnabled) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogInfo);
                    MainActivity.this.hintView = MainActivity.this.getLayoutInflater().inflate(R.layout.activity_hint, null);
                    builder.setView(MainActivity.this.hintView);
                    MainActivity.this.progressBarAd = (ProgressBar) MainActivity.this.hintView.findViewById(R.id.hint_progress_bar_ad);
                    TextView priceText = (TextView) MainActivity.this.hintView.findViewById(R.id.use_coins);
                    LinearLayout coinsOption = (LinearLayout) MainActivity.this.hintView.findViewById(R.id.layout_use_coins);
                    LinearLayout adOption = (LinearLayout) MainActivity.this.hintView.findViewById(R.id.layout_ad_hint);
                    int adStatus = MainActivity.this.checkRewardedAd(MainActivity.this.progressBarAd, "hint");
                    if (adStatus == 0 || adStatus == -2) {
                        adOption.setBackground(MainActivity.this.getDrawable(R.drawable.fond_button_disabled));
                    }
                    final AlertDialog dialog = builder.create();
                    if (MainActivity.this.user.getCoins() < 1) {
                        priceText.setText(MainActivity.this.getString(R.string.hint_price, Integer.valueOf(1)) + " : "
                                + MainActivity.this.getString(R.string.not_enough_coins));
                    } else {
                        priceText.setText(MainActivity.this.getString(R.string.hint_price, Integer.valueOf(1)));
                    }
                    coinsOption.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (MainActivity.this.user.getCoins() < 1 && !MainActivity.freeCoinsMode) {
                                Intent shopIntent = new Intent(MainActivity.this, ShopActivity.class);
                                MainActivity.this.startActivity(shopIntent);
                                analytics.logEvent("hint_click_morecoins", null);
                            } else {
                                MainActivity.this.spendCoinsOnHint();
                            }
                            dialog.dismiss();
                        }
                    });
                    adOption.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle2 = new Bundle();
                            if (MainActivity.this.adsFragment.isRewardedLoaded()) {
                                MainActivity.this.adsFragment.showRewardedAd("hint");
                                bundle2.putString("item_name", "free_hint");
                                analytics.logEvent("launch_ad", bundle2);
                                dialog.dismiss();
                            } else {
                                String message = PrefsHelper.isNetworkAvailable(MainActivity.this)
                                        ? MainActivity.this.getString(R.string.errorLoadVideo)
                                        : MainActivity.this.getString(R.string.errorLoadVideoNoInternet);
                                Toast.makeText(MainActivity.this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    dialog.show();
                } else {
                    if (MainActivity.this.inputEnabled) {
                        String message = MainActivity.this.currentLevelInfo.id.equals("tuto")
                                ? MainActivity.this.getString(R.string.hint_info_tuto)
                                : MainActivity.this.getString(R.string.hint_info);
                        Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Same dialog as the hint button, with a price of 3 coins and the solution actions.
        this.solutionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.this.solutionEnabled) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogInfo);
                    MainActivity.this.solutionView = MainActivity.this.getLayoutInflater().inflate(R.layout.activity_solution, null);
                    builder.setView(MainActivity.this.solutionView);
                    MainActivity.this.progressBarAd = (ProgressBar) MainActivity.this.solutionView.findViewById(R.id.solution_progress_bar_ad);
                    TextView priceText = (TextView) MainActivity.this.solutionView.findViewById(R.id.use_coins);
                    LinearLayout coinsOption = (LinearLayout) MainActivity.this.solutionView.findViewById(R.id.layout_use_coins);
                    LinearLayout adOption = (LinearLayout) MainActivity.this.solutionView.findViewById(R.id.layout_ad_solution);
                    int adStatus = MainActivity.this.checkRewardedAd(MainActivity.this.progressBarAd, "solution");
                    if (adStatus == 0 || adStatus == -2) {
                        adOption.setBackground(MainActivity.this.getDrawable(R.drawable.fond_button_disabled));
                    }
                    final AlertDialog dialog = builder.create();
                    if (MainActivity.this.user.getCoins() < 3) {
                        priceText.setText(MainActivity.this.getString(R.string.hint_price, Integer.valueOf(3)) + " : "
                                + MainActivity.this.getString(R.string.not_enough_coins));
                    } else {
                        priceText.setText(MainActivity.this.getString(R.string.hint_price, Integer.valueOf(3)));
                    }
                    coinsOption.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (MainActivity.this.user.getCoins() < 3 && !MainActivity.freeCoinsMode) {
                                Intent shopIntent = new Intent(MainActivity.this, ShopActivity.class);
                                MainActivity.this.startActivity(shopIntent);
                                analytics.logEvent("solution_click_morecoins", null);
                            } else {
                                MainActivity.this.spendCoinsOnSolution();
                            }
                            dialog.dismiss();
                        }
                    });
                    adOption.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle2 = new Bundle();
                            if (MainActivity.this.adsFragment.isRewardedLoaded()) {
                                bundle2.putString("item_name", "free_solution");
                                analytics.logEvent("launch_ad", bundle2);
                                MainActivity.this.adsFragment.showRewardedAd("solution");
                                dialog.dismiss();
                            } else {
                                String message = PrefsHelper.isNetworkAvailable(MainActivity.this)
                                        ? MainActivity.this.getString(R.string.errorLoadVideo)
                                        : MainActivity.this.getString(R.string.errorLoadVideoNoInternet);
                                Toast.makeText(MainActivity.this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    dialog.show();
                } else {
                    if (MainActivity.this.inputEnabled) {
                        String message = MainActivity.this.currentLevelInfo.id.equals("tuto")
                                ? MainActivity.this.getString(R.string.solution_info_tuto)
                                : MainActivity.this.getString(R.string.solution_info);
                        Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // The shop opens under request code 3.
        this.coinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MainActivity.shopDisabled) {
                    Intent shopIntent = new Intent(MainActivity.this, ShopActivity.class);
                    MainActivity.this.startActivityForResult(shopIntent, 3);
                }
            }
        });
        this.textCoins.setText(NumberFormat.getInstance().format(this.user.getCoins()));
        // Builds the blink and pulse animations used by other methods; the next button's blink
        // repeats without end.
        this.hintBlinkAnimation = new AlphaAnimation(1.0f, 0.0f);
        this.hintBlinkAnimation.setDuration(600L);
        this.hintBlinkAnimation.setInterpolator(new LinearInterpolator());
        this.hintBlinkAnimation.setRepeatCount(5);
        this.hintBlinkAnimation.setRepeatMode(Animation.REVERSE);
        this.tutoBlinkAnimation = new AlphaAnimation(1.0f, 0.0f);
        this.tutoBlinkAnimation.setDuration(800L);
        this.tutoBlinkAnimation.setInterpolator(new LinearInterpolator());
        this.tutoBlinkAnimation.setRepeatCount(Animation.INFINITE);
        this.tutoBlinkAnimation.setRepeatMode(Animation.REVERSE);
        // Type 1 is Animation.RELATIVE_TO_SELF, so the view pulses to 110% around its own centre.
        this.pulseAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, 1, 0.5f, 1, 0.5f);
        this.pulseAnimation.setStartOffset(0L);
        this.pulseAnimation.setDuration(500L);
        this.pulseAnimation.setFillAfter(true);
        this.pulseAnimation.setFillBefore(false);
        this.pulseAnimation.setRepeatCount(Animation.INFINITE);
        this.pulseAnimation.setInterpolator(new OvershootInterpolator(1.0f));
        this.pulseAnimation.setRepeatMode(Animation.REVERSE);
        // Compares today's date with the day of the user's last update, stored as yyyy-MM-dd
        // HH:mm:ss. A different day queues the daily bonus, starts a new day in prefs and allows
        // the rating again. A date that cannot be parsed skips the check.
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        try {
            if (!dayFormat.format(date).equals(dayFormat.format(dateTimeFormat.parse(this.user.getDate_maj_user())))) {
                PrefsHelper.setDailyBonusPending(this, true);
                PrefsHelper.startNewDay(this);
                PrefsHelper.setRatingDone(this, false);
            }
        } catch (ParseException unused) {
        }
        // The date check above runs before this write to the user row, then the level starts.
        updateUserRecord();
        startLevel();
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.barreSupLayout);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(200L);
        alphaAnimation.setFillAfter(true);
        relativeLayout.startAnimation(alphaAnimation);
        // The animated score fades in, plays a sound and slides up; the slide then drives the
        // count and progress.
        this.scoreFadeAnimation = new AlphaAnimation(0.2f, 1.0f);
        this.scoreFadeAnimation.setDuration(400L);
        this.scoreFadeAnimation.setFillAfter(true);
        this.scoreFadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                SoundManager.getInstance().play("earn_points");
                MainActivity.this.layoutAnimatedScore.startAnimation(MainActivity.this.scoreSlideAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                MainActivity.this.layoutAnimatedScore.setVisibility(View.VISIBLE);
            }
        });
        // The bonus fades in after 900 ms (200 ms in the alternative presentation), then slides
        // up.
        AlphaAnimation bonusAnimation = new AlphaAnimation(0.0f, 1.0f);
        this.bonusFadeAnimation = bonusAnimation;
        if (this.tutoModeFlag) {
            bonusAnimation.setStartOffset(200L);
        } else {
            bonusAnimation.setStartOffset(900L);
        }
        this.bonusFadeAnimation.setDuration(600L);
        this.bonusFadeAnimation.setFillAfter(true);
        this.bonusFadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                MainActivity.this.layoutAnimatedBonus.setVisibility(View.VISIBLE);
                if (MainActivity.this.tutoModeFlag) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SoundManager.getInstance().play("earn_points");
                        }
                    }, 400L);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                MainActivity.this.layoutAnimatedBonus.startAnimation(MainActivity.this.bonusSlideAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Stops the end-pack star animation if one was started.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        StarAnimationView animationView = this.starAnimationView;
        if (animationView != null) {
            animationView.stop();
        }
    }

    /**
     * Asks the sign-in fragment to load the remote save whenever the activity pauses.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.signInFragment.loadRemoteSave(true, true);
    }

    /**
     * Reloads the user when coins or pro status changed elsewhere, for example after the shop.
     * Outside the tutorial it then queues at most one bonus screen: gift first, then retention,
     * then daily at a fixed 1 coin. The pending flag is cleared at once, and the screen opens 2.5
     * seconds later under request code 7.
     */
    @Override
    protected void onResume() {
        super.onResume();
        int bonusValue = 1;
        this.resumed = true;
        User storedUser = this.userDao.getUser();
        if (this.user.getCoins() != storedUser.getCoins() || this.user.getPro_version() != storedUser.getPro_version()) {
            this.user = storedUser;
            this.textCoins.setText(NumberFormat.getInstance().format(this.user.getCoins()));
        }
        this.seeProfileButton.setSelected(false);
        String currentPack = this.pack;
        if (currentPack != null && !currentPack.equals("tuto")) {
            String bonusType;
            if (PrefsHelper.isGiftBonusPending(this) && PrefsHelper.getGiftBonusValue(this) > 0) {
                bonusValue = PrefsHelper.getGiftBonusValue(this);
                PrefsHelper.setGiftBonusPending(this, false);
                bonusType = "bonus_cadeau";
            } else if (PrefsHelper.isRetentionBonusPending(this) && PrefsHelper.getRetentionBonusValue(this) > 0) {
                bonusValue = PrefsHelper.getRetentionBonusValue(this);
                PrefsHelper.setRetentionBonusPending(this, false);
                bonusType = "bonus_retention";
            } else if (PrefsHelper.isDailyBonusPending(this)) {
                PrefsHelper.setDailyBonusPending(this, false);
                bonusType = "bonus_daily";
            } else {
                bonusType = "";
                bonusValue = 0;
            }
            if (!bonusType.isEmpty() && bonusValue != 0) {
                final Intent intent = new Intent(this, BonusActivity.class);
                intent.putExtra("INTENT_TYPE_BONUS_KEY", bonusType);
                intent.putExtra("INTENT_VALUE_BONUS_KEY", bonusValue);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.startActivityForResult(intent, 7);
                    }
                }, 2500);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.resumed = false;
    }

    /**
     * Replays the opening pattern on the grid. It removes the replay tooltip, brings the score
     * panel back after a game over, resets the rotation counter and turns snapping off before the
     * replay animation.
     */
    public void resetBoardAnimation() {
        it.sephiroth.android.library.tooltip.Tooltip.remove(this, 104);
        if (!this.inputEnabled) {
            this.scoreLayout.startAnimation(this.appearScoreReplayAnimation);
        }
        this.rotationsFinished = 0;
        setPiecesSnap(false);
        this.gridLayout.setShapes(this.cells);
        this.gridLayout.setInitialPattern(this.initialPattern);
        this.gridLayout.replayPattern();
        resetBusyPieces();
    }

    /**
     * Shows the tutorial explanation panel after 1 second, or hides it at once for any other
     * request or pack.
     */
    public void showTutorialExplanation(boolean show) {
        if ("tuto".equals(this.pack) && show) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((RelativeLayout) MainActivity.this.findViewById(R.id.explicationDetailTutoLayout)).setVisibility(View.VISIBLE);
                }
            }, 1000L);
        } else {
            ((RelativeLayout) findViewById(R.id.explicationDetailTutoLayout)).setVisibility(View.GONE);
        }
    }

    /**
     * Marks SOLUTION_REQUESTED, which cancels the bonus, disables hint, solution and replay, and
     * plays the solution from the key pattern.
     */
    public void showSolution() {
        updateSolutionRequested();
        disableHintAndSolution(true);
        this.gridLayout.setShapes(this.cells);
        this.gridLayout.setIntermediateKeyPattern(this.keyPattern);
        this.gridLayout.startSolution();
    }

    /**
     * Switches every current piece and the stored preference to neura style; it works even before
     * any board exists.
     */
    public void startNeuraStyle() {
        SoundManager.getInstance().play("to_neura_style");
        if (this.cells != null) {
            for (int row = 0; row < this.cells.length; row++) {
                for (int column = 0; column < this.cells[row].length; column++) {
                    this.cells[row][column].setNeuraStyle(true);
                }
            }
        }
        PrefsHelper.setNeuraStyle(this, true);
    }

    /**
     * Runs the in-app review only when one was queued, after the remote delay in milliseconds. The
     * pending flag is cleared before the request. The rating is marked done only when the review
     * flow completes, so a failed request leaves it open.
     */
    public void requestInAppReview() {
        if (PrefsHelper.isInAppReviewPending(this)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new Bundle().putString("pack", MainActivity.this.pack);
                    analytics.logEvent("print_eva_inapp", null);
                    PrefsHelper.setInAppReviewPending(MainActivity.this, false);
                    final ReviewManager manager = ReviewManagerFactory.create(MainActivity.this);
                    manager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                        @Override
                        public void onComplete(Task<ReviewInfo> task) {
                            if (task.isSuccessful()) {
                                ReviewInfo info = task.getResult();
                                manager.launchReviewFlow(MainActivity.this, info).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task2) {
                                        new Bundle().putString("pack", MainActivity.this.pack);
                                        analytics.logEvent("eva_inapp_finished", null);
                                        PrefsHelper.setRatingDone(MainActivity.this, true);
                                    }
                                });
                            }
                        }
                    });
                }
            }, this.remoteConfig.getLong("EVA_INAPP_DELAY"));
        }
    }

    /**
     * Replaces the board with the end-pack message. The tutorial shows the next-pack button at
     * once. Other packs with a pending bonus start the star animation and open the bonus screen
     * after 2.5 seconds under request code 3, whose result shows the button; without a bonus the
     * button shows at once.
     */
    public void showEndPack() {
        this.gridLayout.setVisibility(View.INVISIBLE);
        this.gridLayoutNumbers.setVisibility(View.INVISIBLE);
        this.goalLayout.setVisibility(View.INVISIBLE);
        this.layoutNbMovesLeft.setVisibility(View.INVISIBLE);
        this.endPackMessage.setVisibility(View.VISIBLE);
        this.nextButton.setVisibility(View.GONE);
        if (this.pack.equals("tuto")) {
            showTutorialExplanation(false);
            this.endPackMessage.setText(R.string.finished_tuto_pack_message);
            this.buttonNextPack.setVisibility(View.VISIBLE);
        } else {
            if (PrefsHelper.isEndPackBonusPending(this)) {
                (this.starAnimationView = (StarAnimationView) findViewById(R.id.animated_view)).start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(MainActivity.this, EndPackBonusActivity.class);
                        intent.putExtra("pack", MainActivity.this.pack);
                        MainActivity.this.startActivityForResult(intent, 3);
                    }
                }, 2500L);
            } else {
                this.imageEndPack.setVisibility(View.VISIBLE);
                this.buttonNextPack.setVisibility(View.VISIBLE);
                this.imageEndPack.setVisibility(View.VISIBLE);
            }
            this.endPackMessage.setText(R.string.finished_pack_message);
        }
    }

    /**
     * Redraws every piece from its state; safe to call before any board exists.
     */
    public void refreshPieces() {
        if (this.cells != null) {
            for (int row = 0; row < this.cells.length; row++) {
                for (int column = 0; column < this.cells[row].length; column++) {
                    this.cells[row][column].refreshState();
                }
            }
        }
    }

    /**
     * Stops grid animations and the busy spinner. In a test scenario it finishes the activity 10
     * seconds later.
     */
    public void stopBoardAnimations() {
        this.gridLayout.resetAnimations();
        this.busyProgressBar.setVisibility(View.INVISIBLE);
        this.gridLayout.clearAnimation();
        if (this.autoScenario) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.finish();
                }
            }, 10000L);
        }
    }

    public void resetBusyPieces() {
        if (this.cells != null) {
            for (int row = 0; row < this.cells.length; row++) {
                for (int column = 0; column < this.cells[row].length; column++) {
                    this.cells[row][column].setBusy(false);
                }
            }
        }
    }

    /**
     * Ends an attempt. It disables input, resets the stored hint series when no forward move was
     * made, and refreshes goals without recolouring. The game-over visuals and the replay tip
     * appear only when movesLeft is exactly 0.
     */
    public void handleGameOver() {
        this.inputEnabled = false;
        this.ignoredMoves = 0;
        if (this.movesMade == 0) {
            this.gameDao.resetHintSeries(this.currentGame.getId());
        }
        refreshGoals(null, false);
        if (this.movesLeft == 0) {
            it.sephiroth.android.library.tooltip.Tooltip.removeAll(this);
            showReplayTip();
            this.scoreLayout.startAnimation(this.scoreDisappearAnimation);
            SoundManager.getInstance().play("game_over");
            this.gridLayout.setShapes(this.cells);
            this.gridLayout.showGameOver();
            if (this.currentLevelInfo.limitedMoves) {
                this.rootLayout.setBackgroundResource(R.drawable.fond_appli_game_over);
                this.coinImageView.setBackgroundResource(R.drawable.ic_coin_inactif);
            }
        }
        this.gameOver = true;
    }

    /**
     * Marks the hint as requested on the Game row; the win scoring then drops the bonus.
     */
    protected void updateHintRequested() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("HINT_REQUESTED", Boolean.TRUE);
        this.currentGame = this.gameDao.updateGame(this.currentGame.getId(), contentValues);
    }

    /**
     * Number of levels before a pack's end where rating proposals stop, read per mode from remote
     * config.
     */
    public long getEvaInhibitDelay() {
        if ("genius".equals(this.mode)) {
            return this.remoteConfig.getLong("EVA_INHIB_FINPACK_GENIUS");
        }
        return this.remoteConfig.getLong("EVA_INHIB_FINPACK_RELAX");
    }

    /**
     * Starts the end-of-level score animation. An improved level (outside the normal config) fades
     * in the score and shows thumbs by bonus: above 15 all three, 11 to 15 the two outer ones, 1
     * to 10 the middle one, and at 0 no bonus row, so a bonus of 17 shows three. Otherwise it goes
     * straight to the progress bar, or after 2 seconds to the end score on the tutorial. The moves
     * counter fades out on limited levels.
     */
    public void animateEndOfLevel() {
        if (this.tutoModeFlag) {
            if (this.levelImproved) {
                if ("tuto".equals(this.currentLevelInfo.id)) {
                    // The tutorial's alternative presentation shows a fixed bonus of 20, which is
                    // three thumbs.
                    this.bonusStars = 20;
                    if ("tuto".equals(this.pack)) {
                        startTutoProgressAnimation();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.this.showEndLevelScore(false);
                            }
                        }, 2800L);
                    }
                } else {
                    this.textAnimatedScore.setText(getString(R.string.score_animation, NumberFormat.getInstance().format(this.earnedScore)));
                    this.layoutAnimatedScore.startAnimation(this.scoreFadeAnimation);
                }
                int bonus = this.bonusStars;
                if (bonus != 0) {
                    if (bonus > 15) {
                        this.thumb0.setVisibility(View.VISIBLE);
                        this.thumb1.setVisibility(View.VISIBLE);
                        this.thumb2.setVisibility(View.VISIBLE);
                    } else if (bonus > 10) {
                        this.thumb0.setVisibility(View.VISIBLE);
                        this.thumb1.setVisibility(View.GONE);
                        this.thumb2.setVisibility(View.VISIBLE);
                    } else {
                        this.thumb0.setVisibility(View.GONE);
                        this.thumb1.setVisibility(View.VISIBLE);
                        this.thumb2.setVisibility(View.GONE);
                    }
                    this.layoutAnimatedBonus.startAnimation(this.bonusFadeAnimation);
                } else {
                    this.layoutAnimatedBonus.setVisibility(View.INVISIBLE);
                }
            } else {
                this.layoutAnimatedScore.setVisibility(View.INVISIBLE);
                this.textAnimatedScore.setText(getString(R.string.score_animation, NumberFormat.getInstance().format(this.currentGame.getScore())));
                animateProgressEnd(false);
            }
            if (this.currentLevelInfo.limitedMoves) {
                this.nbMovesLeftText.startAnimation(this.disappearMovesAnimation);
            }
        } else {
            if (this.levelImproved && !this.currentLevelInfo.name.equals("normal")) {
                this.textAnimatedScore.setText(getString(R.string.score_animation, NumberFormat.getInstance().format(this.earnedScore)));
                this.layoutAnimatedScore.startAnimation(this.scoreFadeAnimation);
                int bonus = this.bonusStars;
                if (bonus != 0) {
                    if (bonus > 15) {
                        this.thumb0.setVisibility(View.VISIBLE);
                        this.thumb1.setVisibility(View.VISIBLE);
                        this.thumb2.setVisibility(View.VISIBLE);
                    } else if (bonus > 10) {
                        this.thumb0.setVisibility(View.VISIBLE);
                        this.thumb1.setVisibility(View.GONE);
                        this.thumb2.setVisibility(View.VISIBLE);
                    } else {
                        this.thumb0.setVisibility(View.GONE);
                        this.thumb1.setVisibility(View.VISIBLE);
                        this.thumb2.setVisibility(View.GONE);
                    }
                    this.layoutAnimatedBonus.startAnimation(this.bonusFadeAnimation);
                } else {
                    this.layoutAnimatedBonus.setVisibility(View.INVISIBLE);
                }
            } else {
                this.layoutAnimatedScore.setVisibility(View.INVISIBLE);
                this.textAnimatedScore.setText(getString(R.string.score_animation, NumberFormat.getInstance().format(this.currentGame.getScore())));
                if ("tuto".equals(this.pack)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.showEndLevelScore(false);
                        }
                    }, 2000L);
                } else {
                    animateProgressEnd(false);
                }
            }
            if (this.currentLevelInfo.limitedMoves) {
                this.nbMovesLeftText.startAnimation(this.disappearMovesAnimation);
            }
        }
    }

    /**
     * Shares a screenshot with a store link. A newly created bitmap is fully transparent, so when
     * the grid's cache equals one of the same size the share is logged as an error and the grid
     * bitmap is kept; otherwise the whole content view is captured. The image goes to
     * cache/images/image.png and is shared through the FileProvider.
     */
    public void shareLevel() {
        View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        int index = 0;
        for (int row = 0; row < this.rowCount; row++) {
            for (int column = 0; column < this.columnCount; column++) {
                this.cells[row][column].setDrawingCacheEnabled(true);
            }
        }
        contentView.setDrawingCacheEnabled(true);
        this.gridLayout.setDrawingCacheEnabled(true);
        Bitmap createBitmap = Bitmap.createBitmap(this.gridLayout.getDrawingCache());
        if (createBitmap.sameAs(Bitmap.createBitmap(createBitmap.getWidth(), createBitmap.getHeight(), createBitmap.getConfig()))) {
            Bundle bundle = new Bundle();
            bundle.putString("content_type", "share_level");
            bundle.putString("item_id", this.pack + "_" + this.realLevel);
            bundle.putBoolean("error", true);
            analytics.logEvent("share", bundle);
        } else {
            Bundle bundle2 = new Bundle();
            bundle2.putString("content_type", "share_level");
            bundle2.putString("item_id", this.pack + "_" + this.realLevel);
            analytics.logEvent("share", bundle2);
            createBitmap = Bitmap.createBitmap(contentView.getDrawingCache());
        }
        contentView.setDrawingCacheEnabled(false);
        this.gridLayout.setDrawingCacheEnabled(false);
        for (int row = 0; row < this.rowCount; row++) {
            for (int column = 0; column < this.columnCount; column++) {
                this.cells[row][column].setDrawingCacheEnabled(false);
            }
        }
        try {
            File file = new File(getApplicationContext().getCacheDir(), "images");
            file.mkdirs();
            FileOutputStream fileOutputStream = new FileOutputStream(file + "/image.png");
            // PNG is lossless, so the quality of 100 has no effect on the result.
            createBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        File imageDir = new File(getApplicationContext().getCacheDir(), "images");
        File imageFile = new File(imageDir, "image.png");
        // The authority must match the FileProvider declared for the app, or getUriForFile throws.
        Uri uriForFile = FileProvider.getUriForFile(getApplicationContext(), "com.belroto.braingames.patternzexpert.fileprovider", imageFile);
        if (uriForFile != null) {
            int identifier = getResources().getIdentifier(this.currentLevelInfo.id + "_label", "string", getPackageName());
            String shareText = getString(R.string.share_text,
                    getResources().getString(identifier), Integer.valueOf(this.currentGame.getRealLevel())) + "\n"
                    + getString(R.string.app_store_link);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            intent.putExtra("android.intent.extra.TEXT", shareText);
            intent.putExtra("android.intent.extra.STREAM", uriForFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uriForFile, getContentResolver().getType(uriForFile));
            PackageManager packageManager = getPackageManager();
            Intent intent2 = new Intent("android.intent.action.SEND");
            intent2.setType("text/plain");
            Intent createChooser = Intent.createChooser(intent, getString(R.string.share_choose_app));
            // Lists apps that take plain text. A mail client matching "android.email" becomes the
            // target of the main intent. Apps matching a fixed list of package or activity names
            // are added as labelled extra choices with their own intents. All intents grant read
            // access to the image.
            List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(intent2, 0);
            List arrayList = new ArrayList<>();
            for (; index < queryIntentActivities.size(); index++) {
                ResolveInfo resolveInfo = queryIntentActivities.get(index);
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                String packageName = activityInfo.packageName;
                String name = activityInfo.name;
                if (packageName.contains("android.email")) {
                    intent.setPackage(packageName);
                } else if (packageName.contains("facebook") || packageName.contains("inbox")
                        || packageName.contains("whatsapp") || packageName.contains("instagram")
                        || packageName.contains("com.google.android.apps.plus")
                        || packageName.contains("com.google.android.talk")
                        || name.contains("com.twitter.composer.SelfThreadComposerActivity")
                        || packageName.contains("android.gm")) {
                    Intent intent3 = new Intent();
                    intent3.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                    intent3.setAction("android.intent.action.SEND");
                    intent3.putExtra("android.intent.extra.TEXT", shareText);
                    intent3.putExtra("android.intent.extra.STREAM", uriForFile);
                    intent3.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent3.setDataAndType(uriForFile, getContentResolver().getType(uriForFile));
                    arrayList.add(new LabeledIntent(intent3, packageName, resolveInfo.loadLabel(packageManager), resolveInfo.icon));
                }
            }
            createChooser.putExtra("android.intent.extra.INITIAL_INTENTS",
                    (LabeledIntent[]) arrayList.toArray(new LabeledIntent[arrayList.size()]));
            startActivity(createChooser);
        }
    }

    /**
     * Marks the solution as requested on the Game row; the win scoring then drops the bonus.
     */
    protected void updateSolutionRequested() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("SOLUTION_REQUESTED", Boolean.TRUE);
        this.currentGame = this.gameDao.updateGame(this.currentGame.getId(), contentValues);
    }

    /**
     * In the alternative presentation the number is redrawn with the white icon, so it shows
     * against the coloured background.
     */
    public void setGoalTextColor(int value, TextView textView) {
        textView.setTextColor(Color.parseColor(this.colorTheme.getColor(ColorScheme.ColorRole.GOAL_TEXT)));
        if (this.tutoModeFlag) {
            setGoalText(value, textView, true);
        }
    }

    /**
     * Writes the balance to the user row and the local save, but only when it is not negative.
     */
    protected void saveCoins() {
        if (this.user.getCoins() >= 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("COINS", Integer.valueOf(this.user.getCoins()));
            this.userDao.updateUser(this.user.getId(), contentValues, false);
            this.signInFragment.localSave.setCoins(this.user.getCoins());
        }
    }

    /**
     * Preloads an interstitial only for players without the pro version, and only when noAdsMode
     * is off.
     */
    public void preloadInterstitial() {
        if (!this.user.getPro_version() && !noAdsMode) {
            this.adsFragment.loadInterstitialAd();
        }
    }

    protected void saveCoinsAndSync() {
        if (this.user.getCoins() >= 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("COINS", Integer.valueOf(this.user.getCoins()));
            this.userDao.updateUser(this.user.getId(), contentValues, false);
            this.signInFragment.localSave.setCoins(this.user.getCoins());
        }
    }

    private void onColorsApplied() {
    }

    public void restoreRootBackground() {
        this.rootLayout.setBackground(this.backgroundLayer);
    }

    /**
     * Offered when a limited-move level runs out of moves: a rewarded ad adds moves through
     * addMoreMoves, while declining or closing the ad early ends the game. Input stays locked
     * until one of the two happens.
     */
    public void showMoreMovesOffer() {
        // Locks input and marks the game over as pending until the player watches an ad or
        // declines.
        this.inputLocked = true;
        this.gameOverPending = true;
        SoundManager.getInstance().play("no_more_moves");
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogInfo);
        this.moreMovesView = getLayoutInflater().inflate(R.layout.activity_more_moves, null);
        builder.setView(this.moreMovesView);
        LinearLayout adLayout = (LinearLayout) this.moreMovesView.findViewById(R.id.layout_ad_more_moves);
        int adStatus = checkRewardedAd((ProgressBar) this.moreMovesView.findViewById(R.id.more_move_progress_bar_ad), "more_moves");
        // The ad option is greyed out while no rewarded ad is ready or none exists.
        if (adStatus == 0 || adStatus == -2) {
            adLayout.setBackground(getDrawable(R.drawable.fond_button_disabled));
        }
        final AlertDialog dialog = builder.create();
        // Not cancellable, so back or an outside tap cannot leave input locked with no decision
        // made.
        dialog.setCancelable(false);
        adLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.this.adsFragment.isRewardedLoaded()) {
                    MainActivity.this.adsFragment.showRewardedAd("more_moves");
                    dialog.dismiss();
                } else {
                    Toast.makeText(MainActivity.this.getApplicationContext(), MainActivity.this.getString(R.string.errorLoadVideo), Toast.LENGTH_LONG).show();
                }
            }
        });
        this.moreMovesView.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                MainActivity.this.gameOver();
            }
        });
        dialog.show();
    }

    /**
     * Clears the lock and the pending flag, then ends the attempt.
     */
    public void gameOver() {
        this.gameOverPending = false;
        this.inputLocked = false;
        handleGameOver();
    }

    public void showWinBackground() {
        this.rootLayout.setBackground(this.layerWin);
    }

    public void setCoinsText(int coins) {
        this.textCoins.setText(NumberFormat.getInstance().format(coins));
    }
}
