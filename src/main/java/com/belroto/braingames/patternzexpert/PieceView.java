/*
 * Draws one rotatable puzzle piece as a square custom view and animates its turns. The piece's
 * type selects, in computeShapes, unit-square line segments and optional arc shapes for each
 * rotation state, and onDraw scales the set for the current rotation count by the view height.
 * Touches and playAction start quarter-turn RotateAnimations whose listeners advance the rotation
 * count, update fields on the companion HintArrowView board, and notify the ToggleListener and
 * RotationFinishListener. Linked pieces point at each other through nextLinked and previousLinked,
 * so a turn started on one also plays on the next. Shapes and animations built before
 * onSizeChanged supplies a real size collapse to the origin, so the rebuild there is what makes
 * them usable.
 */
package com.belroto.braingames.patternzexpert;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import java.util.Random;

import app.game.ColorScheme;
import app.rules.RotationRules;

public class PieceView extends View {
    /**
     * Line thickness in pixels, set to size/7.5 in initialize; a 150 px piece gets 20 px strokes.
     * computeShapes also uses it to extend segment ends by half a stroke.
     */
    float strokeWidth;
    /**
     * Side length in pixels, taken from the height in onSizeChanged and again at each onDraw; it
     * is 0 until the first layout.
     */
    float size;
    /**
     * Indexed by rotation count; each entry is a list of {x1, y1, x2, y2} segments in unit-square
     * coordinates, multiplied by size when drawn.
     */
    public float[][][] lineSegments;
    /**
     * Also indexed by rotation count; entries hold either {cx, cy, r} circles or {left, top,
     * right, bottom} oval bounds in unit-square coordinates, and computeShapes decides the form by
     * type.
     */
    public float[][][] arcSegments;
    /**
     * Per-rotation pairs of unit-square points, {x1, y1, x2, y2}, filled by computeShapes
     * alongside the segments.
     */
    public float[][] dotCoordinates;
    /**
     * Pixel rectangles built from arcSegments at the current size, one array per rotation state;
     * onDraw reads arcRects[rotationCount] in arc mode.
     */
    private RectF arcRects[][];
    
    // arrays d'objets et paints utilisés pour les rendus
    
    private Paint fillPaint;
    /**
     * Stroke paint for every shape drawn in onDraw; its color is reloaded from colorPalette at
     * each draw, so a colorType change shows without rebuilding the paint.
     */
    private Paint linePaint;
    private Paint guidePaint;
    /**
     * After initialize this refers to the same Paint object as fillPaint, so the text size and
     * alignment set through it also apply to fillPaint.
     */
    private Paint textPaint;
    
    public float fraction = 0;
    
    // bordure/séparation autour de la shape si true
    
    boolean separation = true;
    
    // nombre de pièces de couleurs affichées dans la shape
    
    int nbPieces = -1;
    
    // gestion de l'interactivité de la vue (rotations, réponses au touch...)
    
    boolean interactive = true;
    
    boolean layoutDone = false;
    
    /**
     * While true, touches do not start a turn; set through setBusy.
     */
    boolean busy = false;
    
    /**
     * Kept in step with board.countEnabled whenever animations start or end, so the board hides
     * its count while the piece moves.
     */
    boolean displayed = true;
    
    /**
     * Cleared while an appear or turn animation runs; onDraw draws the rotation hint arrow only
     * while it is true.
     */
    boolean ready = true;
    
    // si true, on affiche les arcs au lieu des lignes
    
    private boolean evolutionMode = false;
    
    // true si la shape possède des coordonnées de lignes pour dessiner des arcs
    
    boolean hasArcs = false;
    
    int unitScale = 1;
    
    boolean locked = false;
    
    // is the number of pieces enabled in current config ?
    
    boolean nbPiecesEnabled = true;
    
    //links shown with dotted borders ?
    
    boolean linkShown = false;
    
    /**
     * Together with linkShown, stops updateBorder from showing a link border; finishRotation
     * clears both.
     */
    boolean linkPending = false;
    
    /**
     * Required for updateBorder to show link borders and for clearHintLink to remove the
     * background.
     */
    boolean hintLinkActivated = false;
    
    /**
     * When true, a touch only shows the dotted border for 600 ms instead of turning the piece.
     */
    boolean hintMode = false;
    
    /**
     * Must be set before an ORDINAIRE action plays, because playAction calls startRipple on it
     * directly.
     */
    public RippleView ripple;
    
    /**
     * Enables drawRotationArrow at the start of onDraw.
     */
    boolean showRotationHint = false;
    
    /**
     * Set by TurnListener when a turn starts and cleared when it ends; onTouchEvent ignores
     * presses while it is true.
     */
    boolean rotating = false;
    
    /**
     * pendingTurn marks a turn that has been requested but has not ended; turnDone marks that this
     * piece already reported on=true. TurnListener reads both on the linked neighbours to choose
     * which piece reports on.
     */
    boolean pendingTurn = false;
    
    boolean turnDone = false;
    
    boolean forwardTurn = false;
    
    /**
     * Lets onDraw start animationSet exactly once, on the first draw at full layout height.
     */
    boolean animationPending = true;
    
    private ToggleListener toggleListener;
    private RotationFinishListener rotationFinishListener;
    
    /**
     * Distance, in unit-square units, by which segment ends are pushed past the edges; see
     * setEpsilonPourColler.
     */
    float epsilon = 0;
    
    /**
     * Chooses the intro animation in initialize, gates all touch handling, and lets AppearListener
     * report to rotationFinishListener.
     */
    boolean spinIn;
    
    // pièces liées : la rotation de l'une entraîne celle de la suivante
    
    public PieceView nextLinked = null;
    /**
     * Set on the next piece by startTurn and cleared by TurnListener when that piece's turn ends.
     */
    public PieceView previousLinked = null;
    /**
     * Chooses which of the two dotted link borders updateBorder shows.
     */
    public boolean isLinked = false;
    
    // static variables shared between objects
    public static float borderRatio = 0.008f;
    /**
     * Role looked up in colorPalette for the line color; the setters below copy it to
     * board.colorMode as well.
     */
    ColorScheme.ColorRole colorType;
    
    /**
     * SOLUTION, HINT, HINT_AUTO and WELCOMETUTO each pick their own rotation animation in
     * playAction and may play when the piece is not interactive; every other value uses the
     * regular turn with a ripple.
     */
    public static enum ActionType {
    	HINT_AUTO,
    	HINT,
    	SOLUTION,
    	ORDINAIRE,
		WELCOMETUTO, LINKED,LINKER,
		BACKWARDS;
	}
    
    /**
     * Read by TurnListener to decide between clearing the background and refreshing the link
     * border, then reset to null.
     */
    ActionType lastAction;
    
    public ColorScheme colorPalette;

    /**
     * Grid position; initialize gives the four cells where both values are 1 or 2 a longer intro
     * spin.
     */
    int idX, idY;
    /**
     * Shape selector: 0 draws nothing and takes no touches, and the value indexes
     * RotationRules.rotationCounts.
     */
    public int type;
    
    /**
     * Current state in 0 to rotationCounts[type] - 1; indexes lineSegments and arcRects and is
     * copied to board.arrowIndex.
     */
    private int rotationCount;
    
    /**
     * Built in initialize as 0 to 90 degree quarter turns around the center that differ in
     * duration: 200 ms regular, 600 ms solution, 300 ms hint auto, 100 ms tutorial and 600 ms
     * hint. counterRotateAnim is rebuilt by each animateRotation call.
     */
    RotateAnimation rotateAnim, counterRotateAnim, initialRotateAnim, solutionAnim, 
    					hintAutoAnim, hintAnim,tutorialAnim;
    
    /**
     * Built by playDisappearAnimation; ShrinkListener starts growAnim when shrinkAnim ends.
     */
    ScaleAnimation shrinkAnim, growAnim;
    AnimationSet animationSet;
    int cellX, cellY;
    /**
     * When true, TurnListener keeps the background after solution and hint turns.
     */
    public boolean keepBackground = false;
    
    boolean highlighted = false;
    
    boolean gameOver = false;
    
    /**
     * Companion view whose fields follow this piece's state; invalidate redraws it along with the
     * piece.
     */
    HintArrowView board;
    
	/**
	 * Stores position, shape and palette, brings the starting rotation into range and builds the
	 * paints and animations; a count of 5 on a type with 4 states becomes 1. board is assigned
	 * before setRotationCount, which writes to it, and alpha starts near zero so the piece stays
	 * hidden until its intro animation runs.
	 */
	public PieceView(Context context, HintArrowView board, int idX, int idY, int type, int 
    		rotationCount, int cellX, int cellY, ColorScheme colorPalette, boolean spinIn){
        super(context);
        this.idX = idX;
        this.idY = idY;
        this.board=board;
        this.type = type;
        this.cellX=cellX;
        this.cellY=cellY;
        this.colorPalette= colorPalette;
        colorType=ColorScheme.ColorRole.ORDINAIRE;
        setRotationCount(rotationCount % RotationRules.rotationCounts[type]);
        
        this.setAlpha(0.00001f);
        this.spinIn=spinIn;
        this.initialize();
    }
    
