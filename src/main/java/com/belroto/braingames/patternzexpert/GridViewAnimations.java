/*
 * Drives the board's scripted sequences: step-by-step hints, auto-played solutions, the
 * group-by-group win sequence and the end-of-pack exit. Hints and solutions share one stack of
 * pieces, shapeStack, which a builder fills with one entry per turn a piece needs. startHint or
 * startSolution then plays the stack from its top index down to 0, with each rewindHint or
 * stepSolution call turning one piece and playNextStep scheduling the next call after a turn ends.
 * The win sequence runs animateGroups, which lights each group in turn through showGroup; the last
 * group's playScaleAnimation pulses the grid, and finishAnimations hands over to the activity.
 * initAnimations must run first, because many methods read mainActivity and the slide animation it
 * builds.
 */
package com.belroto.braingames.patternzexpert;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.game.ColorScheme;
import app.game.SoundManager;
import app.rules.PatternUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

public class GridViewAnimations extends GridLayout {
    /**
     * Peak scale of the win pulse, indexed by the larger grid dimension minus one, so only grids
     * up to 8 on a side have an entry.
     */
    private static final float[] scaleFactors = new float[]{1.5f, 1.5f, 1.4f, 1.4f, 1.3f, 1.3f, 1.2f, 1.2f};
    /**
     * Index into shapeStack of the next solution entry; it counts down from the top to 0.
     */
    int solutionCursor;
    /**
     * Index into shapeStack of the next hint entry; it counts down from the top to 0.
     */
    int hintCursor;
    /**
     * Set by startHint and passed to showHint, where true picks the HINT action and false picks
     * HINT_AUTO.
     */
    boolean autoHint;
    /**
     * Board pieces, indexed like initialPattern and intermediateKeyPattern, so shapes[i][j] pairs
     * with pattern[i][j].
     */
    PieceView[][] shapes;
    PieceView[][] solutionShapesToAnimate;
    /**
     * Pieces split by group: the win sequence lights one row of this array per step, and child i
     * of goalLayout stands for group i.
     */
    PieceView[][] shapesByGroup;
    /**
     * Per-cell patterns; only the value at index 1 of each cell is read, as the orientation target
     * given to the rotation helpers.
     */
    int[][][] initialPattern, intermediateKeyPattern;

    LinearLayout goalLayout;
    ScaleAnimation scaleAnimation;
    TranslateAnimation translateAnimation;
    public MainActivity mainActivity;
    /**
     * Turns to play, one entry per turn a piece needs, so a piece turned twice appears twice.
     * Entries are read by index from the top (size - 1) down to 0, so the last one pushed plays
     * first.
     */
    Stack<PieceView> shapeStack;
    /**
     * Hint timings in milliseconds, set by startHint: the wait before the first step, the wait
     * between steps, and the wait before the next piece's border shows.
     */
    int startDelay;
    int stepDelay;
    int returnDelay;
    boolean solving = false;
    boolean hinting = false;

    /**
     * Interval between win-sequence steps; animateGroups sets it to 1000 or 600 ms.
     */
    int stepDuration = 600;
    /**
     * Index of the group the win sequence is showing, shared by the callbacks that animateGroups
     * posts.
     */
    int animationStep;
    /**
     * Extra animations after a turn that doesn't win. Nothing turns them on in this version.
     */
    boolean hasGroupAnimation = false;
    boolean hasMergeAnimation = false;
    long groupAnimationDelay = 0;

