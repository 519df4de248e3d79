/*
 * Draws a view-sized crop of an optional large bitmap behind the layout's own content, so the
 * image is never scaled.
 */
package com.solbetor.finder.ui;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

public class MainScreenTop extends ScreenLayout {
	private Bitmap largeBack = null;

	public MainScreenTop(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.id = "mainscreentop";
	}

	public MainScreenTop(String id, Context context, int colourKey, ActionBar actionBar) {
		super(id, context, colourKey, false, actionBar);
	}

	@Override
	public void draw(Canvas canvas) {
		// The crop is centred horizontally and aligned to the bitmap's bottom edge; a 1080x600
		// bitmap on a 720x200 view gives the source (180, 400, 900, 600). super.draw runs
		// afterwards so the content lands on top.
		if (getLargeBack() != null) {
			int xPos = (getLargeBack().getWidth() - getWidth()) / 2;
			int yPos = getLargeBack().getHeight() - getHeight();

			Rect sourceR = new Rect(xPos, yPos, getWidth() + xPos, getHeight()
					+ yPos);
			Rect destR = new Rect(0, 0, getWidth(), getHeight());

			canvas.drawBitmap(getLargeBack(), sourceR, destR, null);
		}

		super.draw(canvas);
	}

	public Bitmap getLargeBack() {
		return largeBack;
	}

	public void setLargeBack(Bitmap largeBack) {
		this.largeBack = largeBack;
	}

}
