/*
 * Draws three clouds, each with a caption and a value, on a canvas the game passes in, while the
 * view only reserves their height in the layout. The setters store the value strings, which show
 * at the next drawThis. animateStep moves a frame counter that drawThis turns into a scale on the
 * third cloud. Each drawThis also stores the won cloud's left edge in a static field, so other
 * code can read it without this instance.
 */
package com.solbetor.finder.screens.games.bubblepop.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.solbetor.finder.application.AppSettings;
import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.interfaces.Callback;
import com.solbetor.finder.utils.StyledViewUtils;

import android.view.View;

/**
 * The three clouds under the title: credits, pops left and credits won. The view reserves their
 * band in the layout; the game draws them on its surface through drawThis, at the CloudPos
 * setting (dp): its y is the clouds' top, its x the margin of the outer clouds. startAnimation
 * makes the won cloud swell once, and the callback hears CLOUD_ANIMATION_FINISHED at its end.
 */
public class BubblePopCloudLayout extends View {

	/**
	 * Differs from the bubble callback codes 2, 3, 8 and 9.
	 */
	public static final int CLOUD_ANIMATION_FINISHED = 7;

	private static final int CLOUD_WIDTH_DP = 96;
	private static final int CLOUD_HEIGHT_DP = 64;
	private static final int PADDING_DP = 6;
	/**
	 * With a growth of 0.25 the won cloud peaks at 1.25 times its size, at frame 6 of 12.
	 */
	private static final int ANIMATION_FRAMES = 12;
	private static final float ANIMATION_GROWTH = 0.25f;

	/**
	 * The left of the won cloud on the game surface, set whenever the clouds are drawn.
	 */
	private static float winCloudX = 0;

	private final Callback callback;
	private final Bitmap cloud;
	private final float density;
	private final Paint captionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final String[] captions;
	private final String[] values = {"-", "-", "-"};
	/**
	 * -1 means no animation is running.
	 */
	private int animationFrame = -1;

	public BubblePopCloudLayout(Context context, Callback callback) {
		super(context);
		this.callback = callback;
		density = getResources().getDisplayMetrics().density;
		// The sizes are in dp. At density 2 the cloud is 192 by 128 px.
		cloud = createCloudBitmap((int) (CLOUD_WIDTH_DP * density), (int) (CLOUD_HEIGHT_DP * density));
		captions = new String[] {StyledViewUtils.getText("Credits", -1), StyledViewUtils.getText("Pops Left", -1),
				StyledViewUtils.getText("Won", -1)};

		captionPaint.setColor(0xFF01579B);
		captionPaint.setTextAlign(Paint.Align.CENTER);
		// Text sizes follow the cloud height: 128 px gives a 25.6 px caption and a 46.08 px value.
		captionPaint.setTextSize(cloud.getHeight() * 0.2f);
		valuePaint.setColor(0xFF01579B);
		valuePaint.setTypeface(Typeface.DEFAULT_BOLD);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setTextSize(cloud.getHeight() * 0.36f);
	}

	private static Bitmap createCloudBitmap(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setShadowLayer(3, 0, 2, 0x40000000);
		// Three overlapping circles make the puffs and a rounded bar makes the flat base. The bar
		// stops 3 px above the bottom, which leaves room for the shadow drawn 2 px lower.
		float unit = height / 4f;
		canvas.drawCircle(width * 0.3f, height * 0.45f, unit * 1.4f, paint);
		canvas.drawCircle(width * 0.55f, height * 0.38f, unit * 1.6f, paint);
		canvas.drawCircle(width * 0.75f, height * 0.55f, unit * 1.2f, paint);
		canvas.drawRoundRect(new android.graphics.RectF(unit * 0.5f, height * 0.45f, width - unit * 0.5f, height - 3), unit, unit, paint);
		return bitmap;
	}

	public static float getWinCloudX() {
		return winCloudX;
	}

	public Bitmap getCloud() {
		return cloud;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Cloud height plus padding above and below: at density 2, 128 + 24 = 152 px.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), cloud.getHeight() + (int) (2 * PADDING_DP * density));
	}

	public void setCreditsLabel(String text) {
		values[0] = text;
	}

	public void setPopsLeftLabel(String text) {
		values[1] = text;
	}

	public void setWonLabel(String text) {
		values[2] = text;
	}

	/**
	 * Calling this during an animation starts it again from frame 0.
	 */
	public void startAnimation() {
		animationFrame = 0;
	}

	/**
	 * The counter runs 0 to 12 while the cloud is drawn. The step that reaches 13 sets it to -1
	 * and fires the callback once, 13 steps after startAnimation.
	 */
	public void animateStep() {
		if (animationFrame >= 0) {
			animationFrame++;
			if (animationFrame > ANIMATION_FRAMES) {
				animationFrame = -1;
				if (callback != null) {
					callback.callback(CLOUD_ANIMATION_FINISHED);
				}
			}
		}
	}

	public void drawThis(Canvas canvas) {
		// The setting is read on each draw, so a change shows on the next frame.
		AppSettings.Coordinates position = GBApplication.getInstance().getAppSettings().getCloudPos();
		float margin = position.getX() * density;
		float top = position.getY() * density;
		// Spreads the clouds evenly. With width 1080, margin 32 and cloud 192, spacing = (1080 -
		// 64 - 192) / 2 = 412, so the lefts are 32, 444 and 856, and the last one ends 32 px from
		// the edge.
		float spacing = (canvas.getWidth() - 2 * margin - cloud.getWidth()) / 2f;

		winCloudX = margin + 2 * spacing;
		for (int i = 0; i < 3; i++) {
			float left = margin + i * spacing;
			float scale = 1f;
			if (i == 2 && animationFrame >= 0) {
				// Swells and shrinks back over the animation.
				scale = 1f + ANIMATION_GROWTH * (float) Math.sin(Math.PI * animationFrame / ANIMATION_FRAMES);
			}
			// save and restore keep the scale to this cloud and its text.
			canvas.save();
			canvas.scale(scale, scale, left + cloud.getWidth() / 2f, top + cloud.getHeight() / 2f);
			canvas.drawBitmap(cloud, left, top, null);
			float centreX = left + cloud.getWidth() / 2f;
			canvas.drawText(captions[i], centreX, top + cloud.getHeight() * 0.42f, captionPaint);
			canvas.drawText(values[i] == null ? "" : values[i], centreX, top + cloud.getHeight() * 0.82f, valuePaint);
			canvas.restore();
		}
	}
}
