/*
 * Draws a small hint overlay: an optional count number placed from per-pattern anchor tables,
 * optional dashed curved arrows, a one-shot grow-and-return pulse and a repeating shake.
 * Construction and every size change run init, which rebuilds paints, animations and anchor tables
 * from the current height, so text and stroke sizes stay zero until the first layout. startShake
 * starts the shake, and when it ends RepeatListener posts restartShake through the shared handler
 * 2.5 seconds later, which starts it again while shaking is true. cancelHint clears the running
 * animation and any pending repeat.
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
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

import app.game.ColorScheme;
import app.game.SoundManager;

import java.text.NumberFormat;

public class HintArrowView extends View {
	Runnable repeatRunnable;
	Handler handler;
	MainActivity activity;
	private Paint strokePaint;
	private Paint basePaint;
	private Paint textPaint;
	ScaleAnimation scaleAnim;
	public ColorScheme colorScheme;
	ColorScheme.ColorRole colorMode;
	RepeatListener repeatListener;
	/**
	 * Picks the arrow shape in drawArrow (0 or 1) and the row of the anchor tables used for the
	 * count, so it must be below that table's row count: 2 for types 1 and 2, 1 for type 10.
	 */
	int arrowIndex;
	int hintWidth;
	int hintHeight;
	int patternType;
	float viewHeight;
	float textSpacingDivisor;
	float textSizeDivisor;
	float strokeWidth;
	boolean emphasized;
	boolean multiPoint;
	boolean showArrows;
	boolean arrowsAllowed;
	boolean compact;
	boolean drawEnabled;
	boolean shaking;
	boolean mirrored;
	boolean countEnabled;
	int textOffset;
	int count;
	Animation hintAnimation;
	/**
	 * Each row is {x, baseline y} as fractions of the view height; yAnchors replaces it only when
	 * mirrored and multiPoint are both set.
	 */
	public float[][] xAnchors;
	public float[][] yAnchors;

	public class OwnerListener implements Animation.AnimationListener {
		HintArrowView owner;

		public void setOwner(HintArrowView owner) {
			this.owner = owner;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {}

		@Override
		public void onAnimationStart(Animation animation) {}

	}
	
	public class RepeatListener implements Animation.AnimationListener{

		@Override
		public void onAnimationEnd(Animation animation) {
			// This loop ends when shaking is false as the runnable runs, or when cancelHint
			// removes the pending post.
			handler.postDelayed(repeatRunnable,2500);
		}
		@Override
		public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationStart(Animation animation) {}

	}
	
	public void cancelHint(){
		
		this.clearAnimation();
		handler.removeCallbacks(repeatRunnable);

	}

	/**
	 * Needs strokePaint and dashedPaint, which init creates only for emphasized views. The arc
	 * lies on an oval inset by a tenth of the width on the left, top and right and a tenth of the
	 * height at the bottom. Arrowhead y uses the width, so it meets the arc only in a roughly
	 * square view; for w=150, case 0 puts the corner at (122.5, 37.5) with 30-pixel legs going up
	 * and left.
	 */
	public void drawArrow(Canvas canvas){
		// A fifth of strokeWidth is viewHeight/30, e.g. 3 pixels for a height of 90.
		strokePaint.setStrokeWidth(strokeWidth/5f);	
		dashedPaint.setStrokeWidth(strokeWidth/5f);
		float w = getWidth();
		float h = getHeight();
		RectF oval = new RectF();		
		float vGap = w/10f;
		float hGap = w/10f;		
		oval.set(hGap, vGap, getWidth()-hGap, getHeight()-h/10f);
		float arrowLength = 0;
		float offset = w/15f;
		Path arrowPath = new Path();
		Path curvePath = new Path();
		switch(arrowIndex){
		case 0:
			// Android arc angles run clockwise from the 3 o'clock direction, so the negative sweep
			// goes 193 degrees counterclockwise from 310.
			curvePath.addArc(oval, 310, -193f);
			float baseX = 3f*w/4f + offset;
			float baseY = w/4f;
			arrowPath.moveTo(baseX, baseY);
			arrowLength = w/5f;
			arrowPath.lineTo(baseX, baseY-arrowLength);
			arrowPath.moveTo(baseX, baseY);
			arrowPath.lineTo(baseX-arrowLength, baseY);
			canvas.drawPath(curvePath, dashedPaint);
			canvas.drawPath(arrowPath, strokePaint);
			break;
		case 1:
			// 400 degrees is the same start as 40, so this arc and its lower-right arrowhead are
			// case 0 turned 90 degrees clockwise.
			curvePath.addArc(oval, 400, -193f);
			baseX = 3f*w/4f;
			baseY = 3f*w/4f+offset;
			arrowPath.moveTo(baseX, baseY);
			arrowLength = w/5f;
			arrowPath.lineTo(baseX, baseY-arrowLength);
			arrowPath.moveTo(baseX, baseY);
			arrowPath.lineTo(baseX+arrowLength, baseY);
			canvas.drawPath(curvePath, dashedPaint);
			canvas.drawPath(arrowPath, strokePaint);
			break;
		}
		canvas.drawPath(curvePath, dashedPaint);
		canvas.drawPath(arrowPath, strokePaint);
	}	

	/**
	 * The context must be a MainActivity, as it is cast here and later used to load animations and
	 * check paused.
	 */
	public HintArrowView(Context context,int w,int h,int type,int index,ColorScheme cs,boolean emp) {
		super(context);
		count = -1;
		countEnabled = true;
		mirrored = false;
		multiPoint = false;
		drawEnabled = true;
		compact = true;
		emphasized = false;
		shaking = false;
		showArrows = false;
		arrowsAllowed = true;
		hintWidth = w;
		hintHeight = h;
		patternType = type;
		colorScheme= cs;
		colorMode = ColorScheme.ColorRole.ORDINAIRE;
		arrowIndex = index;
		emphasized = emp;
		activity = (MainActivity)context;
		// Near-zero alpha leaves the view laid out and drawn but practically invisible; this class
		// never raises it.
		this.setAlpha(0.00001f);
		init(true);

	}
	
	private Paint dashedPaint;
	public void initStrokePaints(){
		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(0xFFFF0000);
		dashedPaint = new Paint();
		dashedPaint.setStyle(Paint.Style.STROKE);
		dashedPaint.setColor(0xFFFF0000);
		dashedPaint.setPathEffect(new DashPathEffect(new float[]{20,10},0));
	}
	
	/**
	 * withAnchors controls whether the anchor tables are rebuilt.
	 */
	public void init(boolean withAnchors){
		int duration = 200;
		float size = 1.5f;
		// Emphasized views get a larger, slower pulse and the arrow paints.
		if(emphasized){
			initStrokePaints();
			size = 1.7f;
			duration = 600;
		}
		scaleAnim = new ScaleAnimation(1f, size, 1f, size,
		        Animation.RELATIVE_TO_SELF, 0.5f,
		        Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setStartOffset(0);
		scaleAnim.setDuration(duration);

		scaleAnim.setFillAfter(true);
		scaleAnim.setFillBefore(false);
		// One reversed repeat makes the pulse grow and then shrink back, lasting twice the
		// duration: 400 ms, or 1200 ms when emphasized.
		scaleAnim.setRepeatCount(1);
		scaleAnim.setInterpolator(new OvershootInterpolator(1f));
		scaleAnim.setRepeatMode(Animation.REVERSE);

		basePaint = new Paint();

		basePaint.setColor(Color.parseColor(colorScheme.getColor(colorMode)));
		// textPaint is the same object as basePaint, so the color set in onDraw and the text size
		// set here apply to both.
		textPaint = basePaint;
		
		if(compact){
			textSizeDivisor = 2.8f;
			textSpacingDivisor = 2.2f;
		}else{
			textSizeDivisor = 4f;
			textSpacingDivisor = 2.9f;
		}
		// During construction viewHeight is still 0; after a layout of height 90 in compact mode,
		// text is 90/2.8 ≈ 32.1 and strokeWidth is 15.
		textPaint.setTextSize(viewHeight/textSizeDivisor);
		textPaint.setTextAlign(Paint.Align.LEFT);		
		strokeWidth = viewHeight/6f;
		basePaint.setStrokeWidth(strokeWidth);

		hintAnimation = AnimationUtils.loadAnimation(activity, R.anim.hint_animation);
		repeatListener = new RepeatListener();
		hintAnimation.setAnimationListener(repeatListener);

		// Made once, so that cancelHint still removes a repeat posted before a resize.
		if (handler == null) {
			handler = new Handler();

			repeatRunnable = new Runnable() {
		         public void run() {
		             restartShake();
		         }
		    };
		}
		if(withAnchors)
			computeAnchors();
	}
	
	// Text anchor positions per arrow, as fractions of the view height
	public void computeAnchors(){
		// Pattern types with no case keep these all-zero 4x2 tables, and types 1 to 3 keep the
		// zero yAnchors.
		xAnchors = new float[4][2];
		yAnchors = new float[4][2];
		switch(patternType){
		case 1:
			if(compact)
				xAnchors = new float[][]{{0.18f,0.3f},{0.18f,0.34f}};
			else
				xAnchors = new float[][]{{0.18f,0.3f},{0.18f,0.3f}};
			break;
		case 2:
			if(compact)
				xAnchors = new float[][]{{-0.02f,0.3f},{0.02f,0.2f}};
			else
				xAnchors = new float[][]{{0.1f,0.3f},{0.1f,0.2f}};
			break;
		case 3:
			xAnchors = new float[][]{{0.05f,0.18f},{0.05f,0.18f},{0.05f,0.18f},{0.05f,0.18f}};
			break;	
		case 6:
			// multiPoint is only ever set to true here, never reset.
			multiPoint = true;
			if(compact){
				xAnchors = new float[][]{{0.22f,0.35f},{0.18f,0.3f},{0.18f,0.3f},{0.18f,0.3f}};
				yAnchors = new float[][]{{0.4f,0.5f},{0.18f,0.37f},{0.05f,0.22f},{0.22f,0.35f}};
			}else{
				xAnchors = new float[][]{{0.22f,0.35f},{0.18f,0.3f},{0.18f,0.3f},{0.22f,0.35f}};
				yAnchors = new float[][]{{0.4f,0.5f},{0.18f,0.37f},{0.12f,0.22f},{0.22f,0.35f}};
			}
			break;
		case 7:
			multiPoint = true;
			if(compact){
				xAnchors = new float[][]{{0.18f,0.3f},{0.1f,0.35f},{0.02f,0.2f},{0.05f,0.3f}};
				yAnchors = new float[][]{{0.37f,0.45f},{0.1f,0.37f},{0.02f,0.15f},{0.05f,0.3f}};
			}else{
				xAnchors = new float[][]{{0.22f,0.3f},{0.1f,0.3f},{0.1f,0.2f},{0.1f,0.3f}};
				yAnchors = new float[][]{{0.37f,0.45f},{0.1f,0.37f},{0.1f,0.2f},{0.1f,0.3f}};
			}
			break;	
		case 8:
			multiPoint = true;
			if(compact){
				xAnchors = new float[][]{{0.2f,0.2f},{0.1f,0.37f},{0.17f,0.2f},{0.05f,0.3f}};
				yAnchors = new float[][]{{0.2f,0.25f},{0.28f,0.52f},{0.02f,0.2f},{0.02f,0.2f}};
			}else{
				xAnchors = new float[][]{{0.2f,0.2f},{0.1f,0.3f},{0.17f,0.2f},{0.1f,0.3f}};
				yAnchors = new float[][]{{0.2f,0.2f},{0.28f,0.52f},{0.15f,0.2f},{0.05f,0.2f}};
			}
			break;	
		case 9:
			multiPoint = true;
			if(compact){
				xAnchors = new float[][]{{0.18f,0.34f},{0.18f,0.34f},{0.18f,0.34f},{0.18f,0.34f}};
				yAnchors = new float[][]{{0.3f,0.6f},{0.12f,0.38f},{0.12f,0.22f},{0.12f,0.25f}};
			}else{
				xAnchors = new float[][]{{0.18f,0.3f},{0.18f,0.3f},{0.18f,0.3f},{0.18f,0.3f}};
				yAnchors = new float[][]{{0.3f,0.6f},{0.42f,0.5f},{0.12f,0.22f},{0.12f,0.25f}};
			}

			break;			
		case 10:
			multiPoint = true;
			if(compact){
				xAnchors = new float[][]{{0.18f,0.34f}};
				yAnchors = new float[][]{{0.12f,0.25f}};
			}else{
				xAnchors = new float[][]{{0.18f,0.3f}};
				yAnchors = new float[][]{{0.12f,0.25f}};
			}
			break;
		case 11:
			multiPoint = true;
			xAnchors = new float[][]{{0.05f,0.22f},{0.05f,0.22f},{0.05f,0.22f},{0.05f,0.22f}};
			yAnchors = new float[][]{{0.05f,0.22f},{-0.02f,0.22f},{-0.02f,0.18f},{0.15f,0.60f}};
			break;
		case 12:
			multiPoint = true;
			xAnchors = new float[][]{{0.20f,0.22f},{0.05f,0.22f},{0.05f,0.22f},{0.05f,0.22f}};
			yAnchors = new float[][]{{0.20f,0.35f},{-0.02f,0.22f},{-0.02f,0.18f},{0.05f,0.05f}};
			break;
		case 13:
			multiPoint = true;
			xAnchors = new float[][]{{0.05f,0.22f},{0.05f,0.22f},{0.05f,0.22f},{0.05f,0.22f}};
			yAnchors = new float[][]{{0.05f,0.22f},{-0.02f,0.22f},{-0.02f,0.18f},{0.15f,0.45f}};
			break;
		case 14:
			multiPoint = true;
			xAnchors = new float[][]{{0.05f,0.22f},{0.05f,0.22f},{0.05f,0.22f},{0.05f,0.22f}};
			yAnchors = new float[][]{{0.05f,0.35f},{0.22f,0.35f},{0.05f,0.22f},{0.05f,0.05f}};
			break;
		}
	}
	
	public void replayEmphasis(){
		startAnimation(scaleAnim);
	}
	public void playEmphasis(){
		startAnimation(scaleAnim);
	}

	/**
	 * A fresh animation is loaded each time instead of restarting hintAnimation.
	 */
	public void restartShake(){
		if(shaking){
			Animation hint = AnimationUtils.loadAnimation(activity, R.anim.hint_animation);
			hint.setAnimationListener(repeatListener);
			// Cancelling first clears the old animation and any other pending repeat, so at most
			// one repeat stays queued.
			cancelHint();
			startAnimation(hint);
			if(!activity.paused)
				SoundManager.getInstance().play("shaking");
		}
	}

	public void startShake(){
		shaking = true;
		// Uses the hintAnimation built by the latest init, which already carries repeatListener.
		startAnimation(hintAnimation);
		if(!activity.paused)
			SoundManager.getInstance().play("shaking");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(showArrows && arrowsAllowed)
			drawArrow(canvas);
		// The color is re-read on every draw, so a change of colorMode or scheme shows on the next
		// invalidate.
		basePaint.setColor(Color.parseColor(colorScheme.getColor(colorMode)));
		viewHeight = getHeight();
		// The count is drawn only when the view has its full laid-out height, and only for
		// a positive count, so the initial -1 shows nothing. getLayoutParams() must be non-null
		// here.
		if(getHeight() == this.getLayoutParams().height
				&& patternType != 0 && count>0 && countEnabled && drawEnabled){
			
			// Formatting follows the default locale, e.g. 1234 becomes "1,234" in English.
			String result = NumberFormat.getInstance().format(count);
			float textWidth = textPaint.measureText(result);
			textOffset = 0;
			// Two-digit and longer counts shift left to stay centred: with textSpacingDivisor 2.2
			// and width 22, textOffset is 10, so at height 100 type 9 compact row 0 draws at x =
			// 18 - 10 = 8, baseline 34.
			if(count>9){
				textOffset = (int)(textWidth/textSpacingDivisor);
			}
			if(mirrored && multiPoint){
				canvas.drawText(result, viewHeight*yAnchors[arrowIndex][0]-textOffset
						,viewHeight*yAnchors[arrowIndex][1],textPaint);
			}else{
				canvas.drawText(result, viewHeight*xAnchors[arrowIndex][0]-textOffset
						,viewHeight*xAnchors[arrowIndex][1],textPaint);
			}
		}
	}

	@Override
	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
		super.onSizeChanged(xNew, yNew, xOld, yOld);
		// viewHeight must be set before init, since init derives text size and stroke width from
		// it.
		viewHeight = yNew;
		init(true);
	}
}
