/*
 * Draws one star that carries a bubble image and animates it through three phases: it grows,
 * shrinks back, then shrinks further while it slides from its start point to a destination. The
 * full constructor paints the bubble into the centre of a mutable copy of the star image once. The
 * owner then calls animateStep each tick, which picks the phase, sets scale and position, and
 * advances the frame. It also calls drawThis, which paints the star with those values. When the
 * last phase ends, the callback gets FINISH_STAR_ANIMATION and drawing stops.
 */
package com.solbetor.finder.screens.games.bubblepop.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import com.solbetor.finder.R;
import com.solbetor.finder.interfaces.Callback;
import com.solbetor.finder.screens.StandardInterface;

public class BubblePopStar {

	/**
	 * Sent as the callback code when the last phase ends, with null data.
	 */
	public static final int FINISH_STAR_ANIMATION = 6;
	private static final int STAR_GETING_BIGGER = 0;
	private static final int STAR_GETTING_SMALLER = 1;
	private static final int STAR_MOVING_TO_CLOUD = 2;
	/**
	 * Frame counts indexed by the phase constants. A phase runs from frame 0 up to and including
	 * its count, so shrinking takes 5 steps and moving takes 7.
	 */
	private static final int[] animationFrames = {20, 4, 6};
	private float xPos;
	private float yPos;
	
	private int currentAnimation;
	private int currentAnimationFrame;
	
	private float currentAnimationMaxFrame;
	private boolean continueAnimation;
	
	private Context context;
	private Callback callback;
	/**
	 * Static, so every instance shares the bitmap and offset set by the most recent full
	 * construction.
	 */
	private static Bitmap starBitmap;
	private static float starOffset;
	private float scale;
	private final float initX;
	private final float initY;
	private final float destX;
	private final float destY;

	/**
	 * Leaves context, callback and the shared bitmap unset. The animation starts in the growing
	 * phase at frame -1.
	 */
	public BubblePopStar(float x, float y, float destX, float destY) {
		currentAnimation = -1;
		scale = 1.0f;
		this.initX = x;
		this.initY = y;
		this.destX = destX;
		this.destY = destY;
		resetAnimationVariables();
	}
	
	public BubblePopStar(float x, float y, float destX, float destY, Bitmap bubbleBitmap, Callback cb, Context currentContext) {
		this(x, y, destX, destY);
		context = currentContext;
		callback = cb;
		// The offset must be set before the bubble is painted in, because the bubble's placement
		// uses it.
		initializeVariables();
		createStarBitmap(bubbleBitmap);
		drawBubbleWithinStarBitmap(bubbleBitmap);
	}
	
	private void resetAnimationVariables() {
		currentAnimation = STAR_GETING_BIGGER;
		currentAnimationFrame = -1;
		currentAnimationMaxFrame = animationFrames[STAR_GETING_BIGGER];
		continueAnimation = true;
	}
	
	private void initializeVariables() {
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Minus 7 dp in pixels, for example -14 at density 2. The star is drawn this much higher
		// and the bubble sits the same amount lower inside it, so the bubble stays on the start
		// point.
		starOffset = -7 * metrics.density;
	}
	
	private void createStarBitmap(Bitmap bubbleBitmap) {
		Bitmap bitmap = ((StandardInterface) context).decodeResource(context.getResources(), R.drawable.gm_pb_star, false);
		// A Canvas can only draw into a mutable bitmap, so the decoded image is copied and the
		// decoded original is recycled.
		starBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		bitmap.recycle();
	}
	
	private void drawBubbleWithinStarBitmap(Bitmap bubbleBitmap) {
		Canvas canvas = new Canvas(starBitmap);
		// Subtracting the negative offset moves the bubble down from the star's centre.
		canvas.drawBitmap(bubbleBitmap, (starBitmap.getWidth() - bubbleBitmap.getWidth())/2, (starBitmap.getHeight() - bubbleBitmap.getHeight())/2 - starOffset, null);
	}
	
	public void drawThis(Canvas canvas) {
		if (continueAnimation) {
			// The first step computes frame -1 and then advances to 0, so nothing is drawn before
			// that step.
			if (currentAnimationFrame >= 0) {
				drawStarBitmap(canvas);
			}
		}
	}
	
	private void drawStarBitmap(Canvas canvas) {
		Matrix matrix = new Matrix();
		matrix.setTranslate(xPos, yPos);
		// preScale applies the scale before the translation, so the bitmap is scaled about its
		// top-left corner and then placed at (xPos, yPos).
		matrix.preScale(scale, scale);
		canvas.drawBitmap(starBitmap, matrix, null);
	}
	
	public void animateStep() {
		if (currentAnimation < 0) {
			continueAnimation = false;
		}
		if (continueAnimation) {
			// The phase changes only once the frame passes its count. Growing ends after frame 20
			// when the frame reaches 21, and after phase 2 the index reaches 3, which ends the
			// animation.
			if (currentAnimationFrame > currentAnimationMaxFrame) {
				currentAnimation ++;
				currentAnimationFrame = 0;
				if (currentAnimation >= animationFrames.length) {
					currentAnimation = -1;
					continueAnimation = false;
					callback.callback(FINISH_STAR_ANIMATION, null);
					return;
				}
				currentAnimationMaxFrame = animationFrames[currentAnimation];
			}
			
			doAnimation();
		}
	}

	private void doAnimation() {
		if (currentAnimation == STAR_GETING_BIGGER) {
			growStar();
		} else if (currentAnimation == STAR_GETTING_SMALLER) {
			shrinkStar();
		} else if (currentAnimation == STAR_MOVING_TO_CLOUD) {
			moveStarToCloud();
		}
		incrementCurrentAnimationFrame();
	}

	private void growStar() {
		// Scale rises from 1.0 at frame 0 to 1.5 at frame 20, and is 0.975 on the first step at
		// frame -1. Subtracting half the scaled size keeps the star centred on the start point.
		scale = (float) (1.00f + (0.5 * currentAnimationFrame)/currentAnimationMaxFrame);
		float widthOffset = (float) ((starBitmap.getWidth() * scale)/2.0);
		float heightOffset = (float) (starBitmap.getHeight() * scale/2.0);
		xPos = initX - widthOffset;
		yPos = initY - heightOffset + starOffset;
	}
	
	private void shrinkStar() {
		// Scale falls from 1.5 back to 1.0 by frame 4.
		scale = (float) (1.5f - (0.5 * currentAnimationFrame)/currentAnimationMaxFrame);
		float widthOffset = (float) ((starBitmap.getWidth() * scale)/2.0);
		float heightOffset = (float) (starBitmap.getHeight() * scale/2.0);
		xPos = initX - widthOffset;
		yPos = initY - heightOffset + starOffset;
	}
	
	private void moveStarToCloud() {
		scale = (float) (1.00f - (0.6 * currentAnimationFrame)/currentAnimationMaxFrame);
		float widthOffset = (float) ((starBitmap.getWidth() * scale)/2.0);
		float heightOffset = (float) (starBitmap.getHeight() * scale/2.0);
		// Position moves linearly from start to destination. At frame 3 of 6 the star is halfway
		// there, at scale 0.7.
		xPos = initX - widthOffset + ((destX - initX) * currentAnimationFrame)/currentAnimationMaxFrame;
		yPos = initY - heightOffset + ((destY - initY) * currentAnimationFrame)/currentAnimationMaxFrame + starOffset;	
	}
	
	private void incrementCurrentAnimationFrame() {
		currentAnimationFrame ++;
	}
}