    /**
     * Rebuilds paints, shapes and every animation from the current size. The constructor calls it
     * while size is still 0, and onSizeChanged calls it again once the height is known, which is
     * when the size/2 pivots actually center the rotations.
     */
    private void initialize() {
    	layoutDone = false;

    	fillPaint = new Paint();
    	fillPaint.setColor(Color.parseColor(colorPalette.getColor(colorType)));
    		
    	textPaint = fillPaint;
    	textPaint.setTextSize(size/4);
    	textPaint.setTextAlign(Paint.Align.LEFT);
    		
    	// strokeWidth must be set before computeShapes, which uses it for the half-stroke offsets.
    	strokeWidth = size/7.5f;
    	fillPaint.setStrokeWidth(strokeWidth);
    	computeShapes();

    	linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	linePaint.setColor(fillPaint.getColor());
    	linePaint.setStyle(Paint.Style.STROKE);
    	linePaint.setStrokeWidth(strokeWidth);
    		
    	guidePaint = new Paint();
    	guidePaint.setColor(Color.parseColor("#CCCCCC"));
    	guidePaint.setStyle(Paint.Style.STROKE);
    	guidePaint.setStrokeWidth(strokeWidth / 6f);
    		
    	// routine de construction des animations de rotation
    		
    	rotateAnim = new RotateAnimation(0, 90, size/2, size/2);
    	rotateAnim.setStartOffset(0);
    	rotateAnim.setDuration(200);
    	rotateAnim.setFillEnabled(true);
    	rotateAnim.setFillBefore(true);
    		
    	// The regular, solution, hint-auto and hint turns share this one listener, which tells
    	// them apart through lastAction.
    	TurnListener turnListener = new TurnListener();
    	turnListener.setView(this);
    	rotateAnim.setAnimationListener(turnListener);
    		
    	// rotation de solution (plus lente)	
    		
    	solutionAnim = new RotateAnimation(0, 90, size/2, size/2);
    	solutionAnim.setStartOffset(0);
    	solutionAnim.setDuration(600);
    	solutionAnim.setFillEnabled(true);
    	solutionAnim.setFillBefore(true);
    	solutionAnim.setAnimationListener(turnListener);
    		
    	// rotation de hint automatique
    		
    	hintAutoAnim = new RotateAnimation(0, 90, size/2, size/2);
    	hintAutoAnim.setStartOffset(0);
    	hintAutoAnim.setDuration(300);
    	hintAutoAnim.setFillEnabled(true);
    	hintAutoAnim.setFillBefore(true);
    	hintAutoAnim.setAnimationListener(turnListener);
    		
    	// rotation plus rapide des tutoriaux
    		
    	tutorialAnim = new RotateAnimation(0, 90, size/2, size/2);
    	tutorialAnim.setStartOffset(0);
    	tutorialAnim.setDuration(100);
    	tutorialAnim.setFillEnabled(true);
    	tutorialAnim.setFillBefore(true);
    		
    	hintAnim = new RotateAnimation(0, 90, size/2, size/2);
    	hintAnim.setStartOffset(0);
    	hintAnim.setDuration(600);
    	hintAnim.setFillEnabled(true);
    	hintAnim.setFillBefore(true);
    		
    	hintAnim.setAnimationListener(turnListener);
    		
    	// routine de construction d'apparition en fondu toutes shapes
    		    		
    	animationSet=new AnimationSet(true);
    		
    	// With spinIn the piece spins from 90 to 360 degrees while fading in over 800 ms.
    	if (spinIn) {
    			
    		Random randomGenerator = new Random();
    		initialRotateAnim = new RotateAnimation(90,
    				360, size / 2, size / 2);
    		initialRotateAnim.setStartOffset(0);
    			
    		// A random duration in 500 to 1799 ms: values below 500 get 500 added, so 120 becomes
    		// 620 while 1500 stays as it is.
    		int intAnimationTime = randomGenerator.nextInt(1800);
    		if (intAnimationTime < 500)
    			intAnimationTime = 500 + intAnimationTime;
    		initialRotateAnim.setDuration(intAnimationTime);
    		animationSet.addAnimation(initialRotateAnim);
    			
    		AlphaAnimation anim = new AlphaAnimation(0.0f,1.0f);
    			
    		anim.setDuration(800);
    			
    		AppearListener appearListener = new AppearListener();
    		appearListener.setView(this);
    			
    		animationSet.addAnimation(anim);
    		animationSet.setAnimationListener(appearListener);
    			
    	} else {
    		
    		// Without spinIn the piece fades in and spins, and a later shrink whose HideListener
    		// makes it invisible is added to the set.
    		AlphaAnimation apparition = new AlphaAnimation(0.0f,1.0f);
    		
    		apparition.setDuration(800);
    		AppearListener appearListener = new AppearListener();
    		appearListener.setView(this);
    		
    		animationSet.addAnimation(apparition);
    		animationSet.setAnimationListener(appearListener);
    		
    		// facteurs dépendant de chaque pièce
    		
    		Random randomGenerator = new Random();
    		int intAnimationTime;
    		// The four central cells turn 630 degrees with a base of 500 to 1799 ms; the others
    		// turn 270 degrees with a base of 200 to 599 ms. The base is doubled below, so 300
    		// becomes 600 ms.
    		if ((idX==1 && idY==2) || (idY==1 && idX==2) || (idY==1 && idX==1) || (idY==2 && idX==2)) {
    			initialRotateAnim = new RotateAnimation(90,
    					720, size / 2, size / 2);
    			intAnimationTime = randomGenerator.nextInt(1800);
    			if (intAnimationTime < 500)
    				intAnimationTime = 500 + intAnimationTime;
    		} else {
    			initialRotateAnim = new RotateAnimation(90,
    					360, size / 2, size / 2);
    			intAnimationTime = randomGenerator.nextInt(600);
    			if (intAnimationTime < 200)
    				intAnimationTime = 200 + intAnimationTime;
    		}
    		initialRotateAnim.setStartOffset(0);
    		initialRotateAnim.setDuration(intAnimationTime*2);
    		animationSet.addAnimation(initialRotateAnim);
    		
    		// randomInt lands in 500 to 999 and halves to a 250 to 499 ms shrink; startOffset
    		// lands in 500 to 1299, so the shrink starts 3000 to 3799 ms into the set.
    		int randomInt =	randomGenerator.nextInt(1000);
    		if (randomInt<500) randomInt = randomInt+500;
    		int startOffset = randomGenerator.nextInt(1300);
    		if (startOffset<500) startOffset = startOffset+500;
    		
    		ScaleAnimation shrink=new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
    				Animation.RELATIVE_TO_SELF, 0.5f,
    				   	Animation.RELATIVE_TO_SELF, 0.5f);
    		shrink.setStartOffset(2500+startOffset);
    		shrink.setDuration(randomInt / 2);
    		shrink.setFillAfter(false);
    		// HideListener makes the view INVISIBLE when the shrink ends.
    		HideListener shrinkListener = new HideListener();
    		shrinkListener.setView(this);
    		
    		shrink.setAnimationListener(shrinkListener);
    		
    		ScaleAnimation grow=new ScaleAnimation(0,1,0,1, 
    				Animation.RELATIVE_TO_SELF, 0.5f,
    				Animation.RELATIVE_TO_SELF, 0.5f);
    		grow.setStartOffset(4000);
    		grow.setDuration(randomInt / 2);
    		HideListener growListener = new HideListener();
    		growListener.setView(this);
    		
    		grow.setAnimationListener(growListener);
    		animationSet.addAnimation(shrink);
    	}
    }
    
    /**
     * Moves only coordinates exactly equal to 0 or 1 inward by borderRatio, and only when
     * separation is on: 1 becomes 0.992 and 0 becomes 0.008, about 1.2 px on a 150 px piece.
     * Values such as 0.5, or ends pushed past an edge by epsilon, pass unchanged.
     */
    public float applyMargin(float value){
    	float m = (separation) ? borderRatio : 0;
    	if(value==1) value = 1-m;
    	else if(value==0) value = m;
    	return value;
    }
    
    /**
     * Returns the state one quarter turn back, wrapping below zero: with 4 states, 0 gives 3 and 2
     * gives 1. rotationCount itself is left unchanged.
     */
    public int getBackRotationCount(){
    	int newcount = rotationCount - 1;
    	if(newcount<0) newcount+=RotationRules.rotationCounts[type];
    	return newcount;
    }
    
    /**
     * Draws a dashed red arc with a two-stroke arrowhead that shows the turn direction, placed for
     * rotation count 0 or 1; for any other count both paths stay empty and nothing appears.
     */
    public void drawRotationArrow(Canvas canvas) {	
		Paint paint = new Paint();
		float width = getWidth();
		float height = getHeight();
		
		Paint line_rotation_cpt = new Paint();
		line_rotation_cpt.setStyle(Paint.Style.STROKE);
		line_rotation_cpt.setColor(Color.RED);
		line_rotation_cpt.setStrokeWidth(strokeWidth/5);
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.RED);

		paint.setStrokeWidth(strokeWidth/5);
		Path path = new Path();
		Path arrowPath = new Path();
		// Dashes of 20 px on and 10 px off apply to the arc only; the arrowhead uses the solid
		// paint.
		paint.setPathEffect(new DashPathEffect(new float[]{20, 10}, 0));
		RectF oval = new RectF();
		oval.set(width/10,width/10,getWidth()-width/10,getHeight()-height/10);
		
		switch(this.rotationCount){
		case 0:
			// Android measures angles clockwise from the positive x axis, so this arc starts at
			// the upper right and its negative sweep runs 193 degrees counterclockwise over the
			// top and down the left side.
			path.addArc(oval, 310 , -193);
			arrowPath.moveTo(width*3/4+width/15, width/4);
			arrowPath.lineTo(width*3/4+width/15, width/4-width/5);
			arrowPath.moveTo(width*3/4+width/15, width/4);
			arrowPath.lineTo(width*3/4+width/15-width/5, width/4);
			canvas.drawPath(path, paint);
			canvas.drawPath(arrowPath, line_rotation_cpt);		
			break;
		case 1:
			// The same arc started 90 degrees further on, since 400 wraps to 40, with the
			// arrowhead moved to the lower right.
			path.addArc(oval, 400, -193);
			arrowPath.moveTo(width*3/4, width/15+width*3/4);
			arrowPath.lineTo(width*3/4, width/15+width*3/4-width/5);
			arrowPath.moveTo(width*3/4, width/15+width*3/4);
			arrowPath.lineTo(width*3/4+width/5, width/15+width*3/4);
			canvas.drawPath(path, paint);
			canvas.drawPath(arrowPath, line_rotation_cpt);

			break;
		}
		canvas.drawPath(path, paint);
		canvas.drawPath(arrowPath, line_rotation_cpt);
		
	}
    
	public int getRotationCount() {
		return rotationCount;
	}
	
	/**
	 * Redraws board along with the piece, so board must be assigned before the first invalidate.
	 */
	@Override
	public void invalidate() {
		super.invalidate();
		board.invalidate();
	}

	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public int getIdX() {
		return idX;
	}
	
	public int getIdY() {
		return idY;
	}
	
	/**
	 * Keeps board.countEnabled in step with displayed.
	 */
	public void setDisplayed(boolean displayed) {
		this.displayed = displayed;
		board.countEnabled = displayed;
		invalidate();
	}
	
	/**
	 * Also copies the count into board.count.
	 */
	public void setNbPieces(int nbPieces){
		this.nbPieces=nbPieces;
		board.count=nbPieces;
		invalidate();
	}
	
	public void setNbPiecesEnabled(boolean nbPiecesEnabled){
		this.nbPiecesEnabled=nbPiecesEnabled;
		board.drawEnabled=nbPiecesEnabled;
		invalidate();
	}

	/**
	 * Stores the value as given, copies it to board.arrowIndex and does not redraw, so callers
	 * invalidate when needed.
	 */
	public void setRotationCount(int rotationCount) {
		this.rotationCount = rotationCount;
		board.arrowIndex = rotationCount;
	}
	
	/**
	 * Switches onDraw between arcs and lines for types that have arcs, and sets board.mirrored to
	 * match.
	 */
	public void setEvolutionMode(boolean evolutionMode) {
		this.evolutionMode = evolutionMode;
		board.mirrored = evolutionMode;
	}
	
	// prolonge légèrement les segments au-delà des bords de la pièce
	
	public void setEpsilonPourColler(boolean coller) {
		// With coller, epsilon is a fifth of a stroke in unit-square terms: after initialize
		// strokeWidth/size is 1/7.5, so epsilon is about 0.0267. The segments change only after
		// computeShapes runs again, for example through applySnap.
		if (coller) epsilon = strokeWidth * 0.2f / size;
		else epsilon = 0;
	}
	
	/**
	 * Also decides whether updateBorder may show link borders and whether clearHintLink removes
	 * the background.
	 */
	public void setHintLinkActivated(boolean hintLinkActivated) {
		this.hintLinkActivated = hintLinkActivated;
		invalidate();
	}
	
	/**
	 * Counter-rotates by steps quarter turns over 400 ms, then RotateListener subtracts the steps
	 * from the count. Zero steps skip the animation and finish immediately.
	 */
	public void animateRotation(int steps){
		if (steps!=0) {
			// The negative angle turns counterclockwise, so 3 steps gives -270 degrees.
			counterRotateAnim = new RotateAnimation(0,
					-steps * 90, size/2, size/2);
			counterRotateAnim.setStartOffset(0);
			counterRotateAnim.setDuration(400);
			counterRotateAnim.setFillEnabled(true);
			counterRotateAnim.setFillBefore(false);
		
			// A new listener per call carries this call's step count to onAnimationEnd.
			RotateListener rotateListener = new RotateListener();
			rotateListener.setView(this);
			rotateListener.setSteps(steps);

			counterRotateAnim.setAnimationListener(rotateListener);
			startAnimation(counterRotateAnim);
		} else {
			finishRotation();
		}
	}

	/**
	 * Rebuilds the geometry of every rotation state for type from size, strokeWidth and epsilon.
	 * Each case fills lineSegments, and arc types also set hasArcs and arcSegments; after the
	 * switch the arc entries become pixel rectangles. Terms like strokeWidth*0.5/size extend a
	 * segment by half a stroke so it overlaps the line it meets, about 0.0667 at a stroke of
	 * size/7.5.
	 */
	public void computeShapes(){
    lineSegments = new float[4][][];
    arcSegments = new float[4][][];
    arcRects = new RectF[4][];
    dotCoordinates = new float[4][4];
    
    switch (type) {
    // Fills two states: a vertical line through the center, and the same line horizontal.
    case 1:
    	lineSegments[0] = new float[][] {
    			{0.5f,0 - epsilon,0.5f,1+epsilon}
    	};
    	lineSegments[1] = new float[][] {
    			{0 - epsilon,0.5f,1+epsilon,0.5f}
    	};
    	dotCoordinates = new float[][]{
    			{0.5f,0.82f,0.5f,0.18f},
    			{0.82f,0.5f,0.18f,0.5f}
    	};
    	break;
    // Two parallel lines at the thirds, vertical in state 0 and horizontal in state 1.
    case 2:
    	lineSegments[0] = new float[][] {
    			{0.333f,0 - epsilon,0.333f,1+epsilon},
    			{0.666f,0 - epsilon,0.666f,1+epsilon}
    	};
    	lineSegments[1] = new float[][] {	
    			{0 - epsilon,0.333f,1+epsilon,0.333f},
    			{0 - epsilon,0.666f,1+epsilon,0.666f}
    	};
    	dotCoordinates = new float[][] {
    			{(0.333f),0.44f,(0.333f),0.56f},
    			{(0.44f),0.666f,(0.56f),0.666f}
    	};
    	break;
    // Four states, each a stub from 0.2 or 0.8 out to one edge; onDraw adds a circle of radius 0.3
    // for this type, which is where the stubs begin.
    case 3:
    	lineSegments[0] = new float[][] {
    			{0.5f,0.2f,0.5f,0 - epsilon}
    	};
    	lineSegments[1] = new float[][] {
    			{0.8f,0.5f,1+epsilon,0.5f}
    	};
    	lineSegments[2] = new float[][] {
    			{0.5f,0.8f,0.5f,1+epsilon}
    	};
    	lineSegments[3] = new float[][] {
    			{0.2f,0.5f,0 - epsilon,0.5f}
    	};
    	break;
    // The same line layout as type 7 but with edge ends that do not use epsilon.
    case 19:
    	lineSegments[0] = new float[][] {
    			{0.5f,0.333f,1,0.333f},
    			{0.5f,0.666f,1,0.666f},
    			{0.5f,0.333f-(strokeWidth*0.5f/size),0.5f,1}
    	};
    	lineSegments[1] = new float[][] {
    			{0.666f,0.5f,0.666f,1},
    			{0.333f,0.5f,0.333f,1},
    			{0,0.5f,0.666f+(strokeWidth*0.5f/size),0.5f}
    	};
    	lineSegments[2] = new float[][] {
    			{0.5f,0,0.5f,0.666f+(strokeWidth*0.5f/size)},
    			{0,0.333f,0.5f,0.333f},
    			{0,0.666f,0.5f,0.666f}
    	};
    	lineSegments[3] = new float[][] {
    			{0.333f,0,0.333f,0.5f},
    			{0.666f,0,0.666f,0.5f},
    			{0.333f-(strokeWidth*0.5f/size),0.5f,1,0.5f}
    	};
    	hasArcs = true;
    	arcSegments[0] = new float[][] {
    			{0.5f,0.333f,1.5f,1.5f},
    			{0.5f,0.666f,1.5f,1.35f}
    	};
    	arcSegments[0] = new float[][] {
    			{0.5f,0.333f,1.5f,1.5f},
    			{0.5f,0.666f,1.5f,1.35f},
    			{-0.5f,0.333f,0.5f,1.5f}
    	};
    	arcSegments[1] = new float[][] {
    			{-0.5f,0.5f,0.666f,1.5f},
    			{-0.35f,0.5f,0.333f,1.5f}
    	};
    	arcSegments[2] = new float[][] {
    			{-0.5f,-0.5f,0.5f,0.666f},
    			{-0.5f,-0.35f,0.5f,0.333f}
    	};
    	arcSegments[3] = new float[][] {
    			{0.333f,-0.5f,1.5f,0.5f},
    			{0.666f,-0.5f,1.35f,0.5f}
    	};
    	dotCoordinates = new float[][]{
    			{0.69f,0.333f,0.81f,0.333f},
    			{0.666f,0.69f,0.666f,0.81f},
    			{0.19f,0.666f,0.31f,0.666f},
    			{0.333f,0.19f,0.333f,0.31f}
    	};
    	break;
    // An L of two half lines from the center, turned a quarter per state; state 0 reaches right
    // and down. The first point is nudged half a stroke past the center so the arms join without a
    // notch, and each arc entry is a half-size circle centred on the corner between the arms.
    case 6:
    	lineSegments[0] = new float[][] {
    			{0.5f-(strokeWidth*0.5f/size),0.5f,1 + epsilon,0.5f},
    			{0.5f,0.5f,0.5f,1 + epsilon}
    	};
    	lineSegments[1] = new float[][] {
    			{0.5f,0.5f,0.5f,1 + epsilon},
    			{0.5f+(strokeWidth*0.5f/size),0.5f,0 - epsilon,0.5f}
    	};
    	lineSegments[2] = new float[][] {
    			{0.5f+(strokeWidth*0.5f/size),0.5f,0 - epsilon,0.5f},
    			{0.5f,0.5f,0.5f, 0 - epsilon}
    	};
    	lineSegments[3] = new float[][] {
    			{0.5f,0.5f+(strokeWidth*0.5f/size),0.5f, 0 - epsilon},
    			{0.5f,0.5f,1 + epsilon,0.5f}
    	};
    	hasArcs = true;
    	arcSegments[0] = new float[][] {
    			{1.0f,1.0f,0.5f}
    	};
    	arcSegments[1] = new float[][] {
    			{0.0f,1.0f,0.5f}
    	};
    	arcSegments[2] = new float[][] {
    			{0.0f,0.0f,0.5f}
    	};
    	arcSegments[3] = new float[][] {
    			{1.0f,0f,0.5f}
    	};
    	dotCoordinates = new float[][]{
    			{0.5f,0.69f,0.5f,0.81f},
    			{0.31f,0.5f,0.19f,0.5f},
    			{0.5f,0.31f,0.5f,0.19f},
    			{0.69f,0.5f,0.81f,0.5f}
    	};
    	break;
    // Two parallel half lines at the thirds plus a bar at the center that joins them and runs on
    // to an edge, turned a quarter per state; the arc entries are oval bounds that may reach
    // outside the unit square.
    case 7:
    	lineSegments[0] = new float[][] {
    			{0.5f,0.333f,1 + epsilon,0.333f},
    			{0.5f,0.666f,1 + epsilon,0.666f},
    			{0.5f,0.333f-(strokeWidth*0.5f/size),0.5f,1 + epsilon}
    	};
    	lineSegments[1] = new float[][] {
    			{0.666f,0.5f,0.666f,1 + epsilon},
    			{0.333f,0.5f,0.333f,1 + epsilon},
    			{0 - epsilon,0.5f,0.666f+(strokeWidth*0.5f/size),0.5f}
    	};
    	lineSegments[2] = new float[][] {
    			{0.5f,0 - epsilon,0.5f,0.666f+(strokeWidth*0.5f/size)},
    			{0 - epsilon,0.333f,0.5f,0.333f},
    			{0 - epsilon,0.666f,0.5f,0.666f}
    	};
    	lineSegments[3] = new float[][] {
    			{0.333f,0 - epsilon,0.333f,0.5f},
    			{0.666f,0 - epsilon,0.666f,0.5f},
    			{0.333f-(strokeWidth*0.5f/size),0.5f,1 + epsilon,0.5f}
    	};
    	hasArcs = true;
    	arcSegments[0] = new float[][] {
    			{0.5f,0.333f,1.5f,1.5f},
    			{0.5f,0.666f,1.5f,1.35f}
    	};
    	arcSegments[1] = new float[][] {
    			{-0.5f,0.5f,0.666f,1.5f},
    			{-0.35f,0.5f,0.333f,1.5f}
    	};
    	arcSegments[2] = new float[][] {
    			{-0.5f,-0.5f,0.5f,0.666f},
    			{-0.5f,-0.35f,0.5f,0.333f}
    	};
    	arcSegments[3] = new float[][] {
    			{0.333f,-0.5f,1.5f,0.5f},
    			{0.666f,-0.5f,1.35f,0.5f}
    	};
    	dotCoordinates = new float[][]{
    			{0.69f,0.333f,0.81f,0.333f},
    			{0.666f,0.69f,0.666f,0.81f},
    			{0.19f,0.666f,0.31f,0.666f},
    			{0.333f,0.19f,0.333f,0.31f}
    	};
    	break;
    // Like type 7, but in state 0 the bar at x = 0.5 runs up from the lower line to the top edge.
    case 8:
    	lineSegments[0] = new float[][] {
    			{0.5f,0.333f,1 + epsilon,0.333f},
    			{0.5f,0.666f,1 + epsilon,0.666f},
    			{0.5f,0 - epsilon,0.5f,0.666f+(strokeWidth*0.5f/size)}
    	};
    	lineSegments[1] = new float[][] {
    			{0.666f,0.5f,0.666f,1 + epsilon},
    			{0.333f,0.5f,0.333f,1 + epsilon},
    			{0.333f-(strokeWidth*0.5f/size),0.5f,1 + epsilon,0.5f}
    	};
    	lineSegments[2] = new float[][] {
    			{0.5f,0.333f-(strokeWidth*0.5f/size),0.5f,1 + epsilon},
    			{0 - epsilon,0.333f,0.5f,0.333f},
    			{0 - epsilon,0.666f,0.5f,0.666f}
    	};
    	lineSegments[3] = new float[][] {
    			{0.333f,0 - epsilon,0.333f,0.5f},
    			{0.666f,0 - epsilon,0.666f,0.5f},
    			{0 - epsilon,0.5f,0.666f+(strokeWidth*0.5f/size),0.5f}
    	};
    	hasArcs = true;
    	arcSegments[0] = new float[][] {
    			{0.5f,-0.5f,1.5f,0.666f},
    			{0.5f,-0.35f,1.5f,0.333f}
    	};
    	arcSegments[1] = new float[][] {
    			{0.333f,0.5f,1.5f,1.5f},
    			{0.666f,0.5f,1.35f,1.5f}
    	};
    	arcSegments[2] = new float[][] {
    			{-0.5f,0.333f,0.5f,1.5f},
    			{-0.5f,0.666f,0.5f,1.35f}
    	};
    	arcSegments[3] = new float[][] {
    			{-0.5f,-0.5f,0.666f,0.5f},
    			{-0.35f,-0.5f,0.333f,0.5f}
    	};
    	dotCoordinates = new float[][]{
    			{0.69f,0.333f,0.81f,0.333f},
    			{0.666f,0.69f,0.666f,0.81f},
    			{0.19f,0.666f,0.31f,0.666f},
    			{0.333f,0.19f,0.333f,0.31f}
    	};
    	break;
    // A full line through the center plus a half line off it, forming a T; state 0 is vertical
    // with a branch to the right, and its arcs are half-size circles centred on the two corners on
    // the branch side.
    case 9:
    	lineSegments[0] = new float[][] {
    			{0.5f,0 - epsilon,0.5f,1 + epsilon},
    			{0.5f,0.5f,1 + epsilon,0.5f}
    	};
    	lineSegments[1] = new float[][] {
    			{0 - epsilon,0.5f,1 + epsilon,0.5f},
    			{0.5f,0.5f,0.5f,1 + epsilon}
    	};
    	lineSegments[2] = new float[][] {
    			{0.5f,0 - epsilon,0.5f,1 + epsilon},
    			{0.5f,0.5f,0 - epsilon,0.5f}
    	};
    	lineSegments[3] = new float[][] {
    			{0 - epsilon,0.5f,1 + epsilon,0.5f},
    			{0.5f,0.5f,0.5f, 0 - epsilon}
    	};
    	hasArcs = true;
    	arcSegments[0] = new float[][] {
    			{1,0,0.5f},
    			{1,1,0.5f}
    	};
    	arcSegments[1] = new float[][] {
    			{1,1,0.5f},
    			{0,1,0.5f}
    	};
    	arcSegments[2] = new float[][] {
    			{0,1,0.5f},
    			{0,0,0.5f}
    	};
    	arcSegments[3] = new float[][] {
    			{0,0,0.5f},
    			{1,0,0.5f}
    	};
    	dotCoordinates = new float[][]{
    			{0.69f,0.5f,0.81f,0.5f},
    			{0.5f,0.69f,0.5f,0.81f},
    			{0.31f,0.5f,0.19f,0.5f},
    			{0.5f,0.31f,0.5f,0.19f}
    	};
    	break;	
    // Only state 0 is filled: a cross whose arc form is four half-size circles on the corners.
    // TurnListener does not advance the count for this type.
    case 10:
    	lineSegments[0] = new float[][] {
    			{0.5f,0 - epsilon,0.5f,1 + epsilon},
    			{-epsilon,0.5f,1 + epsilon,0.5f}
    	};
    	hasArcs = true;
    	arcSegments[0] = new float[][] {
    			{1,0,0.5f},
    			{1,1,0.5f},
    			{0,1,0.5f},
    			{0,0,0.5f}
    	};
    	break;
    // Three lines per state, two full lines at the thirds plus a bar, with arcs given as oval
    // bounds.
    case 11:
    	lineSegments[0] = new float[][] {
    			{0.5f,0.333f-(strokeWidth*0.5f/size),0.5f,1 + epsilon},
    			{0 - epsilon,0.333f,1 + epsilon,0.333f},
    			{0 - epsilon,0.666f,1 + epsilon,0.666f}
    	};
    	lineSegments[1] = new float[][] {
    			{0.333f,0 - epsilon,0.333f,1 + epsilon},
    			{0.666f,0 - epsilon,0.666f,1 + epsilon},
    			{0 - epsilon,0.5f,0.666f+(strokeWidth*0.5f/size),0.5f}
    	};
    	lineSegments[2] = new float[][] {
    			{0 - epsilon,0.333f,1 + epsilon,0.333f},
    			{0 - epsilon,0.666f,1 + epsilon,0.666f},
    			{0.5f,0 - epsilon,0.5f,0.666f+(strokeWidth*0.5f/size)}
    	};
    	lineSegments[3] = new float[][] {
    			{0.666f,0 - epsilon,0.666f,1 + epsilon},
    			{0.333f,0 - epsilon,0.333f,1 + epsilon},
    			{0.333f-(strokeWidth*0.5f/size),0.5f,1 + epsilon,0.5f}
    	};
    	hasArcs = true;
    	arcSegments[0] = new float[][] {
    			{0.5f,0.333f,1.5f,1.5f},
    			{0.5f,0.666f,1.5f,1.35f},
    			{-0.5f,0.333f,0.5f,1.5f},
    			{-0.5f,0.666f,0.5f,1.35f}
    	};
    	arcSegments[1] = new float[][] {
    			{-0.5f,0.5f,0.666f,1.5f},
    			{-0.35f,0.5f,0.333f,1.5f},
    			{-0.5f,-0.5f,0.666f,0.5f},
    			{-0.35f,-0.5f,0.333f,0.5f}
    	};
    	arcSegments[2] = new float[][] {
    			{-0.5f,-0.5f,0.5f,0.666f},
    			{-0.5f,-0.35f,0.5f,0.333f},
    			{0.5f,-0.5f,1.5f,0.666f},
    			{0.5f,-0.35f,1.5f,0.333f}
    	};
    	arcSegments[3] = new float[][] {
    			{0.333f,-0.5f,1.5f,0.5f},
    			{0.666f,-0.5f,1.35f,0.5f},
    			{0.333f,0.5f,1.5f,1.5f},
    			{0.666f,0.5f,1.35f,1.5f}
    	};
    	dotCoordinates = new float[][]{
    			{0.69f,0.333f,0.81f,0.333f},
    			{0.666f,0.69f,0.666f,0.81f},
    			{0.19f,0.666f,0.31f,0.666f},
    			{0.333f,0.19f,0.333f,0.31f}
    	};
    	break;
    // Four segments per state, the type 7 layout plus a half line on the opposite side of the
    // center.
    case 12:
    	lineSegments[0] = new float[][] {
    			{0.5f,0.333f,1 + epsilon,0.333f},
    			{0.5f,0.666f,1 + epsilon,0.666f},
    			{0 - epsilon,0.5f,0.5f,0.5f},
    			{0.5f,0.333f-(strokeWidth*0.5f/size),0.5f,1 + epsilon}
    	};
    	lineSegments[1] = new float[][] {
    			{0.666f,0.5f,0.666f,1 + epsilon},
    			{0.333f,0.5f,0.333f,1 + epsilon},
    			{0.5f,0.5f,0.5f,0 - epsilon},
    			{0 - epsilon,0.5f,0.666f+(strokeWidth*0.5f/size),0.5f}
    	};
    	lineSegments[2] = new float[][] {
    			{0.5f,0 - epsilon,0.5f,0.666f+(strokeWidth*0.5f/size)},
    			{0 - epsilon,0.333f,0.5f,0.333f},
    			{0 - epsilon,0.666f,0.5f,0.666f},
    			{0.5f,0.5f,1 + epsilon,0.5f}
    	};
    	lineSegments[3] = new float[][] {
    			{0.333f,0 - epsilon,0.333f,0.5f},
    			{0.666f,0 - epsilon,0.666f,0.5f},
    			{0.5f,0.5f,0.5f,1 + epsilon},
    			{0.333f-(strokeWidth*0.5f/size),0.5f,1 + epsilon,0.5f}
    	};
    	
    	hasArcs = true;
    	arcSegments[0] = new float[][] {
    			{0.5f,0.333f,1.5f,1.5f},
    			{0.5f,0.666f,1.5f,1.35f},
    			{-0.5f,0.5f,0.5f,1.5f}
    	};
    	arcSegments[1] = new float[][] {
    			{-0.5f,0.5f,0.666f,1.5f},
    			{-0.35f,0.5f,0.333f,1.5f},
    			{-0.5f,-0.5f,0.5f,0.5f}
    	};
    	arcSegments[2] = new float[][] {
    			{-0.5f,-0.5f,0.5f,0.666f},
    			{-0.5f,-0.35f,0.5f,0.333f},
    			{0.5f,0.5f,1.5f,-0.5f}
    	};
    	arcSegments[3] = new float[][] {
    			{0.333f,-0.5f,1.5f,0.5f},
    			{0.666f,-0.5f,1.35f,0.5f},
    			{0.5f,0.5f,1.5f,1.5f}
    	};
    	dotCoordinates = new float[][]{
    			{0.69f,0.333f,0.81f,0.333f},
    			{0.666f,0.69f,0.666f,0.81f},
    			{0.19f,0.666f,0.31f,0.666f},
    			{0.333f,0.19f,0.333f,0.31f}
    	};
    	break;
    // Four segments per state, the type 8 style layout plus a half line from the center to the
    // opposite edge.
    case 13:
    	lineSegments[0] = new float[][] {
    			{0.5f,0.333f-(strokeWidth*0.5f/size),0.5f,1 + epsilon},
    			{0 - epsilon,0.333f,0.5f,0.333f},
    			{0 - epsilon,0.666f,0.5f,0.666f},
    			{0.5f, 0.5f,1.0f+ epsilon,0.5f}
    	};
    	lineSegments[1] = new float[][] {
    			{0.333f,0 - epsilon,0.333f,0.5f},
    			{0.666f,0 - epsilon,0.666f,0.5f},
    			{0.5f,0.5f,0.5f,1 + epsilon},
    			{0 - epsilon,0.5f,0.666f+(strokeWidth*0.5f/size),0.5f}
    	};	
    	
    	lineSegments[2] = new float[][] {
    			{0.5f,0.333f,1+ epsilon,0.333f},
    			{0.5f,0.666f,1+ epsilon,0.666f},
    			{0 - epsilon,0.5f, 0.5f,0.5f},
    			{0.5f,0-epsilon, 0.5f,0.666f+(strokeWidth*0.5f/size)}
    	};
    	lineSegments[3] = new float[][] {
    			{0.666f,0.5f,0.666f,1 + epsilon},
    			{0.333f,0.5f,0.333f,1 + epsilon},
    			{0.5f,0.5f,0.5f,0-epsilon},
    			{0.333f-(strokeWidth*0.5f/size),0.5f,1 + epsilon,0.5f}
    	};
    	
    	hasArcs = true;
    	arcSegments[0] = new float[][] {
    			{-0.5f,0.333f,0.5f,1.5f},
    			{-0.5f,0.666f,0.5f,1.35f},
    			{0.5f,0.5f,1.5f,1.5f}
    	};
    	arcSegments[1] = new float[][] {
    			{-0.5f,-0.5f,0.666f,0.5f},
    			{-0.35f,-0.5f,0.333f,0.5f},
    			{-0.5f,0.5f,0.5f,1.5f}
    	};
    	arcSegments[2] = new float[][] {
    			{0.5f,-0.5f,1.5f,0.666f},
    			{0.5f,-0.35f,1.5f,0.333f},
    			{-0.5f,-0.5f,0.5f,0.5f}
    	};
    	arcSegments[3] = new float[][] {
    			{0.333f,0.5f,1.5f,1.5f},
    			{0.666f,0.5f,1.35f,1.5f},
    			{0.5f, 0.5f, 1.5f,-0.5f}
    	};
    	
    	dotCoordinates = new float[][]{
    			{0.69f,0.333f,0.81f,0.333f},
    			{0.666f,0.69f,0.666f,0.81f},
    			{0.19f,0.666f,0.31f,0.666f},
    			{0.333f,0.19f,0.333f,0.31f}
    	};
    	break;	
    // Two nested L shapes at the thirds, opening to the upper right in state 0; the arc form is
    // two circles of radius 0.333 and 0.666 centred on that same corner.
    case 14:
    	lineSegments[0] = new float[][] {
    			{0.666f,0.333f+(strokeWidth*0.5f/size),0.666f,0 - epsilon},
    			{0.666f,0.333f,1 + epsilon,0.333f},
    			{0.333f,0.666f+(strokeWidth*0.5f/size),0.333f,0 - epsilon},
    			{0.333f,0.666f,1 + epsilon,0.666f}
    	};
    	lineSegments[1] = new float[][] {
    			{0.666f-(strokeWidth*0.5f/size),0.666f,1 + epsilon,0.666f},
    			{0.666f,0.666f,0.666f,1 + epsilon},
    			{0.333f-(strokeWidth*0.5f/size),0.333f,1 + epsilon,0.333f},
    			{0.333f,0.333f,0.333f,1 + epsilon}
    	};
    	
    	lineSegments[2] = new float[][] {
    			{0.666f,0.333f,0.666f,1 + epsilon},
    			{0.666f+(strokeWidth*0.5f/size),0.333f,0 - epsilon,0.333f},
    			{0.333f,0.666f,0.333f,1 + epsilon},
    			{0.333f+(strokeWidth*0.5f/size),0.666f,0 - epsilon,0.666f}
    	};
    	lineSegments[3] = new float[][] {
    			{0.333f+(strokeWidth*0.5f/size),0.333f,0 - epsilon,0.333f},
    			{0.333f,0.333f,0.333f,0 - epsilon},
    			{0.666f+(strokeWidth*0.5f/size),0.666f,0 - epsilon,0.666f},
    			{0.666f,0.666f,0.666f,0 - epsilon}
    	};
    	hasArcs = true;
    	arcSegments[0] = new float[][] {
    			{1,0,0.333f},
    			{1,0,0.666f}
    	};
    	arcSegments[1] = new float[][] {
    			{1,1,0.333f},
    			{1,1,0.666f}
    	};
    	arcSegments[2] = new float[][] {
    			{0,1,0.333f},
    			{0,1,0.666f}
    	};
    	arcSegments[3] = new float[][] {
    			{0,0,0.333f},
    			{0,0,0.666f}
    	};
    	
    	dotCoordinates = new float[][]{
    			{0.5f,0.69f,0.5f,0.81f},
    			{0.31f,0.5f,0.19f,0.5f},
    			{0.5f,0.31f,0.5f,0.19f},
    			{0.69f,0.5f,0.81f,0.5f}
    	};
    	break;
    }
    
    // Converts the arcs of each state 0 to rotationCounts[type] - 1. Types 7, 8, 11, 12 and 13
    // hold oval bounds, which are scaled directly; the other types hold {cx, cy, r}, which becomes
    // the circle's bounding box, so {1, 1, 0.5} at size 120 gives 60, 60, 180, 180.
    if(hasArcs)
    	for(int i=0;i<RotationRules.rotationCounts[type];i++){
	    	arcRects[i] = new RectF[arcSegments[i].length];
    		int count = 0;
	    	for(float[] segment:arcSegments[i]){
		    	if (type == 7 || type == 8 || type == 11 || type == 12 || type == 13) {
		    		arcRects[i][count] = new RectF(segment[0]*size,segment[1]*size, segment[2]*size, segment[3]*size);
		    		count++;
		    	} else {
		    		arcRects[i][count] = new RectF((segment[0]-segment[2])*size, (segment[1]-segment[2])*size, (segment[0]+segment[2])*size, (segment[1]+segment[2])*size);
		    		count++;
		    	}
	    	}
    	}
    	
    }

	/**
	 * Draws the shape for the current rotation count scaled by the height, then starts the intro
	 * animation on the first full-size draw.
	 */
	@Override
    protected void onDraw(Canvas canvas){
		
		if (showRotationHint && ready)
			drawRotationArrow(canvas);
		
		linePaint.setColor(Color.parseColor(colorPalette.getColor(colorType)));
		
		float m = (separation) ? borderRatio : 0;
		// Needs layout params; with a non-exact height such as MATCH_PARENT, which is negative,
		// the test never passes and nothing is drawn or started.
		size = getHeight();
		// Avoid the initial redundant drawings
		if(size==getLayoutParams().height){
			if(type!=0){
				// Arc mode clips to the inner margin when separation is on, so circles centred on
				// corners stay out of the borderRatio border.
				if (evolutionMode && hasArcs) {
					if (separation == true)
						canvas.clipRect(size * m, size * m, size * (1 - m), size * (1 - m));
					for(RectF rect:arcRects[rotationCount]){
						if(rect!=null) canvas.drawArc(rect, 0, 360, true, linePaint);
						if (type == 3)
							canvas.drawCircle(size*0.5f, size*0.5f, size*0.3f, linePaint);
					}
				
				} else {
					for(float line[]:lineSegments[rotationCount]){
						// Each endpoint passes through applyMargin before scaling, so only ends
						// lying exactly on an edge are pulled in.
						if(line!=null) canvas.drawLine(applyMargin(line[0])*size,applyMargin(line[1])*size,
								applyMargin(line[2])*size, applyMargin(line[3])*size, linePaint);
					}
					if (type == 3){
						canvas.drawCircle(size * 0.5f, size * 0.5f, size * 0.3f, linePaint);
					}
				}
			}
			
			// After this the flag stays false, so later redraws do not restart the intro.
			if(animationPending) {
				animationPending = false;
				this.startAnimation(animationSet);
			}
		}
	}

    /**
     * Keeps size equal to the height and rebuilds everything that depends on it, including the
     * animation pivots at size/2.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        size = h;
        initialize();
    }
    
    /**
     * Without spinIn every touch is consumed and ignored. Otherwise a press on a non-empty shape
     * that is neither rotating nor busy shows the dotted border for 600 ms in hint mode, or else
     * starts a forward ORDINAIRE turn. That path returns false, so the view gets no further events
     * of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	super.onTouchEvent(event);
    	if(!spinIn) return true;
    	
    	if(event.getAction()==MotionEvent.ACTION_DOWN && type!=0 && !rotating && !busy) {
    		if (hintMode){
    			showBorder();
    			// new Handler() binds to the looper of the calling thread, here the UI thread, so
    			// clearBackground runs there after 600 ms.
    			new Handler().postDelayed(new Runnable() {
    			     @Override
    			     public void run() {
    			    	 clearBackground();
    			     }
    			}, 600);
    		} else
    			startTurn(true,ActionType.ORDINAIRE);
    	}
        return false;
    }
     
     // Listener de la rotation inverse : met à jour le compte de rotation à la fin
     
     public class RotateListener implements Animation.AnimationListener{
     	/**
     	 * Ends a counter-rotation started by animateRotation.
     	 */
     	PieceView view;
     	int steps;
     	
        public void setSteps(int steps) {
        	this.steps=steps;
        }

 		/**
 		 * Subtracts the steps and wraps once into range: with 4 states, count 1 and 3 steps gives
 		 * -2, then 2. It then runs the common finish.
 		 */
 		@Override
 		public void onAnimationEnd(Animation anim){
 			displayed = true;
    	    board.countEnabled = true;
     		rotationCount = rotationCount-steps;
     		if(rotationCount<0) rotationCount+=RotationRules.rotationCounts[type];
     		board.arrowIndex = rotationCount;
     		finishRotation();
     	}
     	@Override
     	public void onAnimationRepeat(Animation anim){
     	}
     	/**
     	 * Hides the board count and removes any background border while the piece turns.
     	 */
     	@Override
     	public void onAnimationStart(Animation anim){
     		displayed = false;
    	    board.countEnabled = false;
     		clearBackground();
     		invalidate();
     	}
     	public void setView(PieceView view) {
     		this.view = view;
     	}
     }
     
     /**
      * Common end of animateRotation: clears both link flags so updateBorder can show the link
      * border again, redraws, then notifies rotationFinishListener if one is set.
      */
     private void finishRotation(){	
		linkShown = false;
		linkPending = false;
		updateBorder();
		invalidate();
		if(rotationFinishListener != null)
 			rotationFinishListener.onRotationFinished(this);
     }
     
     /**
      * Finishes a quarter turn started by playAction; one instance serves several animations and
      * tells them apart through lastAction.
      */
     public class TurnListener implements Animation.AnimationListener{
     	PieceView view;
     		
 		/**
 		 * Solution and hint turns remove the background unless keepBackground is set; every other
 		 * action refreshes the link border.
 		 */
 		@Override
 		public void onAnimationEnd(Animation anim){
 			if (view.lastAction==ActionType.SOLUTION || view.lastAction==ActionType.HINT
 					|| view.lastAction==ActionType.HINT_AUTO) {
 				if(!keepBackground) view.clearBackground();
 			} else {
 				view.updateBorder();
 			}
 			int newCount;
 			// Advances the count by one with wrap, so 3 of 4 becomes 0; type 10 keeps its count.
 			if(type==10) newCount = view.getRotationCount();
 			else newCount = (view.getRotationCount()+1)%RotationRules.rotationCounts[type];
 	    	view.setRotationCount(newCount);
 	    	// A linked piece reports on=true only if a neighbour has neither a pending nor a
 	    	// finished turn, and false otherwise. If the starter ends first, its partner is still
 	    	// pending, so the starter reports false and the partner, seeing the starter no longer
 	    	// pending, reports true, which gives one true report per linked turn.
 	    	if (toggleListener!=null) {
 	    		if((nextLinked!=null || previousLinked!=null)){
 	    			if((nextLinked!=null && !nextLinked.pendingTurn && !nextLinked.turnDone)) {
 	    				toggleListener.onToggled(view, true);
 	    				view.turnDone = true;
 	    			}				
 	    			else if (previousLinked!=null && !previousLinked.pendingTurn && !previousLinked.turnDone) {
     					toggleListener.onToggled(view, true);
     					view.turnDone = true;
     				} else toggleListener.onToggled(view, false);
 	    		} else{
 	    			toggleListener.onToggled(view, true);
 	    			view.turnDone = true;
 	    		}
 	    	}
 	    	// Resets the turn state, re-enables the board count and arrows, and drops
 	    	// previousLinked, which startTurn set for this turn.
 	    	view.setIsRotating(false);
 	    	view.pendingTurn = false;
 	    	view.displayed = true;
 	    	board.countEnabled = true;
 	    	view.board.arrowsAllowed = true;
 	    	view.ready = true;
 	    	view.lastAction = null;
 	    	view.previousLinked = null;
 	    	invalidate();
     	}
     	@Override
     	public void onAnimationRepeat(Animation anim){
     	}
     	/**
     	 * Marks the piece as rotating so touches are ignored, hides the count and arrows, and
     	 * removes the hint-link background.
     	 */
     	@Override
     	public void onAnimationStart(Animation anim){
     		rotating = true;
     		displayed = false;
    	    board.countEnabled = false;
    	    board.arrowsAllowed = false;
    	    ready = false;
    	    clearHintLink();
    	    invalidate();
     	}
     	public void setView(PieceView view) {
     		this.view = view;
     	}
     }
     
     /**
      * Ends the intro set: makes the piece and board fully opaque, re-enables arrows and the
      * count, refreshes the link border and, in spinIn mode, reports to rotationFinishListener.
      */
     public class AppearListener implements Animation.AnimationListener{
 		PieceView view;
 		
 		@Override
 		public void onAnimationEnd(Animation anim){
 			view.setAlpha(1f);
 			view.board.setAlpha(1);
    		view.board.arrowsAllowed = true;
    		view.ready = true;
    		view.setDisplayed(true);
    		updateBorder();
    		if (rotationFinishListener != null && spinIn){
    			rotationFinishListener.onRotationFinished(view);
    		}
 		}
 		@Override
 		public void onAnimationRepeat(Animation anim){
 		}
 		@Override
 		public void onAnimationStart(Animation anim){
 			view.setDisplayed(false);
    		view.board.arrowsAllowed = false;
    		view.ready = false;
    		// Alpha goes to 1 at the start because the constructor left it near zero; the
    		// AlphaAnimation in the set then controls the visible fade.
    		view.setAlpha(1f);
 			view.board.setAlpha(1);			
 		}
 		public void setView(PieceView view) {
 			this.view = view;
 		}
     }
     
     /**
      * Listens to growAnim. The style switch happens when the shape starts growing back, while it
      * is still at zero scale, and at the end the count returns and interaction comes back only
      * when separation is on.
      */
     public class EvolutionListener implements Animation.AnimationListener{
  		PieceView view;
  		
  		boolean evolving;
  		
  		@Override
  		public void onAnimationEnd(Animation anim){
  			displayed = true;
     	    board.countEnabled = true;
     	    if (view.separation == true) enableInteraction();
     	    invalidate();
     	}
     	@Override
     	public void onAnimationRepeat(Animation anim){
     	}
     	@Override
     	public void onAnimationStart(Animation anim){
     		setEvolutionMode(evolving);
     		invalidate();
     	}
     	public void setView(PieceView view) {
     		this.view = view;
     	}
     	public void setEvolving (boolean evolving) {
     		this.evolving = evolving;
     	}
      }
     	    	
			/**
			 * While busy, onTouchEvent starts no turns.
			 */
			public void setBusy(boolean busy){
				this.busy=busy;
			}
     		
     		// affectation d'un listener à la fin de toute rotation
     		
     		public void setOnToggledListener(ToggleListener listener){
     			toggleListener = listener;
     		}
     		
     		/**
     		 * Called after animateRotation finishes and, with spinIn, after the intro ends.
     		 */
     		public void setRotationFinishListener(RotationFinishListener listener){
     			rotationFinishListener = listener;
     		}
     		
     		// Listener de disparition d'une shape
     		
     		public class ShrinkListener implements Animation.AnimationListener{
     			PieceView view;
     			boolean flag;
     			
     			public void setFlag(boolean flag) {
     				this.flag=flag;
     			}

     			/**
     			 * Chains straight into growAnim, so the pair plays as one disappear-and-reappear.
     			 */
     			@Override
     			public void onAnimationEnd(Animation anim){
     				view.startAnimation(growAnim);
     			}
     			@Override
     			public void onAnimationRepeat(Animation anim){
     			}
     			/**
     			 * Interaction stays off until EvolutionListener turns it back on after the grow.
     			 */
     			@Override
     			public void onAnimationStart(Animation anim){
     				displayed = false;
     		    	board.countEnabled = false;
     				disableInteraction();
     				invalidate();
     			}
     			public void setView(PieceView view) {
     				this.view = view;
     			}
     		}
     		
     		// Listener qui rend la shape invisible à la fin de l'animation
     		
     		public class HideListener implements Animation.AnimationListener{
     			PieceView view;

     			@Override
     			public void onAnimationEnd(Animation anim){
     				view.setVisibility(View.INVISIBLE);
     			}
     			@Override
     			public void onAnimationRepeat(Animation anim){
     			}
     			@Override
     			public void onAnimationStart(Animation anim){
     			}
     			public void setView(PieceView view) {
     				this.view = view;
     			}
     		}
     		
     		// lance l'animation de rotation correspondant à l'action
     		
     		public void playAction(ActionType actionType) {
     			lastAction = actionType;
     			// Special actions play even when interaction is off, while ORDINAIRE, LINKED,
     			// LINKER and BACKWARDS need interactive; lastAction is set either way.
     			if (interactive || actionType==ActionType.WELCOMETUTO || actionType==ActionType.SOLUTION ||
     					actionType==ActionType.HINT_AUTO|| actionType == ActionType.HINT) {
     				if (actionType==ActionType.SOLUTION) {
     					this.startAnimation(solutionAnim);
     				} else if(actionType==ActionType.HINT){
    					this.startAnimation(hintAnim);	
    				} else if(actionType==ActionType.WELCOMETUTO){
     					this.startAnimation(tutorialAnim);
     				} else if(actionType==ActionType.HINT_AUTO){
     					this.startAnimation(hintAutoAnim);
     				} else{
     					// The ripple center adds the parent's left and top to this view's offsets
     					// plus half the width on both axes, and the last argument is twice the
     					// width.
     					View parent = (View) this.getParent();
     					ripple.startRipple(this.getLeft() + parent.getLeft() + this.getWidth()/2, this.getTop() + parent.getTop() + this.getWidth()/2, this.getWidth()*2);
     					this.startAnimation(rotateAnim);
     				}	
     			}		
     		}
     			
     		// change la couleur pour la mettre en mode animation
     		
     		public void enterAnimationMode(){
     			// Drops the margin, switches this piece and board to the ANIMATION color role,
     			// then has board re-init and replay its emphasis.
     			separation = false;
     			colorType = ColorScheme.ColorRole.ANIMATION;
     			board.colorMode = ColorScheme.ColorRole.ANIMATION;
     			board.init(false);
     			board.replayEmphasis();
     			invalidate();
     		}
     		
     		// désactive l'interaction
     		
     		public void disableInteraction() {
     			interactive = false;
     		}
     		
     		/**
     		 * Type 0 pieces never become interactive.
     		 */
     		public void enableInteraction() {
     			if (type != 0)
     				interactive = true;
     		}
     		
     		// démarre une rotation, avec la pièce liée s'il y en a une
     		
     		public void startTurn(boolean forward, ActionType actionType){	
     			// Marks this turn pending and not yet reported, so TurnListener on the partner can
     			// see it.
     			pendingTurn = true;
     			turnDone = false;
     			forwardTurn = forward;
     				
     			// Clears the previous piece's done flag so its state is fresh when this turn ends.
     			if (previousLinked != null)
     				previousLinked.turnDone = false;
     				
				if(nextLinked != null){				
					// Points the next piece back at this one and marks it pending before either
					// animation starts. Only that one piece follows: it gets playAction rather
					// than startTurn, so its own nextLinked is not turned.
					nextLinked.previousLinked = this;
					nextLinked.pendingTurn=true;
					nextLinked.turnDone = false;
					playAction(actionType);
					nextLinked.playAction(actionType);
				} else {
    				playAction(actionType);
    			}
     		}
     		
     		public void setSeparation(boolean separation) {
     			this.separation = separation;
     			invalidate();
     		}
     		
     		/**
     		 * Flash on removes the margin and uses RELIEE_TEMPORAIRE; flash off restores the
     		 * margin with SELECTIONNE, not the role held before.
     		 */
     		public void setFlash(boolean flash){
     			separation = !flash;
     			ColorScheme.ColorRole role = ColorScheme.ColorRole.SELECTIONNE;
     			if (flash) role = ColorScheme.ColorRole.RELIEE_TEMPORAIRE;
     			colorType = role;
     			board.colorMode = role;
     			invalidate();
     		}
     		
     		public void setTypeColor(ColorScheme.ColorRole colorType){
     			this.colorType=colorType;
         		board.colorMode = colorType;
         		invalidate();
     		}
     		
        	public void setTypeColorWithSeparation(ColorScheme.ColorRole colorType){
         		this.colorType=colorType;
             	board.colorMode = colorType;
         		separation = true;
         		invalidate();
         	}
        	
    		/**
    		 * Sets board.compact and re-inits board with true before redrawing.
    		 */
    		public void setBigNumber(boolean big){
    			this.board.compact = big;
    			this.board.init(true);
    			invalidate();
    		}
    		
        	public void setHint(boolean hintMode){
        		this.hintMode=hintMode;
        	}
     		
     		public void clearBackground(){
     			setBackgroundResource(0);
     		}
     		
     		/**
     		 * Removes the background only while hintLinkActivated is set.
     		 */
     		public void clearHintLink(){
     			if (hintLinkActivated)
     			setBackgroundResource(0);
     		}
     		
     		public void showHintMark(){
     			setHintLinkActivated(true);
     		}
     		
     		// switches to the neura (arc) style or back, through the disappear animation
     		
     		public void setNeuraStyle(boolean neuraStyle){
     			playDisappearAnimation(neuraStyle);
     		}
     		
     		// rebuilds the segments after an epsilon change
     		
     		public void applySnap(){
     			computeShapes();
     			invalidate();
     		}
     		
     		/**
     		 * Clears gameOver and turns touches back on for non-empty types.
     		 */
     		public void refreshState(){
     			gameOver = false;
     			enableInteraction();
     			invalidate();
     		}
     		
     		public void showBorder(){
     			setBackgroundResource(R.drawable.dotted_border_shapeview);
     		}
     		
     		/**
     		 * Shows a link border only on a linked piece or one with a next piece, while hint
     		 * links are active and neither link flag is set; isLinked picks the style. It never
     		 * removes a border, which is left to clearBackground.
     		 */
     		public void updateBorder(){		
     			if((nextLinked!=null || isLinked)
     					&& !linkShown  && !linkPending && hintLinkActivated){
     				if(isLinked) setBackgroundResource(R.drawable.dotted_linked_border_shapeview);
     				else setBackgroundResource(R.drawable.dotted_link_border_shapeview);
     			}
     		}
     		
     		public void setIsRotating(boolean rotating) {
				this.rotating=rotating;				
			}
     		
     		/**
     		 * Asks RotationRules for the state reached after steps from the current count, without
     		 * changing the count.
     		 */
     		public int computeTargetRotation(int steps) {
         		return RotationRules.rotate(type,rotationCount,steps);
         	}
     		
     		/**
     		 * Receives the on value chosen in TurnListener.onAnimationEnd.
     		 */
     		public static interface ToggleListener {
     			public abstract void onToggled(PieceView view, boolean on);
     		}
     		
     		public static interface RotationFinishListener {
     			public abstract void onRotationFinished(PieceView view);
     		}
     		
     		/**
     		 * Reports every click as handled.
     		 */
     		@Override
     		public boolean performClick() {
     			super.performClick();
     			return true;
     		}

			/**
			 * Shrinks the piece to nothing after a delay of 500 to 1299 ms; ShrinkListener then
			 * starts growAnim, and EvolutionListener applies the evolving style as the grow
			 * begins. Each half lasts randomInt/2 with randomInt in 500 to 1299, so 250 to 649 ms.
			 */
			public void playDisappearAnimation(boolean evolving) {
				Random randomGenerator = new Random();
	    		int randomInt =	randomGenerator.nextInt(1300);
	    		if (randomInt<500) randomInt = randomInt+500;
	    		int startOffset = randomGenerator.nextInt(1300);
	    		if (startOffset<500) startOffset = startOffset+500;
	    		
	    		shrinkAnim=new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
	    				Animation.RELATIVE_TO_SELF, 0.5f,
	    				   	Animation.RELATIVE_TO_SELF, 0.5f);
	    		shrinkAnim.setStartOffset(startOffset);
	    		shrinkAnim.setDuration(randomInt / 2);
	    		// fillAfter keeps the piece at zero scale between the shrink and the grow, and
	    		// growAnim's fillBefore holds that scale until the grow begins.
	    		shrinkAnim.setFillAfter(true);
	    		shrinkAnim.setFillBefore(false);
	    		
	    		growAnim=new ScaleAnimation(0,1,0,1, 
	    				Animation.RELATIVE_TO_SELF, 0.5f,
	    				Animation.RELATIVE_TO_SELF, 0.5f);
	    		growAnim.setStartOffset(0);
	    		growAnim.setDuration(randomInt / 2);
	    		growAnim.setFillBefore(true);
	    		
	    		ShrinkListener shrinkListener = new ShrinkListener();
	    		shrinkListener.setView(this);
	    		shrinkListener.setFlag(evolving);
	    		
	    		shrinkAnim.setAnimationListener(shrinkListener);
	    		
	    		EvolutionListener evolutionListener = new EvolutionListener();
	    		evolutionListener.setView(this);
	    		evolutionListener.setEvolving(evolving);
	    		
				growAnim.setAnimationListener(evolutionListener);

				this.startAnimation(shrinkAnim);
			}
			
}
