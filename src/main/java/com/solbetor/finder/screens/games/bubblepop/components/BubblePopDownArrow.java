/*
 * Draws an arrow bitmap, built once, centred across the canvas. animateStep cycles a counter over
 * 40 frames. drawThis draws only in the first 20: the arrow slides down to its stop point and
 * fades in over the first half of the drop. During the other 20 nothing is drawn.
 */
package com.solbetor.finder.screens.games.bubblepop.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * The hint arrow that drops down towards the play button, fading in, again and again.
 */
public class BubblePopDownArrow {

	private static final int WIDTH_DP = 28;
	private static final int HEIGHT_DP = 36;
	private static final int DROP_DP = 48;
	private static final int DROP_FRAMES = 20;
	private static final int PAUSE_FRAMES = 20;

	private final Bitmap arrow;
	private final float dropDistance;
	private final Paint paint = new Paint();
	private int endY;
	private int frame = 0;

	/**
	 * @param startY where the arrow's tip stops, normally the top of the play button
	 */
	public BubblePopDownArrow(float density, int startY, Context context) {
		// At density 2 the drop is 96 px and the arrow is 56 by 72 px.
		dropDistance = DROP_DP * density;
		arrow = createArrowBitmap((int) (WIDTH_DP * density), (int) (HEIGHT_DP * density));
		resetArrow(startY);
	}

	private static Bitmap createArrowBitmap(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		arrowPaint.setColor(Color.WHITE);
		arrowPaint.setShadowLayer(2, 0, 1, Color.DKGRAY);

		Path path = new Path();
		// The shaft is the middle third of the width. The head takes the bottom 45% and spans the
		// width, inset 1 px.
		float shaft = width / 3f;
		float head = height * 0.45f;
		path.moveTo(shaft, 0);
		path.lineTo(width - shaft, 0);
		path.lineTo(width - shaft, height - head);
		path.lineTo(width - 1, height - head);
		path.lineTo(width / 2f, height - 1);
		path.lineTo(1, height - head);
		path.lineTo(shaft, height - head);
		path.close();
		canvas.drawPath(path, arrowPaint);
		return bitmap;
	}

	public void resetArrow(int startY) {
		// endY is the bitmap's top, so the tip ends just above startY.
		endY = startY - arrow.getHeight();
		frame = 0;
	}

	public void animateStep() {
		frame = (frame + 1) % (DROP_FRAMES + PAUSE_FRAMES);
	}

	public void drawThis(Canvas canvas) {
		if (frame < DROP_FRAMES) {
			float progress = (float) frame / DROP_FRAMES;
			// At density 2, frame 0 is 96 px above endY at alpha 0. Frame 10 is 48 px above at
			// full alpha. Frame 19 is still 4.8 px above endY.
			float y = endY - dropDistance * (1 - progress);
			paint.setAlpha((int) (255 * Math.min(1f, progress * 2)));
			canvas.drawBitmap(arrow, (canvas.getWidth() - arrow.getWidth()) / 2f, y, paint);
		}
	}
}
