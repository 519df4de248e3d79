package com.solbetor.finder.screens.games.bubblepop.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.solbetor.finder.R;
import com.solbetor.finder.entities.queries.responses.payloads.GamesPopBubbleCardPayload;
import com.solbetor.finder.interfaces.Callback;
import com.solbetor.finder.screens.StandardInterface;
import com.solbetor.finder.utils.PArray;

import java.util.List;

/**
 * One of the nine bubbles. The view itself stays transparent and only takes the touches; the game
 * draws the bubble on its surface through drawThis. A bubble flies out of the play button
 * (blowUp), waits until the card is ready, and is popped by a touch. Each pop reveals the next
 * entry of the card's bubbles, so the first NumberOfPops entries are what the player uncovers;
 * the rest are revealed when the pops are used up.
 */
public class BubblePopButton extends View {

	/**
	 * The bubble images. All nine use the bubble drawable; each index shows it in its own hue.
	 */
	public static final int[] BUBBLE_DRAWABLE_ARRAY = {R.drawable.a3, R.drawable.a3, R.drawable.a3, R.drawable.a3,
			R.drawable.a3, R.drawable.a3, R.drawable.a3, R.drawable.a3, R.drawable.a3};
	private static final float HUE_STEP_DEGREES = 40f;

	/**
	 * Callback codes: a bubble reached its place (the last one reports LAST_BUBBLE_BLOWN_UP), a
	 * bubble was popped, and no pops are left.
	 */
	public static final int BUBBLE_BLOWN_UP = 2;
	public static final int NO_POPS_REMAINING = 3;
	public static final int BUBBLE_POPPED = 8;
	public static final int LAST_BUBBLE_BLOWN_UP = 9;

	public static final int STATE_UNPOPPED = 0;
	public static final int STATE_POPPED = 1;
	public static final int STATE_REVEALED = 2;

	private static final int DEFAULT_NUMBER_OF_POPS = 3;
	private static final int BLOW_UP_FRAMES = 5;
	private static final int REVEALED_ALPHA = 140;

	private static boolean soundOn = true;
	private static int numberOfPopsRemaining = DEFAULT_NUMBER_OF_POPS;
	/**
	 * The card entry the next reveal shows; shared by the nine bubbles of the card.
	 */
	private static int nextRevealIndex = 0;
	/**
	 * Decoded bubble images by drawable index, shared so a new card does not decode them again.
	 */
	private static final Bitmap[] bubbleBitmaps = new Bitmap[BUBBLE_DRAWABLE_ARRAY.length];

	private final BubblePopBubbleLayout bubblesLayout;
	private final int bubbleWidth;
	private final int bubbleHeight;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	private SoundPool pool;
	private int playSoundID;
	private Callback callback;
	private boolean lastBubble = false;
	private int bubbleIndex = 0;
	private GamesPopBubbleCardPayload currentCard;
	private PArray prizeBubbles;
	private GamesPopBubbleCardPayload.Bubble content;
	private Bitmap revealBitmap;
	private boolean ready = false;
	private int state = STATE_UNPOPPED;

	private boolean shown = false;
	private boolean blowingUp = false;
	private int blowUpFrame;
	private float startX;
	private float startY;
	private float xPos;
	private float yPos;

	public BubblePopButton(Context context, BubblePopBubbleLayout bubblesLayout) {
		super(context);
		this.bubblesLayout = bubblesLayout;
		Drawable reference = getResources().getDrawable(R.drawable.a3);
		bubbleWidth = reference.getIntrinsicWidth();
		bubbleHeight = reference.getIntrinsicHeight();
	}

	public static void setSoundOn(boolean on) {
		soundOn = on;
	}

	public static int getNumberOfPopsRemaining() {
		return numberOfPopsRemaining;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(bubbleWidth, bubbleHeight);
	}

	public void setPool(SoundPool pool) {
		this.pool = pool;
	}