    public GridViewAnimations(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Listener for the grid's win pulse. 500 ms after the pulse starts, it plays the level-end
     * sound and calls setNbPiecesEnabled(false) on each piece of a nonzero type. When the pulse
     * ends, it turns them back on and restores the activity background.
     */
    public class LevelEndListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
            for (int i = 0; i < shapesByGroup.length; i++) {
                for (int j = 0; j < shapesByGroup[i].length; j++) {
                    if (shapesByGroup[i][j].type != 0) {
                        shapesByGroup[i][j].setNbPiecesEnabled(true);
                    }
                }
            }
            mainActivity.restoreRootBackground();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SoundManager.getInstance().play("endlevel");
                    for (int i = 0; i < shapesByGroup.length; i++) {
                        for (int j = 0; j < shapesByGroup[i].length; j++) {
                            if (shapesByGroup[i][j].type != 0) {
                                shapesByGroup[i][j].setNbPiecesEnabled(false);
                            }
                        }
                    }
                }
            }, 500);
        }

    }

    /**
     * Plays the hint entry at hintCursor, then moves the cursor down one; the next call comes from
     * playNextStep once the turn ends. If the activity has asked to stop, it ends hinting, clears
     * the busy state and wipes piece backgrounds instead of turning anything.
     */
    public void rewindHint() {
        boolean keepBackground = false;
        final PieceView p = shapeStack.get(hintCursor);
        int px = p.getIdX();
        int py = p.getIdY();
        if (!mainActivity.stopRequested) {
            // Unless this is the bottom entry, the next entry's border shows after returnDelay.
            // keepBackground marks that the next turn is on this same cell, as when a piece needs
            // two turns in a row.
            if (hintCursor != 0) {
                final PieceView next = shapeStack.get(hintCursor - 1);
                int nx = next.getIdX();
                int ny = next.getIdY();
                if (nx == px && ny == py) {
                    keepBackground = true;
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        next.showBorder();
                    }
                }, returnDelay);
            }
            boolean last = false;

            // Index 0 is the last hint: that piece is locked and the hint and solution buttons
            // come back; otherwise the cursor steps down. Example: a stack of 3 entries plays
            // indexes 2, 1 and then 0, and only index 0 locks.
            if (hintCursor == 0) {
                last = true;
            }

            p.locked = last;
            p.keepBackground = keepBackground;
            p.setHint(true);

            showHint(p, autoHint);
            if (last) {
                mainActivity.enableHintAndSolution();
                hinting = false;
            } else {
                hintCursor--;
            }
        } else {
            hinting = false;
            mainActivity.clearBusyState();
            updateShapes();
        }
    }

    /**
     * Solution counterpart of rewindHint, with the same cursor walk over shapeStack. Here the next
     * border waits a fixed 600 ms, the turn uses the SOLUTION action, and the final entry only
     * clears solving, leaving the buttons as they are.
     */
    public void stepSolution() {
        boolean keepBackground = false;
        final PieceView p = shapeStack.get(solutionCursor);
        int px = p.getIdX();
        int py = p.getIdY();
        if (!mainActivity.stopRequested) {
            if (solutionCursor != 0) {
                final PieceView next = shapeStack.get(solutionCursor - 1);
                int nx = next.getIdX();
                int ny = next.getIdY();
                if (nx == px && ny == py) {
                    keepBackground = true;
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        next.showBorder();
                    }
                }, 600);
            }
            boolean last = false;

            if (solutionCursor == 0) {
                last = true;
            }

            p.locked = last;
            p.keepBackground = keepBackground;
            p.startTurn(false, PieceView.ActionType.SOLUTION);

            if (last) {
                solving = false;
            } else {
                solutionCursor--;
            }
        } else {
            solving = false;
            mainActivity.clearBusyState();
            updateShapes();
        }
    }

    /**
     * Runs after each hint or solution turn that is not the last: plays the next entry.
     */
    public void playNextStep() {
        // Hints wait stepDelay (1200 ms auto, 500 ms manual); solutions wait a fixed 300 ms. With
        // neither flag set, as after a stop or the final entry, nothing is posted.
        if (hinting) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rewindHint();
                }
            }, stepDelay);
        } else if (solving) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stepSolution();
                }
            }, 300);
        }
    }

    /**
     * Ends any hint or solution run and hands the board back to the player: pieces turn on taps
     * again and the overlay goes.
     */
    public void resetAnimations() {
        hinting = false;
        solving = false;
        // Walks mainActivity.cells rather than this grid's shapes array.
        for (PieceView[] row : mainActivity.cells) {
            for (PieceView p : row) {
                p.locked = false;
                p.setHint(false);
                p.enableInteraction();
            }
        }
        mainActivity.overlayView.setVisibility(INVISIBLE);
    }

    /**
     * Undoes what the win animation left on the board, before a solved level is replayed.
     */
    public void clearWinAnimation() {
        clearAnimation();
        for (PieceView[] row : mainActivity.cells) {
            for (PieceView p : row) {
                p.linkPending = false;
            }
        }
    }

    /**
     * Turns back every piece whose rotation no longer matches the activity's current pattern.
     */
    public void cancelRotation() {
        for (PieceView[] row : mainActivity.cells) {
            for (PieceView p : row) {
                // computeRotation gets the piece type, the target orientation from currentPattern
                // and the piece's current turn count. Type-0 cells and pieces that need zero steps
                // are left alone.
                int steps = PatternUtils.computeRotation(p.type,
                        mainActivity.currentPattern[p.getIdX()][p.getIdY()][1], p.getRotationCount());
                if (p.type != 0 && steps != 0) {
                    p.animateRotation(steps);
                }
            }
        }
    }

    /**
     * Calls playEmphasis on the board of each piece of a nonzero type in mainActivity.cells;
     * playMergeAnimation plays the fusion sound first.
     */
    public void playGroupAnimation() {
        for (PieceView[] row : mainActivity.cells) {
            for (PieceView p : row) {
                if (p.type != 0) {
                    p.board.playEmphasis();
                }
            }
        }
    }

    public void playMergeAnimation() {
        SoundManager.getInstance().play("fusion");
        playGroupAnimation();
    }

    public void setIntermediateKeyPattern(int pattern[][][]) {
        intermediateKeyPattern = pattern;
    }

    public int[][][] getInitialPattern() {
        return initialPattern;
    }

    public void setInitialPattern(int pattern[][][]) {
        initialPattern = pattern;
    }

    public void setGoalLayout(LinearLayout layout) {
        goalLayout = layout;
    }

    public void setShapesByGroup(PieceView[][] shapesByGroup) {
        this.shapesByGroup = shapesByGroup;
    }

    /**
     * Turns off taps on every piece in shapes while a sequence plays; does nothing while shapes is
     * null.
     */
    public void resetAllShapes() {
        if (shapes != null) {
            for (int i = 0; i < shapes.length; i++) {
                for (int j = 0; j < shapes[i].length; j++) {
                    shapes[i][j].disableInteraction();
                }
            }
        }
    }

    /**
     * Turns taps back on for every piece; does nothing while shapes is null.
     */
    public void refreshShapes() {
        if (shapes != null) {
            for (int i = 0; i < shapes.length; i++) {
                for (int j = 0; j < shapes[i].length; j++) {
                    shapes[i][j].enableInteraction();
                }
            }
        }
    }

    /**
     * Clears every piece's background; unlike the two methods above, it needs shapes to be set.
     */
    public void updateShapes() {
        for (int i = 0; i < shapes.length; i++) {
            for (int j = 0; j < shapes[i].length; j++) {
                shapes[i][j].clearBackground();
            }
        }
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public PieceView[][] getSolutionShapesToAnimate() {
        return solutionShapesToAnimate;
    }

    /**
     * Scans shapes row by row and stops at the first nonzero-type piece not yet at its
     * intermediateKeyPattern target. It pushes that piece once per turn it needs and returns its
     * {i, j}. It returns null with an empty stack when every piece already matches. Example: if
     * cell (1, 2) is the first one and needs 2 turns, the stack holds that piece twice and {1, 2}
     * is returned.
     */
    public int[] buildHintStack() {
        shapeStack = new Stack<PieceView>();
        for (int i = 0; i < shapes.length; i++) {
            for (int j = 0; j < shapes[i].length; j++) {
                if (shapes[i][j].type != 0
                        && shapes[i][j].computeTargetRotation(intermediateKeyPattern[i][j][1]) != 0) {
                    int[] first = null;
                    for (int ii = 0; ii < shapes[i][j]
                            .computeTargetRotation(intermediateKeyPattern[i][j][1]); ii++) {
                        shapeStack.push(shapes[i][j]);
                        if (ii == 0) {
                            first = new int[]{i, j};
                        }
                    }
                    return first;
                }
            }
        }

        return null;
    }

    /**
     * Drops path cells that appear in hintSeries (null counts as empty) and reverses the rest. It
     * then pushes the piece at the first remaining cell once for each leading entry equal to it.
     * Example: path (2,2), (2,2), (0,1) with no hints reverses to (0,1), (2,2), (2,2), so (0,1) is
     * pushed once and returned. At least one cell must survive the filter, or get(0) throws.
     */
    public int[] pushUnmatchedPath(List<int[]> path, List<int[]> hintSeries) {
        if (hintSeries == null) {
            hintSeries = new ArrayList<>();
        }
        List<int[]> unmatchedPath = new ArrayList<>();
        for (int[] p : path) {
            boolean match = false;
            for (int[] h : hintSeries) {
                if (p[0] == h[0] && p[1] == h[1]) {
                    match = true;
                }
            }
            if (!match) {
                unmatchedPath.add(p);
            }
        }
        Collections.reverse(unmatchedPath);

        int[] firstCell = unmatchedPath.get(0);
        shapeStack = new Stack<PieceView>();

        for (int i = 0; i < unmatchedPath.size()
                && firstCell[0] == unmatchedPath.get(i)[0] && firstCell[1] == unmatchedPath.get(i)[1]; i++) {
            shapeStack.push(shapes[firstCell[0]][firstCell[1]]);
        }

        return firstCell;
    }

    /**
     * Fills shapeStack for startSolution. Timed levels push each solutionSeries cell in order, one
     * entry per cell, skipping cells in the game's hint series string. Other levels walk
     * solutionShapesToAnimate from the last row up, columns left to right, pushing each
     * nonzero-type piece once per turn it needs to reach intermediateKeyPattern. Because play
     * starts at the top, the last column of row 0 turns first.
     */
    public void buildAnimationStack() {
        shapeStack = new Stack<PieceView>();
        if (mainActivity.currentLevelInfo.timed) {
            for (int i = 0; i < mainActivity.solutionSeries.length; i++) {
                int x = mainActivity.solutionSeries[i][0];
                int y = mainActivity.solutionSeries[i][1];
                boolean match = false;
                if (mainActivity.currentGame.getHintSeries() != null
                        && !"".equals(mainActivity.currentGame.getHintSeries())) {
                    List<int[]> hintSeries = PatternUtils.parseHintSeries(mainActivity.currentGame
                            .getHintSeries());
                    for (int[] h : hintSeries) {
                        if (h[0] == x && h[1] == y) {
                            match = true;
                        }
                    }
                }
                if (!match) {
                    shapeStack.push(shapes[x][y]);
                }
            }
            return;
        }

        for (int i = solutionShapesToAnimate.length - 1; i >= 0; i--) {
            for (int j = 0; j < solutionShapesToAnimate[i].length; j++) {
                PieceView shape = solutionShapesToAnimate[i][j];
                if (shape.type != 0) {
                    for (int ii = 0; ii < shape.computeTargetRotation(intermediateKeyPattern[shape
                            .getIdX()][shape.getIdY()][1]); ii++) {
                        shapeStack.push(shape);
                    }
                }
            }
        }
    }

    /**
     * Stores the activity and builds the slide shared by the goal bar and message. After 500 ms,
     * the view moves up by its own height over 800 ms, then one repeat in REVERSE mode brings it
     * back.
     */
    public void initAnimations(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1f);
        translateAnimation.setStartOffset(500);
        translateAnimation.setDuration(800);
        translateAnimation.setFillAfter(true);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        translateAnimation.setRepeatCount(1);
        translateAnimation.setInterpolator(new OvershootInterpolator(1.0f));
    }

    /**
     * rewindHint passes autoHint here as animate.
     */
    public void showHint(PieceView p, boolean animate) {
        if (animate) {
            p.startTurn(false, PieceView.ActionType.HINT);
        } else {
            p.startTurn(false, PieceView.ActionType.HINT_AUTO);
        }
    }

    /**
     * Clears hintLinkActivated and the background on every piece; clearShapeStates below also
     * clears hintMode.
     */
    public void resetShapeState() {
        for (int i = 0; i < shapes.length; i++) {
            for (int j = 0; j < shapes[i].length; j++) {
                shapes[i][j].hintLinkActivated = false;
                shapes[i][j].clearBackground();
            }
        }

    }

    /**
     * Marks every piece of the group linkPending and recolors it with the final-animation role;
     * clearWinAnimation resets the flag.
     */
    public void setGroupFinal(int group) {
        for (int ii = 0; ii < shapesByGroup[group].length; ii++) {
            PieceView p = shapesByGroup[group][ii];
            p.linkPending = true;
            p.setTypeColor(ColorScheme.ColorRole.FINAL_ANIMATION);
        }
    }

    public void clearShapeStates() {
        for (int i = 0; i < shapes.length; i++) {
            for (int j = 0; j < shapes[i].length; j++) {
                shapes[i][j].hintLinkActivated = false;
                shapes[i][j].hintMode = false;
                shapes[i][j].clearBackground();
            }
        }
    }

    /**
     * Keeps only the path cells listed in skipList, ordered by skipList reversed, and a cell
     * repeated in path is pushed once per repeat. Collections.reverse reorders the caller's list
     * in place. Example: skipList (0,0), (1,1), with both in path, pushes (1,1) then (0,0), so
     * (0,0) plays first.
     */
    public void setSolutionPath(List<int[]> path, List<int[]> skipList) {
        if (skipList == null) {
            skipList = new ArrayList<>();
        }
        shapeStack = new Stack<PieceView>();
        Collections.reverse(skipList);
        for (int[] s : skipList) {
            for (int[] p : path) {
                if (p[0] == s[0] && p[1] == s[1]) {
                    shapeStack.push(shapes[p[0]][p[1]]);
                }
            }
        }
    }

    /**
     * Plays the end-of-pack animation from resources on the whole grid and calls showEndPack when
     * it ends. As it starts, it hides the number grid at once and applies a shared fade to the
     * goal bar. On tutorial levels the fade also covers the tutorial icon and the actions bar. The
     * fade waits 1000 ms, lasts 600 ms and holds at transparent.
     */
    public void playEndPackAnimation() {
        final AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
        fade.setStartOffset(1000);
        fade.setDuration(600);
        fade.setFillAfter(true);

        Animation anim = AnimationUtils.loadAnimation(mainActivity.getApplicationContext(),
                R.anim.end_pack_animation);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mainActivity.goalLayout.startAnimation(fade);
                if (mainActivity.tutoLevelFlag) {
                    mainActivity.tutoIconButton.startAnimation(fade);
                    mainActivity.actionsLayout.startAnimation(fade);
                }
                mainActivity.gridLayoutNumbers.setVisibility(INVISIBLE);
                // The tutorial pack gets no sound; its message text fades out instead.
                if (!mainActivity.pack.equals("tuto")) {
                    SoundManager.getInstance().play("endpack");
                } else {
                    mainActivity.messageText.startAnimation(fade);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mainActivity.showEndPack();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(anim);
    }

    /**
     * Posts one callback per group at stepDuration * i, 1000 ms with enabled set and 600 ms
     * without. For 3 groups with enabled set, these run at 1000, 2000 and 3000 ms. The first two
     * advance the group, and the last calls finishAnimations.
     */
    public void animateGroups(final boolean enabled) {
        // Pieces go inert and lose hint state before group 0 shows.
        resetAllShapes();
        resetShapeState();
        animationStep = 0;
        // Group 0 shows at once, and the posted callbacks handle the remaining steps.
        showGroup(0, enabled);

        if (enabled) {
            stepDuration = 1000;
        } else {
            stepDuration = 600;
        }
        Handler handler = new Handler();
        for (int i = 1; i <= shapesByGroup.length; i++) {
            // Each callback reads the shared animationStep rather than its own i, so the steps
            // rely on the callbacks firing in posting order. With a single group, showGroup(0)
            // starts the pulse and the one callback goes straight to finishAnimations.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (animationStep == shapesByGroup.length - 1) {
                        finishAnimations();
                    } else {
                        animationStep++;
                        setGroupFinal(animationStep - 1);
                        showGroup(animationStep, enabled);
                    }

                }
            }, stepDuration * i);
        }
    }

    /**
     * Freezes each nonzero-type piece in a game-over state: flagged, untappable, recolored and
     * with its hint link cleared.
     */
    public void showGameOver() {
        for (int i = 0; i < shapes.length; i++) {
            for (int j = 0; j < shapes[i].length; j++) {
                if (shapes[i][j].type != 0) {
                    shapes[i][j].gameOver = true;
                    shapes[i][j].disableInteraction();
                    shapes[i][j].setTypeColor(ColorScheme.ColorRole.SHAPE_GAME_OVER);
                    shapes[i][j].clearHintLink();
                }
            }
        }
    }

    /**
     * Lights one step of the win sequence. Goal views before the group get the final background,
     * the group's own view gets the animated one, and later views stay as they are. The group's
     * pieces then enter animation mode and the fusion sound plays.
     */
    public void showGroup(int group, boolean enabled) {
        for (int i = 0; i < shapesByGroup.length; i++) {
            TextView goalView = (TextView) goalLayout.getChildAt(i);
            if (goalView != null) {
                goalView.clearAnimation();
                if (i == group) {
                    goalView.setBackground(mainActivity.drawableGoalAnimation);
                } else if (i < group) {
                    goalView.setBackground(mainActivity.drawableGoalFinal);
                }
            }
        }
        for (int i = 0; i < shapesByGroup[group].length; i++) {
            shapesByGroup[group][i].enterAnimationMode();
        }

        SoundManager.getInstance().play("fusion");

        // All groups shown
        if (group == shapesByGroup.length - 1) {
            // With enabled set, the pulse waits 500 ms; otherwise it starts at once.
            if (enabled) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playScaleAnimation();
                    }
                }, 500);
            } else {
                playScaleAnimation();
            }
        }
    }

    /**
     * Plays a shapeStack built beforehand as a hint. The top entry is outlined and flagged as a
     * hint at once, and the first rewindHint runs after startDelay. Auto hints use 1500, 1200 and
     * 600 ms for the start, step and border delays; manual hints use 500, 500 and 300. With an
     * empty stack, the overlay shows and nothing is scheduled.
     */
    public void startHint(boolean auto) {
        autoHint = auto;
        resetAllShapes();
        mainActivity.overlayView.setVisibility(VISIBLE);
        if (!shapeStack.empty()) {
            shapeStack.lastElement().showBorder();
            shapeStack.lastElement().setHint(true);
        }
        if (autoHint) {
            stepDelay = 1200;
            startDelay = 1500;
            returnDelay = 600;
        } else {
            stepDelay = 500;
            startDelay = 500;
            returnDelay = 300;
        }
        if (shapeStack.size() > 0) {
            hintCursor = shapeStack.size() - 1;
            hinting = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rewindHint();
                }
            }, startDelay);
        }
    }

    /**
     * Builds its own stack through buildAnimationStack after making pieces inert and clearing hint
     * state. It outlines the top entry and starts stepping 1500 ms later.
     */
    public void startSolution() {
        resetAllShapes();
        resetShapeState();
        mainActivity.overlayView.setVisibility(VISIBLE);
        buildAnimationStack();
        if (!shapeStack.empty()) {
            shapeStack.lastElement().showBorder();
            solutionCursor = shapeStack.size() - 1;
            solving = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stepSolution();
                }
            }, 1500);
        }
    }

    public void playScaleAnimation() {
        // Example: a 4 by 6 grid gives maxSize 6, so index 5 and a 1.2 pulse.
        int maxSize = Math.max(mainActivity.columnCount, mainActivity.rowCount);

        float scale = scaleFactors[maxSize - 1];

        // Scales about the grid's centre: it waits 500 ms, grows over 500 ms, then shrinks back
        // through the single reversed repeat. LevelEndListener reacts to its start and end.
        scaleAnimation = new ScaleAnimation(1.0f, scale, 1.0f, scale,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

        scaleAnimation.setStartOffset(500);
        scaleAnimation.setDuration(500);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setFillBefore(false);
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.setInterpolator(new OvershootInterpolator(1.0f));
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setAnimationListener(new LevelEndListener());
        startAnimation(scaleAnimation);

        if (mainActivity.tutoLevelFlag) {
            AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
            fade.setDuration(600);
            fade.setFillAfter(true);
            mainActivity.tutoIconButton.startAnimation(fade);
        }

        // Both views share one translateAnimation instance. They slide in every case except a
        // tutorial-pack level at realLevel 1 or below outside an auto scenario.
        if (mainActivity.autoScenario) {
            goalLayout.startAnimation(translateAnimation);
            mainActivity.messageText.startAnimation(translateAnimation);
        } else if (!"tuto".equals(mainActivity.pack) || mainActivity.realLevel > 1) {
            goalLayout.startAnimation(translateAnimation);
            mainActivity.messageText.startAnimation(translateAnimation);
        }

    }

    /**
     * Turns every non-type-0 piece back toward initialPattern and unlocks it. It reads
     * mainActivity.cells, not this grid's shapes.
     */
    public void replayPattern() {
        resetAllShapes();
        SoundManager.getInstance().play("replay");
        for (int i = mainActivity.cells.length - 1; i >= 0; i--) {
            for (int j = 0; j < mainActivity.cells[i].length; j++) {
                PieceView shape = mainActivity.cells[i][j];
                if (shape.type != 0) {
                    // The target orientation is the second value of initialPattern at the piece's
                    // own id. Unlike cancelRotation, this calls animateRotation even when
                    // computeRotation returns zero.
                    int targetRot = PatternUtils.computeRotation(shape.type,
                            initialPattern[shape.getIdX()][shape.getIdY()][1],
                            shape.getRotationCount());
                    shape.locked = false;
                    shape.animateRotation(targetRot);
                }
            }
        }
    }

    public void setSolutionShapesToAnimate(PieceView[][] solutionShapesToAnimate) {
        this.solutionShapesToAnimate = solutionShapesToAnimate;
    }

    public void setShapes(PieceView[][] shapes) {
        this.shapes = shapes;
    }

    /**
     * Pushes hint cells from last to first, each once per turn it needs, so the first hint cell
     * ends on top and plays first. Example: hints (0,0) needing 1 turn and (1,2) needing 2 push
     * (1,2), (1,2), (0,0), with (0,0) at top index 2.
     */
    public void setHintSeries(List<int[]> hintSeries) {
        shapeStack = new Stack<PieceView>();
        for (int l = hintSeries.size() - 1; l >= 0; l--) {
            int x = hintSeries.get(l)[0];
            int y = hintSeries.get(l)[1];
            for (int ii = 0; ii < shapes[x][y]
                    .computeTargetRotation(intermediateKeyPattern[x][y][1]); ii++) {
                shapeStack.push(shapes[x][y]);
            }
        }
    }

    /**
     * Last step of the win sequence: it marks the group at animationStep final, switches every
     * goal view to the final background, hides the overlay and hands over to the activity's
     * end-of-level flow.
     */
    public void finishAnimations() {
        setGroupFinal(animationStep);
        for (int i = 0; i < shapesByGroup.length; i++) {
            TextView goalView = (TextView) goalLayout.getChildAt(i);
            if (goalView != null) {
                goalView.clearAnimation();
                goalView.setBackground(mainActivity.drawableGoalFinal);
            }
        }
        mainActivity.overlayView.setVisibility(View.INVISIBLE);
        mainActivity.animateEndOfLevel();
    }
}
