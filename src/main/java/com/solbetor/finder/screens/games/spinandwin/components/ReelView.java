/*
 * Draws one slot-machine reel as a View: three symbols stacked vertically that scroll downward as
 * a vertical offset grows. A background thread started in the constructor moves the offset from
 * the current speed and the measured elapsed time. When the offset passes one slot height it
 * rotates the previous, current and next symbol indices through the reels array. It posts redraws
 * through the handler. The screen calls startSpin and then setWin; once the stop timer runs out
 * the reel slows, brings the target symbol in from the top, overshoots, bounces back and reports
 * REEL_STOPPED through the callback. startSpin, setWin and the timer check share the view's lock.
 */
package com.solbetor.finder.screens.games.spinandwin.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;

import com.solbetor.finder.R;
import com.solbetor.finder.interfaces.Callback;

import java.util.Calendar;

public class ReelView extends View {
	
	/**
	 * Speeds here are multiplied by the display density; YOFFSET_LIMIT is the overshoot in dp
	 * before the bounce.
	 */
	public static final int MAX_SPEED = 21;
	public static final double BACK_STOP_SPEED = -1.25;
	public static final int STOP_SPEED = 10;
	public static final int SPIN_SLEEP_TIME = 50;
	public static final int YOFFSET_LIMIT = 5;
	public static final int REEL_STOPPED = 0;
	
	private final BitmapDrawable[] reelImages;
	private final SoundPool pool;
	private final Handler reelsScreenHandler;
	private Callback callback;
	
	private BitmapDrawable reelsBackground;
	private final int[] reels;
	private final int stopSoundID;
	private final int stopTime;
	private float scale;
	private int imageHeight;
	
	/**
	 * Downward shift of the symbols within their slots, in pixels, kept below imageHeight by
	 * switchImages.
	 */
	private double imageYOffset = 0;
	/**
	 * These are positions in reels, whose entries index reelImages.
	 */
	private int currentReelImage = 0;
	private int previousReelImage = 0;
	private int nextReelImage = 1;
	private double speed = 0;
	private int targetPos;
	private int minHeight;
	private long lastSpinTime;
	private long currentSpinTime;
	private int currentGoTime;

	private boolean spinning = false;
	/**
	 * spinning is false after the timer stops the reel. targetSwitched is false until the target
	 * symbol has been placed above; imageSwitched becomes true once that symbol has moved into the
	 * current slot.
	 */
	private boolean targetSwitched = true;
	private boolean imageSwitched = false;
	private boolean spinTimming = false;
	private boolean soundOn = true;
	private int targetImage;
	private volatile boolean detached = false;
	
	public ReelView(int[] reels, BitmapDrawable[] images, int stop, SoundPool pool, int stopSoundID, Context context, Handler handler) {
		super(context);
		this.reelImages = images;
		this.reels = reels;
		this.pool = pool;
		this.stopSoundID = stopSoundID;
		this.stopTime = stop;
		this.reelsScreenHandler = handler;
		setVariables(context);
		startSpinningReels();
	}
	
	private void setVariables(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		scale = metrics.density;
		reelsBackground = (BitmapDrawable) getResources().getDrawable(R.drawable.background_toplayer);
		minHeight =  reelsBackground.getIntrinsicHeight();
		// Each slot is half the background height, so the view is two slots tall.
		imageHeight = minHeight/2;
	}
	
