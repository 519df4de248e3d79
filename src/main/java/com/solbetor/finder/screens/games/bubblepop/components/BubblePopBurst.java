package com.solbetor.finder.screens.games.bubblepop.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.solbetor.finder.utils.PArray;

/**
 * The burst shown where a bubble was popped: one frame per draw, then it removes itself from the
 * list that holds it.
 */
public class BubblePopBurst {

	private final float[] location;
	private final Bitmap[] frames;
	private final PArray owner;
	private int frame = 0;

	/**
	 * @param location the top left of the first frame on the game surface
	 */
	public BubblePopBurst(float[] location, Bitmap[] frames, PArray owner) {
		this.location = location;
		this.frames = frames;
		this.owner = owner;
	}

	public void draw(Canvas canvas, Paint paint) {
		if (frame < frames.length) {
			Bitmap bitmap = frames[frame];
			if (bitmap != null && !bitmap.isRecycled()) {
				// Frames of other sizes are centred on the first one.
				float x = location[0] + (frames[0].getWidth() - bitmap.getWidth()) / 2f;
				float y = location[1] + (frames[0].getHeight() - bitmap.getHeight()) / 2f;
				canvas.drawBitmap(bitmap, x, y, paint);
			}
		}
		frame++;
		if (frame >= frames.length) {
			int position = owner.getPos(this);
			if (position >= 0) {
				owner.removeFast(position);
			}
		}
	}
}
