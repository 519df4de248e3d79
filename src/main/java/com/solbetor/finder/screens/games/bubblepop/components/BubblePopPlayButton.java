package com.solbetor.finder.screens.games.bubblepop.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.View;

import com.solbetor.finder.utils.StyledViewUtils;

/**
 * The play button. The view takes the clicks; the game draws the button on its surface through
 * drawThis. While ready it bobs up and down; switchDirections lowers it (a card is being played,
 * or there are too few credits) and stops its clicks, and the next switch raises it again.
 */
public class BubblePopPlayButton extends View {

	private static final int SIZE_DP = 84;
	private static final int BOB_DP = 6;
	private static final int LOWERED_DP = 24;
	private static final float STEP_DP = 1.5f;

	private final Bitmap background;
	private final Bitmap pressedBackground;
	private final float bobRange;
	private final float loweredOffset;
	private final float step;

	private boolean lowered = false;
	private boolean movingUp = true;
	private float offset = 0;

	public BubblePopPlayButton(Context context) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		bobRange = BOB_DP * density;
		loweredOffset = LOWERED_DP * density;
		step = STEP_DP * density;
		int size = (int) (SIZE_DP * density);
		background = createButtonBitmap(size, 0xFF4FC3F7, 0xFF0277BD, StyledViewUtils.getText("Play", -1));
		pressedBackground = createButtonBitmap(size, 0xFF29B6F6, 0xFF01579B, StyledViewUtils.getText("Play", -1));
	}

	private static Bitmap createButtonBitmap(int size, int centreColour, int edgeColour, String text) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		float radius = size / 2f;

		Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setShader(new RadialGradient(radius * 0.8f, radius * 0.7f, radius * 1.2f, centreColour, edgeColour, Shader.TileMode.CLAMP));
		canvas.drawCircle(radius, radius, radius - 2, circlePaint);

		Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(3);
		ringPaint.setColor(Color.WHITE);
		canvas.drawCircle(radius, radius, radius - 3, ringPaint);

		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(size * 0.28f);
		textPaint.setShadowLayer(2, 1, 1, Color.BLACK);
		canvas.drawText(text, radius, radius - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
		return bitmap;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(background.getWidth(), background.getHeight());
	}

	public Bitmap getThisBackground() {
		return background;
	}

	public void drawThis(Canvas canvas) {
		int[] position = BubblePopButton.getSurfacePosition(this);
		canvas.drawBitmap(isPressed() ? pressedBackground : background, position[0], position[1] + offset, null);
	}

	public void animateThis() {
		if (lowered) {
			offset = Math.min(offset + step * 2, loweredOffset);
		} else if (offset > 0) {
			// Coming back up after a card.
			offset = Math.max(offset - step * 2, 0);
		} else {
			offset += movingUp ? -step : step;
			if (offset <= -bobRange) {
				movingUp = false;
			} else if (offset >= 0) {
				offset = 0;
				movingUp = true;
			}
		}
	}

	/**
	 * Lowers a raised button and raises a lowered one; the button takes clicks only while raised.
	 */
	public void switchDirections() {
		lowered = !lowered;
		setEnabled(!lowered);
	}

	/**
	 * The centre of the button on the game surface.
	 */
	public float getHorizCenter() {
		return BubblePopButton.getSurfacePosition(this)[0] + background.getWidth() / 2f;
	}

	/**
	 * The top of the drawn button on the game surface.
	 */
	public float getTopDraw() {
		return BubblePopButton.getSurfacePosition(this)[1] + offset;
	}
}