	private void startSpinningReels() {
		// Both times start now, so the first moving tick does not count the time since 1970.
		lastSpinTime = currentSpinTime = Calendar.getInstance().getTimeInMillis();
		Thread spinThread = new Thread() {
			@Override
			public void run() {
				// This loop ends once the view is detached from its window. It ticks about every
				// 50 ms and posts redraws instead of drawing.
				while (!detached) {
	            	spin();
	            	lastSpinTime = currentSpinTime;
	            	currentSpinTime = Calendar.getInstance().getTimeInMillis();
					
	            	try {
	            		Thread.sleep(SPIN_SLEEP_TIME);
	            		
	            		// -1, set by startSpin, pauses the stop timer until setWin sets it to 0,
	            		// so a reel stops only after setWin. Each tick adds 100, so a stopTime of
	            		// 2000 is reached after 20 ticks. The lock keeps startSpin and setWin from
	            		// changing the timer and the flag between these checks.
	            		synchronized (ReelView.this) {
		            		if (currentGoTime > -1) {
		            			currentGoTime += 100;         			
		            		}
		            		if (currentGoTime >= stopTime) {
			            		if (spinTimming) {
			            			spinTimming = false;
			            			stopSpin();
			            		}
		            		}
	            		}
	            	} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		spinThread.start();
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		if (currentReelImage >= reels.length) {
			currentReelImage = 0;
		}
		
		drawReelsArea(canvas);
		drawReels(canvas);
		// The background is painted last, over the symbols.
		drawReelsBackground(canvas);
	}

	private void drawReelsArea(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		float startX = (getWidth() - reelsBackground.getIntrinsicWidth()) / 2;
		// White fill under the symbols: the background's width minus 10 dp on each side, the full
		// view height.
		canvas.drawRect(startX + 10*scale, 0, (getWidth() + reelsBackground.getIntrinsicWidth()) / 2 - 10*scale, reelsBackground.getIntrinsicHeight(), paint);
	}

	private void drawReels(Canvas canvas) {
		drawImageOnReel(currentReelImage, 0, canvas);
		// The previous symbol sits one slot above and the next one slot below.
		drawImageOnReel(previousReelImage, -imageHeight, canvas);
		drawImageOnReel(nextReelImage, imageHeight, canvas);
	}
	
	private void drawReelsBackground(Canvas canvas) {
		drawBitmapCentered(reelsBackground, 0, canvas);
	}

	private void drawImageOnReel(int reelImage, int yextra, Canvas canvas) {
		int index = reelImage;
		
		if (reelImage < 0) {
			index = 0;
		}
		if (reelImages[reels[index]] == null) {
			invalidate();
		} else {
			try {
				// All three symbols are centred with the current symbol's height.
				int realYOffset = (imageHeight - reelImages[reels[this.currentReelImage]].getIntrinsicHeight())/2;
				drawBitmapCentered(reelImages[reels[index]], imageYOffset + realYOffset + yextra, canvas);
			} catch (Exception e) {
				invalidate();
			}
		}
	}
	
	private void drawBitmapCentered(BitmapDrawable bitmap, double imageYOffset, Canvas canvas) {
		canvas.drawBitmap(bitmap.getBitmap(), (getWidth() - bitmap.getIntrinsicWidth()) / 2, (int) imageYOffset, null);		
	}

	private void spin() {
		if (speed != 0) {
			updateImageYOffset();
			switchImages();
			checkBackStopReel();
			checkStopReel();
			forceRedrawOfReels();
		}
	}

	private void updateImageYOffset() {
		// Speed is in pixels per 25 ms, so at density 2 with MAX_SPEED (42) and 50 ms elapsed the
		// offset grows by 84 pixels.
		imageYOffset = imageYOffset + (speed * (currentSpinTime - lastSpinTime)/25.0);
	}

	private int getExtraOffset() {
		int extraOffset = 0;
		if (targetPos == 2) {
			// Stop position 2 leaves the landed symbol half a slot lower; other values leave it
			// aligned.
			extraOffset = imageHeight/2;
		}
		return extraOffset;
	}

	private void switchImages() {
		// A loop, because one long tick can pass more than one slot.
		while (imageYOffset > imageHeight) {
			imageYOffset -= imageHeight;
			nextReelImage = currentReelImage;						
			currentReelImage = previousReelImage;
			previousReelImage = currentReelImage - 1;

			// This check runs before the target search below sets targetSwitched, so it only fires
			// on the wrap after the target has been placed.
			if (targetSwitched) {
				imageSwitched = true;
			}
			
			if (previousReelImage < 0) {
				previousReelImage = reels.length - 1;
			}
			
			if (nextReelImage >= reels.length) {
				nextReelImage = 0;
			}
			
			// On the first wrap after stopSpin, walk back through the strip until the symbol
			// entering from the top is the target.
			if (!spinning && !targetSwitched) {
				while (reels[previousReelImage] != targetImage) {
					previousReelImage -- ;
					if (previousReelImage < 0) {
						previousReelImage = reels.length - 1;
					}
				}
				targetSwitched = true;
			}
			
			if (previousReelImage < 0) {
				previousReelImage = 0;
			}
			
			if (currentReelImage < 0) {
				currentReelImage = 0;
			}
		}
	}

	private void forceRedrawOfReels() {
		if (reelsScreenHandler != null) {
			// The Thread object is used only as a Runnable: invalidate runs on the handler's
			// thread, not on the spin thread.
			reelsScreenHandler.post(new Thread() {
				public void run() {
					invalidate();
				}
			});
		}
	}
	
	private void checkBackStopReel() {
		int extraOffset = getExtraOffset();
		if (!spinning && !(speed <= 0)) {
			// Once the target is current, going past the stop offset by more than 5 dp clamps it
			// there and reverses at -1.25 dp per 25 ms, so the reel drifts back.
			if (imageSwitched && !(imageYOffset <= extraOffset  + YOFFSET_LIMIT*scale)) {
				imageYOffset = extraOffset + YOFFSET_LIMIT*scale;
				speed = BACK_STOP_SPEED * scale;
				if (isSoundOn()) {
					pool.play(stopSoundID, 1, 1, 0, 0, 1);							
				}
			}
		}
	}
	
	private void checkStopReel() {
		int extraOffset = getExtraOffset();
		// Only during the backward drift: when the offset drops below the stop point it snaps
		// there and the reel stops.
		if (!(speed >= 0) && !(imageYOffset >= extraOffset)) {
			speed = 0;
			imageYOffset = extraOffset;
			sendStoppedSpinToScreen();
		}
	}
	
	private void sendStoppedSpinToScreen() {
		if (getCallback() != null) {
			// This runs on the spin thread, not the UI thread.
			callback.callback(REEL_STOPPED, null);
		}
	}

	public synchronized void startSpin() {
		spinTimming = true;
		imageSwitched = false;
		targetSwitched = false;
		spinning = true;
		speed = MAX_SPEED * scale;
		// -1 pauses the stop timer until setWin.
		currentGoTime = -1;
	}
	
	public synchronized void setWin(int image, int stop) {
		targetImage = image;
		targetPos = stop;
		// Starting the timer at 0 means the reel stops stopTime timer units later.
		currentGoTime = 0;
	}
	
	private void stopSpin() {
		spinning = false;
		targetSwitched = false;
		// Stopping is still forward motion, at STOP_SPEED, until the target lands and the bounce
		// reverses it.
		speed = STOP_SPEED * scale;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		detached = true;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Width is kept as measured; height is fixed to the background's height.
		setMeasuredDimension(getMeasuredWidth(), minHeight);
	}

	public boolean isSoundOn() {
		return soundOn;
	}

	public void setSoundOn(boolean soundOn) {
		this.soundOn = soundOn;
	}

	public Callback getCallback() {
		return callback;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

}