	public void setPlaySoundID(int playSoundID) {
		this.playSoundID = playSoundID;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void setLastBubble(boolean lastBubble) {
		this.lastBubble = lastBubble;
	}

	/**
	 * Chooses the bubble image, an index into BUBBLE_DRAWABLE_ARRAY.
	 */
	public void setBubble(int index) {
		bubbleIndex = index;
	}

	/**
	 * Takes the card to reveal. Its NumberOfPops, when given, replaces the default number of pops.
	 */
	public void setCurrentCard(GamesPopBubbleCardPayload card) {
		currentCard = card;
		if (card != null && card.getNumberOfPops() > 0) {
			numberOfPopsRemaining = card.getNumberOfPops();
		}
	}

	/**
	 * The prize images, indexed by prize slot.
	 */
	public void setPrizeBubbles(PArray prizeBubbles) {
		this.prizeBubbles = prizeBubbles;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	/**
	 * Reveals the bubble without a pop, once the pops are used up.
	 */
	public void setReveal() {
		state = STATE_REVEALED;
		reveal();
	}

	/**
	 * Forgets what the last card revealed in this bubble.
	 */
	public void clear() {
		revealBitmap = null;
		content = null;
		state = STATE_UNPOPPED;
	}

	/**
	 * Hides the bubble until it is blown up again and starts the pop count of a new card. The
	 * last-bubble flag is kept.
	 */
	public void resetBubble() {
		shown = false;
		blowingUp = false;
		ready = false;
		currentCard = null;
		state = STATE_UNPOPPED;
		numberOfPopsRemaining = DEFAULT_NUMBER_OF_POPS;
		nextRevealIndex = 0;
	}

	/**
	 * Starts the flight from the given point (the play button's centre and top) to the bubble's
	 * place.
	 */
	public void blowUp(float x, float y) {
		startX = x - bubbleWidth / 2f;
		startY = y;
		xPos = startX;
		yPos = startY;
		blowUpFrame = 0;
		blowingUp = true;
		shown = true;
	}

	public void animateStep() {
		if (blowingUp) {
			blowUpFrame++;
			float progress = (float) blowUpFrame / BLOW_UP_FRAMES;
			// Ease out: fast from the play button, slow into place.
			float eased = 1 - (1 - progress) * (1 - progress);
			xPos = startX + (getLeftPos() - startX) * eased;
			yPos = startY + (getTopPos() - startY) * eased;
			if (blowUpFrame >= BLOW_UP_FRAMES) {
				blowingUp = false;
				xPos = getLeftPos();
				yPos = getTopPos();
				if (callback != null) {
					callback.callback(lastBubble ? LAST_BUBBLE_BLOWN_UP : BUBBLE_BLOWN_UP);
				}
			}
		}
	}

	public void drawThis(Canvas canvas) {
		if (shown) {
			Bitmap back = getCurrentBack();
			if (back != null && !back.isRecycled()) {
				paint.setAlpha(state == STATE_REVEALED ? REVEALED_ALPHA : 255);
				canvas.drawBitmap(back, xPos, yPos, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (ready && shown && !blowingUp && state == STATE_UNPOPPED && currentCard != null && numberOfPopsRemaining > 0) {
				pop();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void pop() {
		state = STATE_POPPED;
		if (soundOn && pool != null) {
			pool.play(playSoundID, 1f, 1f, 1, 0, 1f);
		}
		bubblesLayout.burst(this);
		reveal();
		numberOfPopsRemaining--;
		if (callback != null) {
			callback.callback(BUBBLE_POPPED);
			if (numberOfPopsRemaining == 0) {
				callback.callback(NO_POPS_REMAINING);
			}
		}
	}

	private void reveal() {
		content = null;
		if (currentCard != null && currentCard.getBubbles() != null) {
			List<GamesPopBubbleCardPayload.Bubble> cardBubbles = currentCard.getBubbles();
			if (nextRevealIndex < cardBubbles.size()) {
				content = cardBubbles.get(nextRevealIndex);
			}
		}
		nextRevealIndex++;
		revealBitmap = createRevealBitmap(content);
	}

	/**
	 * The bubble with its prize image or credits drawn in; an empty entry dims the bubble.
	 */
	private Bitmap createRevealBitmap(GamesPopBubbleCardPayload.Bubble bubble) {
		Bitmap bubbleBitmap = getBubbleBitmap();
		Bitmap result = bubbleBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		Bitmap prize = null;

		if (bubble != null && bubble.getPrizeSlot() > 0 && prizeBubbles != null) {
			prize = (Bitmap) prizeBubbles.get(bubble.getPrizeSlot());
		}
		if (prize != null && !prize.isRecycled()) {
			int size = (int) (Math.min(result.getWidth(), result.getHeight()) * 0.8f);
			int left = (result.getWidth() - size) / 2;
			int top = (result.getHeight() - size) / 2;
			canvas.drawBitmap(prize, null, new Rect(left, top, left + size, top + size), new Paint(Paint.FILTER_BITMAP_FLAG));
		} else if (bubble != null && bubble.getCredits() > 0) {
			Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setColor(Color.WHITE);
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setTextSize(result.getHeight() * 0.4f);
			textPaint.setShadowLayer(3, 1, 1, Color.BLACK);
			float y = result.getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
			canvas.drawText(Integer.toString(bubble.getCredits()), result.getWidth() / 2f, y, textPaint);
		} else {
			canvas.drawColor(0x60000000, PorterDuff.Mode.SRC_ATOP);
		}
		return result;
	}

	private Bitmap getBubbleBitmap() {
		Bitmap bitmap = bubbleBitmaps[bubbleIndex];
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = ((StandardInterface) getContext()).decodeResource(getResources(), BUBBLE_DRAWABLE_ARRAY[bubbleIndex],
					StandardInterface.DO_NOT_SAVE);
			if (bubbleIndex > 0) {
				Bitmap decoded = bitmap;
				bitmap = rotateHue(decoded, bubbleIndex * HUE_STEP_DEGREES);
				decoded.recycle();
			}
			bubbleBitmaps[bubbleIndex] = bitmap;
		}
		return bitmap;
	}

	/**
	 * A copy of the bitmap with its colours turned around the colour wheel by the given angle,
	 * keeping their brightness.
	 */
	private static Bitmap rotateHue(Bitmap source, float degrees) {
		double radians = Math.toRadians(degrees);
		float cos = (float) Math.cos(radians);
		float sin = (float) Math.sin(radians);
		float lumR = 0.213f;
		float lumG = 0.715f;
		float lumB = 0.072f;
		ColorMatrix matrix = new ColorMatrix(new float[] {
				lumR + cos * (1 - lumR) - sin * lumR, lumG - cos * lumG - sin * lumG, lumB - cos * lumB + sin * (1 - lumB), 0, 0,
				lumR - cos * lumR + sin * 0.143f, lumG + cos * (1 - lumG) + sin * 0.140f, lumB - cos * lumB - sin * 0.283f, 0, 0,
				lumR - cos * lumR - sin * (1 - lumR), lumG - cos * lumG + sin * lumG, lumB + cos * (1 - lumB) + sin * lumB, 0, 0,
				0, 0, 0, 1, 0});
		Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Paint huePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		huePaint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(result).drawBitmap(source, 0, 0, huePaint);
		return result;
	}

	public int getState() {
		return state;
	}

	/**
	 * True for a popped bubble that shows the credits the card awarded.
	 */
	public boolean isCreditsWin() {
		return state == STATE_POPPED && content != null && currentCard != null && currentCard.getAwardedCredits() > 0
				&& content.getCredits() == currentCard.getAwardedCredits();
	}

	/**
	 * Where the bubble image is drawn now, on the game surface.
	 */
	public float getXPos() {
		return xPos;
	}

	public float getYPos() {
		return yPos;
	}

	/**
	 * The bubble's place on the game surface.
	 */
	public int getLeftPos() {
		return getSurfacePosition(this)[0];
	}

	public int getTopPos() {
		return getSurfacePosition(this)[1];
	}

	public Bitmap getCurrentBack() {
		return revealBitmap != null ? revealBitmap : getBubbleBitmap();
	}

	/**
	 * The position of a view of the game's view tree on the game surface: the offsets of the view
	 * and of its linear layout ancestors, up to the layout that holds both the tree and the
	 * surface.
	 */
	static int[] getSurfacePosition(View view) {
		int x = 0;
		int y = 0;
		View current = view;
		while (current != null) {
			x += current.getLeft();
			y += current.getTop();
			ViewParent parent = current.getParent();
			current = parent instanceof LinearLayout ? (View) parent : null;
		}
		return new int[] {x, y};
	}
}
