/*
 * Runs a nine-bubble pop game on an Android screen. After a connection check and an optional
 * login, an init query loads credits and prizes, the user may have to accept terms, and createGame
 * then builds the view tree once and starts two Timers. One Timer thread steps every animated
 * element through animateThis, and the other locks the SurfaceView canvas and paints the
 * background, clouds, bubbles, play button, arrow and stars; both run every 50 ms and share fields
 * such as arrow and stars with the UI thread. Pressing play deducts the card cost locally, sends a
 * card query and reshuffles the bubbles, which then blow up one by one; bubbles, stars and the
 * play button report progress back through callback codes. When both the card response and the
 * blow-up chain have finished, the bubbles become poppable, and once no pops remain the unpopped
 * bubbles are revealed and the credits, stars and prize dialogs follow. Most dialogs pause the
 * timers and restart them when dismissed or cancelled.
 */
package com.solbetor.finder.screens.games.bubblepop;

import BradeVik.StyledButtonView;
import BradeVik.StyledLinearLayout;
import BradeVik.StyledRelativeLayout;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.solbetor.finder.Intents;
import com.solbetor.finder.R;
import com.solbetor.finder.application.Analytics;
import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.controllers.ToastFactory;
import com.solbetor.finder.entities.games.Prize;
import com.solbetor.finder.entities.queries.requests.GamesPopBubbleCardRequest;
import com.solbetor.finder.entities.queries.requests.GamesPopBubbleInitRequest;
import com.solbetor.finder.entities.queries.requests.WebViewRequest;
import com.solbetor.finder.entities.queries.responses.BaseResponse;
import com.solbetor.finder.entities.queries.responses.payloads.BasePayload;
import com.solbetor.finder.entities.queries.responses.payloads.GamesPopBubbleCardPayload;
import com.solbetor.finder.entities.queries.responses.payloads.GamesPopBubbleInitPayload;
import com.solbetor.finder.entities.queries.responses.wrappers.GamesPopBubbleInitResponse;
import com.solbetor.finder.interfaces.Callback;
import com.solbetor.finder.objects.SlideScheduleDependency;
import com.solbetor.finder.objects.models.events.memory.RestoreMemoryEvent;
import com.solbetor.finder.queries.GamesPopBubbleCardQuery;
import com.solbetor.finder.queries.GamesPopBubbleInitQuery;
import com.solbetor.finder.screens.CancellingWebviewActivity;
import com.solbetor.finder.screens.WebActivity;
import com.solbetor.finder.screens.games.GamesBaseScreen;
import com.solbetor.finder.screens.games.bubblepop.components.BubblePopBubbleLayout;
import com.solbetor.finder.screens.games.bubblepop.components.BubblePopButton;
import com.solbetor.finder.screens.games.bubblepop.components.BubblePopCloudLayout;
import com.solbetor.finder.screens.games.bubblepop.components.BubblePopDownArrow;
import com.solbetor.finder.screens.games.bubblepop.components.BubblePopPlayButton;
import com.solbetor.finder.screens.games.bubblepop.components.BubblePopStar;
import com.solbetor.finder.ui.StandardLinearLayout;
import com.solbetor.finder.ui.WebImageView;
import com.solbetor.finder.ui.dialogs.CustomDialog;
import com.solbetor.finder.ui.dialogs.SafeDialog;
import com.solbetor.finder.ui.dialogs.SafeDialogListener;
import com.solbetor.finder.utils.DisplayUtils;
import com.solbetor.finder.utils.PArray;
import com.solbetor.finder.utils.UIUtils;
import com.solbetor.finder.utils.VerifyFields;
import com.solbetor.finder.utils.ViewUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Main screen for the Bubble Pop Game
 */
public class BubblePopGameScreen extends GamesBaseScreen implements Callback, SurfaceHolder.Callback, WebActivity, PopupMenu.OnMenuItemClickListener
{
	// //////////////////////////////////////////////////////////////////////////////////////
	// /////////////CONSTANTS////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////
	public static final int GAME_TYPE = 2;
	/**
	 * Credits one card costs. Play only acts when base credits are at least this, and
	 * startPopBubbleCardQuery subtracts it locally right after starting the query, so a balance of
	 * 5 becomes 2.
	 */
	private static final int CARD_COST = 3;
	/**
	 * Nine bubbles laid out three per row: addBubbles starts a new row at i = 0, 3 and 6, giving
	 * three rows.
	 */
	private static final int NUMBER_OF_BUBBLES = 9;
	private static final int NUMBER_OF_BUBBLE_COLUMNS = 3;
	/**
	 * Period in milliseconds of the animation task and, below, of the draw task, so each runs
	 * about 20 times a second.
	 */
	private static final int ANIMATE_TIME = 50;
	private static final int DRAW_TIME = 50;
	/**
	 * Code that callback handles by blowing up the next bubble in BUBBLES_ORDER_ARRAY. It must
	 * differ from the BubblePopButton and BubblePopStar codes sent to the same callback, since
	 * callback tests them in one if-else chain and the first match wins.
	 */
	private static final int RESET_BUBBLES = 2;

	// ///////DRAWABLES/////////////
	private Bitmap backgroundBitmap;

	// Order in which the bubbles blow up into place
	private static final int[] BUBBLES_ORDER_ARRAY = {0, 1, 2, 5, 4, 3, 6, 7, 8};
	/**
	 * Index into BUBBLES_ORDER_ARRAY of the next bubble to blow up;
	 * prepareBubblesToBeMovedToInitialPosition resets it to 0, each RESET_BUBBLES callback
	 * advances it by one, and it stops at 9.
	 */
	private static int orderIndex = 0; // Stays static since only ever one game

	/**
	 * Static lock that createTimers acquires through acquireAdapterLock before building the
	 * timers; as a ReentrantLock the same thread may take it again, while any other thread keeps
	 * retrying while it is held.
	 */
	private static Lock adapterLock = new ReentrantLock();

	// //////////////////////////////////////////////////////////////////////////////////////
	// /////////////VARIABLES////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////
	// ///////LAYOUTS///////////////
	private SurfaceView surfaceView;
	/**
	 * Holds the three rows of bubbles; it is both a child view and something the timer threads
	 * animate and draw directly on the canvas.
	 */
	private BubblePopBubbleLayout bubblesLayout;
	/**
	 * Shows the credits, pops-left and won labels, set from resetCloudsLayout,
	 * setInitialCloudLabels and resetVariables.
	 */
	private BubblePopCloudLayout cloudsLayout;
	/**
	 * Vertical column laid over the surface view holding the title row, clouds, bubbles and bottom
	 * buttons.
	 */
	private StyledLinearLayout topBubblesLayout;

	// //////BUTTONS////////////////
	private BubblePopButton[] bubbles;
	/**
	 * Also drawn on the canvas; its background height sets the arrow's start height and its center
	 * and top are where bubbles blow up from.
	 */
	private BubblePopPlayButton playButton;
	/**
	 * The leaderboard, prizes, sound and overflow buttons are matched by identity in onSFClick.
	 */
	private StyledButtonView leaderboardButton;
	private StyledButtonView prizesButton;
	private ImageButton soundButton;
	private ImageButton overflowButton;

	/**
	 * Star sprites flying from winning bubbles to the win cloud; null when none are flying. The UI
	 * thread replaces or clears it while timer threads read it.
	 */
	private BubblePopStar[] stars;

	// ////////////IMPORTANT/////////
	private Timer animationTimer;
	/**
	 * Each Timer runs its tasks on its own thread. The tasks are replaced on every pause because a
	 * cancelled or already scheduled TimerTask cannot be scheduled again.
	 */
	private Timer drawTimer;
	private AnimationTimerTask animationTimerTask;
	private DrawTimerTask drawTimerTask;

	// ////////////INFORMATION///////////
	private GamesPopBubbleInitPayload popBubbleInitPayload;
	/**
	 * The init payload also holds the running credit balance, which this screen changes locally on
	 * every play and result.
	 */
	private GamesPopBubbleInitResponse popBubbleInitResponse;
	/**
	 * Result of the latest card query, read by readyBubbles, runCardResult and the prize dialog.
	 */
	private GamesPopBubbleCardPayload popBubbleCardPayload;
	/**
	 * Kept so finish can cancel the init query if it is still running.
	 */
	private GamesPopBubbleInitQuery query;
	private Intents intents;
	/**
	 * Prize images masked into circles, stored by prize slot, and handed to every bubble in
	 * beginCurrentCard.
	 */
	private PArray prizeBubbles;
	/**
	 * isSetOfBubblesReady and loadReady form a meeting point: the blow-up chain finishing sets the
	 * first, the card response sets the second, and whichever of allBubblesBlowUp or
	 * beginCurrentCard runs second calls readyBubbles.
	 */
	private boolean isSetOfBubblesReady = false;
	private boolean loadReady = false;
	private boolean surfaceExists = false;
	/**
	 * Ensures the leaderboard nickname prompt is shown at most once per screen instance.
	 */
	private boolean hasAskedForName = false;
	/**
	 * Starts true so the first startTimer schedules the tasks; it keeps startTimer and stopTimer
	 * from acting twice in a row.
	 */
	private boolean animationPaused = true;
	private boolean soundOn = true;
	/**
	 * Set only when a credits win plays the stars animation and cleared on each new play;
	 * setInitialCloudLabels shows the won amount only while it is true.
	 */
	private boolean allowCloud = false;
	/**
	 * Guard so createGame builds the layout at most once, even though both querySuccess and
	 * onActivityResult can reach it.
	 */
	private boolean gameCreated = false;

	// //////SOUND//////////////
	private SoundPool pool;
	private MediaPlayer winPlayer;
	private StyledRelativeLayout mainGameRelativeLayout;
	private StyledLinearLayout topTitleLayout;
	private StyledLinearLayout bottomButtonsHorizontalLayout;
	private BubblePopDownArrow arrow;
	/**
	 * Sample IDs returned by SoundPool.load, played through the pool; playSoundID is also handed
	 * to every bubble.
	 */
	private int playSoundID;
	private int startSoundID;

	// /////////////////////////////////////////////////////////////////////////////
	// //////////ANDROID EVENTS///////////////////////////////
	// /////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Before createGame has built the timers this does nothing, since the arrow and timers are
		// still null and startTimer checks for that.
		resetDownArrowToInitialPosition();
		startAnimations();
	}

	@Override
	public void onPause()
	{
		// Timers are paused on both pause and stop; the second call returns early in stopTimer
		// because animationPaused is already true.
		pauseAnimations();

		super.onPause();
	}

	@Override
	protected void onStop()
	{
		notifyEventBusOfDirtySlides(SlideScheduleDependency.Type.Games);

		pauseAnimations();

		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// The pool is created in setVariables and released only here, as are the timers' threads
		// and the win player.
		pool.release();
		// The timers stay null when the game was never created, for example when init failed or
		// the user declined the terms, hence these checks.
		if(animationTimer != null)
		{
			animationTimer.cancel();
		}
		if(drawTimer != null)
		{
			drawTimer.cancel();
		}
		winPlayer.release();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Don't do anything
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// ////////////SET VARIABLES/////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void createScreenSpecific(Bundle savedInstanceState)
	{
		// Without a connection a toast is shown and the screen closes; otherwise either login
		// starts first, and gamesInitSuccess re-enters this method afterwards, or the init query
		// is sent straight away.
		if(!checkConnection())
		{
			ToastFactory.showMessage(this, "internet_error", getGBApplication().getAppSettings().getDefaultBrand());
			finish();
		}
		else
		{
			if(doesUserNeedToLogin())
			{
				startGamesLogin();
			}
			else
			{
				startPopBubbleInitQuery();
			}
		}
		// Runs on every path, including the one that has just called finish.
		disableDrawer();
	}

	@Override
	protected void setVariables(Bundle savedInstanceState)
	{
		super.setVariables(savedInstanceState);

		// The no-argument Handler binds to the looper of the thread running setVariables;
		// popAllBubbles, allBubblesBlowUp and showPlayOutcomeDialog post to it so their work runs
		// there rather than on a timer thread.
		setHandler(new Handler());
		intents = new Intents(this);

		initializeSounds();
	}

	@Override
	protected void setTitle()
	{
		// We do our own title stuff
	}

	private void initializeSounds()
	{
		if(pool == null)
		{
			// With a maximum of one stream, starting a sound while another plays makes SoundPool
			// stop one of them by priority. The pool is created only once, and its IDs are kept
			// for the bubbles and the start sound.
			pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			playSoundID = pool.load(this, R.raw.pop1b, 1);
			startSoundID = pool.load(this, R.raw.gm_pb_bubble_coming_out, 1);
		}
		// The win player is created on every call; IllegalStateException and IOException from
		// prepare are only printed and the player is used afterwards.
		winPlayer = MediaPlayer.create(this, R.raw.gm_pb_win);
		try
		{
			winPlayer.prepare();
		}
		catch(IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		// The saved preference is pushed into the static BubblePopButton setting so every bubble
		// shares it; the win player is muted by volume rather than skipped.
		soundOn = prefs.getBubblePopSoundOn();
		BubblePopButton.setSoundOn(soundOn);
		if(!soundOn)
		{
			winPlayer.setVolume(0, 0);
		}
	}

	/**
	 * Method to be called when the game is ready to start
	 */
	public void createGame()
	{
		// Reached from beginGame after init and from onActivityResult after the terms are
		// accepted. Once gameCreated is set, any later call, such as after reopening the terms
		// from the menu, does nothing.
		if(!gameCreated) // Only ever do it once
		{
			if(popBubbleInitPayload == null)
			{
				finish();
			}
			else
			{
				gameCreated = true;

				// Removes whatever topLayout already holds, so the game tree is its only content.
				clearTopLayout();

				// The order matters: the play button must exist before setGameVariables reads its
				// height, and startGame runs last because it creates and starts the timers that
				// draw everything built here.
				addLayouts();
				addTopTitleLayout();
				setSoundButtonImage();
				addCloudsLayout();
				setCloudsLayoutLabels();
				addBubblesLayout();
				setBubblesLayout();
				addBottomButtonsLayout();

				setGameVariables();

				startGame();
			}
		}
	}

	private void clearTopLayout()
	{
		topLayout.removeAllViews();
	}

	private void setGameVariables()
	{
		backgroundBitmap = decodeResource(getResources(), R.drawable.gm_pb_background, true);
		// The arrow starts at screen height minus the play button background's height; for an 800
		// px screen and a 150 px background that is 650.
		arrow = new BubblePopDownArrow(metrics.density, DisplayUtils.getHeight(this) - playButton.getThisBackground().getHeight(), this);
		// setPrizeBubbles must run first because setPrizeImages adds into the array it creates.
		setPrizeBubbles();
		setPrizeImages();
	}

	private void addLayouts()
	{
		// The surface view is added before the top column, so the column's views sit above the
		// drawn canvas in the relative layout.
		addMainGameLayout();
		addSurfaceView();
		addTopCloudsLayout();
	}

	private void addMainGameLayout()
	{
		mainGameRelativeLayout = new StyledRelativeLayout("rel", this);
		topLayout.addView(mainGameRelativeLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	private void addSurfaceView()
	{
		surfaceView = new SurfaceView(this);
		// Registering this screen lets surfaceChanged and surfaceDestroyed toggle surfaceExists,
		// which gates every draw tick.
		surfaceView.getHolder().addCallback(this);
		mainGameRelativeLayout.addView(surfaceView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	private void addTopCloudsLayout()
	{
		topBubblesLayout = new StandardLinearLayout("bubblepop_topbubbles", brand, this);
		topBubblesLayout.setOrientation(StyledLinearLayout.VERTICAL);
		topBubblesLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mainGameRelativeLayout.addView(topBubblesLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// ///////////UI///////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////
	protected void drawScreen()
	{
		// Runs on the draw Timer thread. lockCanvas returns null while no surface is available, in
		// which case the frame is skipped.
		SurfaceHolder holder = surfaceView.getHolder();
		Canvas canvas = holder.lockCanvas();

		if(canvas != null)
		{
			drawGameOnCanvas(canvas);

			try
			{
				holder.unlockCanvasAndPost(canvas);
			}
			catch(IllegalStateException e)
			{
				// Surface didn't exist, no biggie. Just don't try to draw when it does not exist
			}
		}
	}

	// Draw the game
	private void drawGameOnCanvas(Canvas canvas)
	{
		// Draw order is stacking order: background first, then clouds, bubbles, play button and
		// arrow, with the stars on top.
		drawGameBackground(canvas);

		cloudsLayout.drawThis(canvas);
		bubblesLayout.drawThis(canvas);
		playButton.drawThis(canvas);
		drawDownArrow(canvas);
		drawStars(canvas);
	}

	private void drawGameBackground(Canvas canvas)
	{
		// Canvas refuses to draw a recycled bitmap, so a recycled background is decoded again
		// here, on the draw thread, before use.
		if(backgroundBitmap.isRecycled())
		{
			backgroundBitmap = decodeResource(getResources(), R.drawable.gm_pb_background, true);
		}

		// Source is the whole bitmap and destination the whole canvas, so the background is
		// stretched per axis; a 480x800 bitmap on a 1080x1920 canvas scales by 2.25 and 2.4.
		Rect src = new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
		Rect dest = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());

		canvas.drawBitmap(backgroundBitmap, src, dest, null);
	}

	// The hidden little arrow that points down
	private void drawDownArrow(Canvas canvas)
	{
		// Copied to a local because the UI thread can set arrow to null while a frame is drawn.
		BubblePopDownArrow tempArrow = arrow;
		if(tempArrow != null)
		{
			tempArrow.drawThis(canvas);
		}
	}

	private void drawStars(Canvas canvas)
	{
		// Copied to a local for the same reason as the arrow: finishedStarAnimation sets the field
		// to null from the UI side.
		BubblePopStar[] tempStar = stars;
		if(tempStar != null)
		{
			for(int i = 0; i < tempStar.length; i++)
			{
				tempStar[i].drawThis(canvas);
			}
		}
	}

	private void addTopTitleLayout()
	{
		// Set on top part as the title image, and the sound button
		Drawable titleBack = getResources().getDrawable(R.drawable.gm_pb_logo);
		// The row height equals the logo's intrinsic height so the logo is not stretched
		// vertically; right gravity packs the sound and then the overflow button at the right end.
		topTitleLayout = UIUtils.addLinearToLayout(true, "bubblepop_title", brand, topBubblesLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, titleBack.getIntrinsicHeight()), this);
		topTitleLayout.setBackgroundDrawable(titleBack);
		topTitleLayout.setGravity((Gravity.CENTER_VERTICAL | Gravity.RIGHT));

		// Sound is added before overflow, so the overflow button ends up rightmost.
		addSoundButton();
		addOverflowButton();
	}

	private void addOverflowButton()
	{
		overflowButton = new ImageButton(this);
		overflowButton.setBackgroundColor(Color.TRANSPARENT);
		// Sizes are in dp scaled by density; at density 2 the 10 dp padding becomes 20 px.
		overflowButton.setPadding(0, 0, (int)(10 * metrics.density), 0);
		overflowButton.setEnabled(true);
		overflowButton.setFocusable(true);
		overflowButton.setOnClickListener(this);
		overflowButton.setImageResource(R.drawable.gm_pb_bt_overflow);
		overflowButton.setBackgroundDrawable(ViewUtils.getSelectableBackgroundFromSystem(this));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, (int)(8 * metrics.density), 0);
		topTitleLayout.addView(overflowButton, lp);
	}

	private void addSoundButton()
	{
		soundButton = new ImageButton(this);
		soundButton.setBackgroundColor(Color.TRANSPARENT);
		soundButton.setPadding(0, 0, (int)(6 * metrics.density), 0);
		soundButton.setEnabled(true);
		soundButton.setFocusable(true);
		// The button is given no image here; setSoundButtonImage sets it once createGame runs.
		soundButton.setOnClickListener(this);

		topTitleLayout.addView(
				soundButton,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	private void addBubblesLayout()
	{
		bubblesLayout = new BubblePopBubbleLayout(this);
		bubblesLayout.setOrientation(StandardLinearLayout.VERTICAL);
		bubblesLayout.setGravity(Gravity.CENTER);

		topBubblesLayout.addView(
				bubblesLayout,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	// Set the stock of 9 bubbles in their intial spot
	private void setBubblesLayout()
	{
		// addBubbles fills both the field array and the temporary array; setBubbles then consumes
		// the temporary one while assigning drawables at random.
		bubbles = new BubblePopButton[NUMBER_OF_BUBBLES];
		PArray tempBubbles = new PArray(NUMBER_OF_BUBBLES);

		addBubbles(tempBubbles);

		setBubbles(tempBubbles);

		bubblesLayout.setBubbles(bubbles);
	}

	// Add the 9 bubbles to a temporary array
	private void addBubbles(PArray tempBubbles)
	{
		StyledLinearLayout tempHorizontalLayout = null;

		for(int i = 0; i < NUMBER_OF_BUBBLES; i++)
		{
			// True at i = 0, 3 and 6, so each horizontal row receives three bubbles.
			if(i % NUMBER_OF_BUBBLE_COLUMNS == 0)
			{
				// Make a new set of columns
				tempHorizontalLayout = UIUtils.addLinearToLayout(true, "bubblepop_bubbles_horiz", brand, bubblesLayout, this);
				tempHorizontalLayout.setGravity(Gravity.CENTER);
			}

			// Add the bubble
			bubbles[i] = new BubblePopButton(this, bubblesLayout);
			// Every bubble shares the one sound pool and pop sound, and reports back to this
			// screen through callback.
			bubbles[i].setPool(pool);
			bubbles[i].setPlaySoundID(playSoundID);
			bubbles[i].setCallback(this);

			tempBubbles.add(bubbles[i]); // Add it to a temporary array so you can randomize prizes
			tempHorizontalLayout.addView(bubbles[i]);

			// Only the bubble at the last position of BUBBLES_ORDER_ARRAY, index 8, is flagged as
			// the last one.
			if(i == BUBBLES_ORDER_ARRAY[BUBBLES_ORDER_ARRAY.length - 1])
			{
				bubbles[i].setLastBubble(true);
			}
		}
	}

	// Distribute the array of prize bubbles to a random spot in the field of bubbles you created
	private void setBubbles(PArray tempBubbles)
	{
		int index;
		// For each entry in BUBBLE_DRAWABLE_ARRAY a random remaining bubble gets that drawable
		// index and is removed, so no bubble gets two. Math.random is below 1, so with nine left
		// the index is 0 to 8, then 0 to 7.
		for(int i = 0; i < BubblePopButton.BUBBLE_DRAWABLE_ARRAY.length; i++)
		{
			// Randomly pick one
			index = (int)(Math.random() * tempBubbles.getLength()); // Pick a random one

			((BubblePopButton) tempBubbles.get(index)).setBubble(i);
			tempBubbles.removeFast(index); // Remove the prize bubble
		}
	}

	private void addBottomButtonsLayout()
	{
		// This row fills the remaining height, and bottom gravity pins the three buttons to the
		// bottom of the screen.
		bottomButtonsHorizontalLayout = UIUtils.addLinearToLayout(true, "bubblepop_top_horiz", brand, topBubblesLayout,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT), this);
		bottomButtonsHorizontalLayout.setGravity(Gravity.BOTTOM);

		addPrizesButton();
		addPlayButton();
		addLeaderboardButton();
	}

	private void addPrizesButton()
	{
		// The prizes and leaderboard columns each get weight 1 and the play button weight 0, so
		// play keeps its natural width between two equal side columns.
		StyledLinearLayout prizesVerticalLayout = UIUtils.addLinearToLayout(false, "vert", brand, bottomButtonsHorizontalLayout,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1), this);
		prizesVerticalLayout.setGravity(Gravity.CENTER);

		prizesButton = new StyledButtonView("prizes", this);
		Analytics.addAction(prizesButton, "Open ", "Prizes");
		prizesButton.setDefaultText("Prizes");
		prizesButton.setGravity(Gravity.CENTER);
		prizesButton.setOnClickListener(this);

		prizesVerticalLayout.addView(
				prizesButton,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, res.getDrawable(R.drawable.bubble_pop_prizes_button).getIntrinsicHeight()));
		prizesButton.setBackgroundDrawable(res.getDrawable(R.drawable.bubble_pop_prizes_button));
	}

	private void addPlayButton()
	{
		playButton = new BubblePopPlayButton(this);
		Analytics.addAction(playButton, "", "Play");
		playButton.setOnClickListener(this);

		bottomButtonsHorizontalLayout.addView(
				playButton,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
	}

	private void addLeaderboardButton()
	{
		StyledLinearLayout leaderboardVerticalLayout = UIUtils.addLinearToLayout(false, "vert2", brand, bottomButtonsHorizontalLayout,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1), this);
		leaderboardVerticalLayout.setGravity(Gravity.CENTER);

		leaderboardButton = new StyledButtonView("leader", this);
		Analytics.addAction(leaderboardButton, "Open ", "Leaderboard");
		leaderboardButton.setDefaultText("Leaders");
		leaderboardButton.setGravity(Gravity.CENTER);
		leaderboardButton.setOnClickListener(this);

		leaderboardVerticalLayout.addView(leaderboardButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, res.getDrawable(
				R.drawable.bubble_pop_leaderboard_button).getIntrinsicHeight()));
		leaderboardButton.setBackgroundDrawable(res.getDrawable(R.drawable.bubble_pop_leaderboard_button));
	}

	// Set the sound button to have the right image for whether sound is on or not
	private void setSoundButtonImage()
	{
		// Called from createGame and toggleSound; both setters check for null because the button
		// only exists after addSoundButton.
		if(soundOn)
		{
			setSoundButtonImageOn();
		}
		else
		{
			setSoundButtonImageOff();
		}
	}

	private void setSoundButtonImageOn()
	{
		if(soundButton != null)
		{
			soundButton.setImageDrawable(getResources().getDrawable(R.drawable.gm_pb_bt_sound_on));
		}
	}

	private void setSoundButtonImageOff()
	{
		if(soundButton != null)
		{
			soundButton.setImageDrawable(getResources().getDrawable(R.drawable.gm_pb_bt_sound_off));
		}
	}

	private void addCloudsLayout()
	{
		cloudsLayout = new BubblePopCloudLayout(this, this);
		topBubblesLayout.addView(cloudsLayout);
	}

	// Set the starting number of credits
	private void setCloudsLayoutLabels()
	{
		// Shows the starting balance; resetCloudsLayout and setInitialCloudLabels keep it current
		// afterwards.
		cloudsLayout.setCreditsLabel("" + popBubbleInitPayload.getBaseCredits()); // Starting number of credits
	}

	// Prepare the prize bubbles to fill in their images
	private void setPrizeBubbles()
	{
		// Prepare the prize bubbles array
		if((popBubbleInitPayload != null) && (popBubbleInitPayload.getPrizes() != null))
		{
			// Sized to the number of prizes when the payload has a list, otherwise created empty.
			prizeBubbles = new PArray(popBubbleInitPayload.getPrizes().size());
		}
		else
		{
			prizeBubbles = new PArray();
		}
	}

	private void setPrizeImages()
	{
		// Each non-null prize image is masked into a circle and stored at the prize's slot. A
		// prize without an image shows a toast, closes the screen and stops filling at once.
		for(int i = 0; i < popBubbleInitPayload.getPrizes().size(); i++)
		{
			Prize prize = popBubbleInitPayload.getPrizes().get(i);

			if(prize != null)
			{
				Bitmap theImage = prize.getPrizeImage();

				if(theImage == null)
				{
					ToastFactory.showMessage(this, "Error loading prizes.", Toast.LENGTH_LONG);
					finish();
					return;
				}

				theImage = cutPrizeCircle(theImage);
				prizeBubbles.add(theImage, prize.getSlot());
			}
		}
	}

	// Shape the coupon image into a circle to fit in the bubble
	private Bitmap cutPrizeCircle(Bitmap theImage)
	{
		// Cut around the image to put in a view
		Bitmap circleImage = decodeResource(getResources(), R.drawable.gm_pb_mask, false);
		// Pixels can only be set on a mutable bitmap with an alpha channel
		if(!theImage.isMutable() || !theImage.hasAlpha())
		{
			// The copy uses ARGB_4444, which keeps only four bits per channel.
			theImage = theImage.copy(Bitmap.Config.ARGB_4444, true);
		}
		for(int j = 0; j < theImage.getWidth(); j++)
		{
			for(int k = 0; k < theImage.getHeight(); k++)
			{
				int colour = theImage.getPixel(j, k);
				int alpha = 0;
				// The mask's alpha replaces each pixel's alpha. Pixels outside the mask or where
				// its alpha is 0 become fully transparent black; an opaque red pixel under mask
				// alpha 128 becomes red at half alpha.
				if((j < circleImage.getWidth()) && (k < circleImage.getHeight()))
				{
					alpha = Color.alpha(circleImage.getPixel(j, k));
				}
				if(alpha == 0)
				{
					theImage.setPixel(j, k, Color.argb(alpha, 0, 0, 0));
				}
				else
				{
					theImage.setPixel(j, k, Color.argb(alpha, Color.red(colour), Color.green(colour), Color.blue(colour)));
				}
			}
		}
		// The mask is only needed inside this method, so its memory is released before returning.
		circleImage.recycle();

		return theImage;
	}

	// ////////////////////////////////////////////////////////////////////////////////
	// ////CALLBACK INTERFACE//////////////////////
	// ////////////////////////////////////////////////////////////////////////////////
	// Used to interact between layouts
	@Override
	public void callback(int callbackCode, Object... values)
	{
		// Handles codes from the bubbles, the stars and this screen itself.
		super.callback(callbackCode, values);

		if(callbackCode == RESET_BUBBLES)
		{
			// Each RESET_BUBBLES call blows up exactly one bubble, the next in
			// BUBBLES_ORDER_ARRAY, from the play button's horizontal center and top edge; once
			// orderIndex reaches 9 further calls do nothing.
			if(orderIndex < BUBBLES_ORDER_ARRAY.length)
			{
				bubbles[BUBBLES_ORDER_ARRAY[orderIndex]].blowUp(playButton.getHorizCenter(), playButton.getTopDraw());
				orderIndex++;
			}
		}
		else if(callbackCode == BubblePopButton.NO_POPS_REMAINING)
		{
			// With no pops left the play button flips direction and the results are worked out on
			// the handler's thread through popAllBubbles.
			playButton.switchDirections();

			popAllBubbles();
		}
		else if(callbackCode == BubblePopStar.FINISH_STAR_ANIMATION)
		{
			finishedStarAnimation();
		}
		else if(callbackCode == BubblePopButton.BUBBLE_POPPED)
		{
			// The pops-left count comes from a static counter on BubblePopButton, shared by all
			// bubbles.
			cloudsLayout.setPopsLeftLabel(Integer.toString(BubblePopButton.getNumberOfPopsRemaining()));
		}
		else if(callbackCode == BubblePopButton.LAST_BUBBLE_BLOWN_UP)
		{
			allBubblesBlowUp();
		}
	}

	@Override
	public void querySuccess(int callbackCode, BaseResponse<? extends BasePayload> response)
	{
		super.querySuccess(callbackCode, response);

		switch(callbackCode)
		{
			// A null init payload leaves the screen as it is without starting the game.
			case GamesPopBubbleInitQuery.CALLBACK_CODE:
				popBubbleInitResponse = (GamesPopBubbleInitResponse) response;
				popBubbleInitPayload = popBubbleInitResponse.getPayload();

				if(popBubbleInitPayload != null) // Safety
				{
					beginGame();
				}
				break;
			case GamesPopBubbleCardQuery.CALLBACK_CODE:
				// The card payload is stored before beginCurrentCard, which hands it to every
				// bubble.
				popBubbleCardPayload = (GamesPopBubbleCardPayload) response.getPayload();
				beginCurrentCard();
				break;
		}
	}

	@Override
	public void queryError(int callbackCode, BaseResponse<? extends BasePayload> response)
	{
		super.queryError(callbackCode, response);
		switch(callbackCode)
		{

			// A failed init or card shows the message, and the dialog then closes the screen.
			case GamesPopBubbleInitQuery.CALLBACK_CODE:
			case GamesPopBubbleCardQuery.CALLBACK_CODE:
				stopGame(response);
				break;
		}
	}

	@Override
	protected boolean onSFClick(View v)
	{
		boolean ifPerformedClick = false;

		// With fewer credits than CARD_COST the first test fails for the play button, and the
		// click falls through to super.onSFClick. Only the leaderboard and prizes clicks return
		// true.
		if((v == playButton) && (popBubbleInitPayload.getBaseCredits() >= CARD_COST))
		{
			playNewGame();
		}
		else if(v == soundButton)
		{
			toggleSound();
		}
		else if(v == leaderboardButton)
		{
			openLeaderboard();
			ifPerformedClick = true;
		}
		else if(v == prizesButton)
		{
			openPrizes();
			ifPerformedClick = true;
		}
		else if(v == overflowButton)
		{
			showOverflowPopupMenu(overflowButton);
		}
		else
		{
			ifPerformedClick = super.onSFClick(v);
		}

		return ifPerformedClick;
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// /////////CONTROL/////////////////
	// ///////////////////////////////////////////////////////////////////////////////////
	// Start the game
	private void startGame()
	{
		// Timers are created once here; startAnimations then schedules both tasks.
		createTimers();

		startAnimations();

		// Check for message
		if(!VerifyFields.isNull(popBubbleInitResponse.getMessageTitle()) || !VerifyFields.isNull(popBubbleInitResponse.getMessage()))
		{
			// When the init response carries a title or message the timers pause and that dialog
			// restarts them on dismiss or cancel.
			pauseAnimations();
			presentMessageBeforeStartingGame(popBubbleInitResponse);
		}

		// Dismisses the progress dialog shown by startPopBubbleInitQuery.
		dismissProgressDialog();

		if(!doesUserHaveEnoughCreditsToPlay())
		{
			// Without enough credits the arrow is dropped, the play button flips, and the
			// insufficient-credits dialog pauses the timers again; it can appear together with the
			// message dialog.
			arrow = null;
			playButton.switchDirections();
			showInsufficientCreditsMessage();
		}
	}

	// Stop the game
	private void stopGame(BaseResponse<? extends BasePayload> response)
	{
		// Before createGame has run the timers are null and this pause does nothing.
		pauseAnimations();

		showStopMessage(response);

		dismissProgressDialog();
	}

	// Open the prize activity for this kind of game
	private void openPrizes()
	{
		intents.startGamePrizes(GAME_TYPE);
	}

	private void openHelp()
	{
		// The help URL comes from the init payload; webActivityReturn ignores whatever the web
		// view reports back.
		CancellingWebviewActivity.showCancellingWebView(
				popBubbleInitPayload.getHelpWebViewUrl(),
				CancellingWebviewActivity.NO_SUCCESS_STRING,
				CancellingWebviewActivity.NO_ERROR_STRING,
				new WebViewRequest(this),
				false,
				false,
				true,
				this,
				this);
	}

	private void openTermsAndConditions(boolean showButtons)
	{
		// With showButtons true this is the forced agreement from beginGame; its result is handled
		// in onActivityResult under Intents.AGREEMENT_REQUEST_CODE.
		intents.startAgreement(popBubbleInitPayload.getTermsAndConditionsWebViewUrl(), popBubbleInitPayload.getTermsAndConditionsVersion(), showButtons, this);
	}

	// Open deals list so the user can see coupon
	private void openDealsList()
	{
		intents.startPromotions();
		// Opening the deals list also closes this game screen.
		finish();
	}

	// Standard way to open stats/leaderboard
	private void openStats()
	{
		intents.startStatsWithLeaderName();
	}

	private void openSettings()
	{
		intents.startSettings(false);
	}

	private void showStopMessage(BaseResponse<? extends BasePayload> response)
	{
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		// Shows the failed response's own title and message; OK and cancel both close the screen.
		SafeDialog dialog = builder.setTitle(response.getMessageTitle()).setMessage(response.getMessage())
								.setPositiveButton(getGBApplication().getAppSettings().getOkString(), new SafeDialogListener()
								{
									@Override
									public void afterDismiss()
									{
										// Close the game screen completely
										finish();
									}
								}).setOnCancelListener(new DialogInterface.OnCancelListener()
								{
									@Override
									public void onCancel(DialogInterface dialog)
									{
										// Close the game screen completely
										finish();
									}
								}).setID(-1, "bubblepopscreenmessagedialog").create();
		dialog.show();
	}

	// Only one can access game elements at a time
	private void acquireAdapterLock()
	{
		// Spin until lock is acquired
		try
		{
			// Each tryLock waits up to one second and is retried until it succeeds; an interrupt
			// ends the wait silently, and createTimers then goes on without holding the lock.
			while(!adapterLock.tryLock(1, TimeUnit.SECONDS))
			{
			}
		}
		catch(InterruptedException e)
		{
		}
	}

	private boolean shouldUserBePromptedToAgreeToNewTermsAndConditions()
	{
		// Any status other than 2 sends the user to the agreement screen before the game is built.
		return popBubbleInitPayload.getTermsAndConditionsStatus() != 2;
	}

	private boolean doesUserHaveEnoughCreditsToPlay()
	{
		return popBubbleInitPayload.getBaseCredits() >= CARD_COST;
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////
	// //////ANIMATION/////////////////////////////
	// /////////////////////////////////////////////////////////////////////////////////////////////
	public void createTimers()
	{
		// Called only from startGame, so the timers are built once per created game.
		acquireAdapterLock();
		// Create the timers that make all of the animations happen
		resetAnimationTimer();
		resetDrawTimer();
	}

	/**
	 * Runs on the animation Timer thread every ANIMATE_TIME ms while not paused.
	 */
	public void animateThis()
	{
		// Animate each of the main layouts plus some extra stuff
		// MUST MAKE SURE TO ANIMATE ALL ELEMENTS HERE FOR THE GAME TO SMOOTHLY ANIMATE
		playButton.animateThis();
		bubblesLayout.animateThis();
		cloudsLayout.animateStep();
		animateDownArrow();
		animateStars();
	}

	// Animate the arrow that drops down
	private void animateDownArrow()
	{
		// Copied to a local because the UI thread can set arrow to null during this step.
		BubblePopDownArrow tempArrow = arrow;
		if(tempArrow != null)
		{
			tempArrow.animateStep();
		}
	}

	// Animate the 3 briefly-living stars
	private void animateStars()
	{
		try
		{
			// The field is read directly rather than through a local copy, so a null set between
			// the check and the loop shows up as a NullPointerException, which is caught and the
			// step skipped.
			if(stars != null)
			{
				for(int i = 0; i < stars.length; i++)
				{
					stars[i].animateStep();
				}
			}
		}
		catch(NullPointerException e)
		{
			// Sometimes the stars get destroyed when a game ends, and it's okay
		}
	}

	// Reset the whole game to the initial start
	public void resetBubbles()
	{
		// Every bubble is cleared and reset, reshuffled through setBubbles, the labels refreshed,
		// and then the blow-up chain starts from the first ordered bubble.
		PArray freshBubbles = new PArray(NUMBER_OF_BUBBLES);

		for(int i = 0; i < bubbles.length; i++)
		{
			// I want the bubbles to greet the player bright and fresh
			bubbles[i].clear();
			bubbles[i].resetBubble();

			freshBubbles.add(bubbles[i]);
		}

		setBubbles(freshBubbles);

		resetCloudsLayout();
		prepareBubblesToBeMovedToInitialPosition();
	}

	private void resetCloudsLayout()
	{
		// Called after startPopBubbleCardQuery in playNewGame, so the label already shows the
		// reduced balance; 10 credits show as 7.
		cloudsLayout.setCreditsLabel(Integer.toString(popBubbleInitPayload.getBaseCredits()));
		cloudsLayout.setPopsLeftLabel(Integer.toString(BubblePopButton.getNumberOfPopsRemaining()));
	}

	private void resetDrawTimer()
	{
		// Neither the Timer nor its task is scheduled here; startTimer does that.
		drawTimer = new Timer();
		drawTimerTask = new DrawTimerTask();
	}

	private void resetAnimationTimer()
	{
		if(animationTimer != null)
		{
			// The old animation Timer is cancelled and purged so its thread stops before a new one
			// replaces it.
			animationTimer.cancel();
			animationTimer.purge();
		}
		animationTimer = new Timer();
		animationTimerTask = new AnimationTimerTask();
	}

	/**
	 * Withstands pause and resume events
	 */
	private void resetDownArrowToInitialPosition()
	{
		if(arrow != null)
		{
			// Uses the same start height as setGameVariables, screen height minus the play button
			// background height.
			arrow.resetArrow(DisplayUtils.getHeight(this) - playButton.getThisBackground().getHeight());
		}
	}

	// As soon as you pop a bubble you don't care anymore about this card
	private void resetVariables()
	{
		loadReady = false;
		// arrow is only created in setGameVariables, so after it is cleared here it stays gone for
		// the rest of the screen's life.
		arrow = null;
		// Both readiness flags are cleared so the next card's meeting point in allBubblesBlowUp
		// and beginCurrentCard starts fresh.
		isSetOfBubblesReady = false;
		allowCloud = false;

		cloudsLayout.setWonLabel("-");
	}

	// DO SOME MAGIC AS THE BUBBLES POP TO THE CENTER IN AN ORDERED PATTERN
	private void prepareBubblesToBeMovedToInitialPosition()
	{
		orderIndex = 0;
		// Calling callback directly blows up the first bubble, bubbles[0], at once.
		callback(RESET_BUBBLES);
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// /////RESULTS//////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////////////
	// RUN the code for starting/ending a new card
	private void startPopBubbleCardQuery()
	{
		GamesPopBubbleCardRequest request = new GamesPopBubbleCardRequest(this);
		// The request carries the balance before the deduction; 10 credits are sent, and the local
		// balance becomes 7 once the query has started.
		request.setCurrentCredits(popBubbleInitPayload.getBaseCredits());
		request.setPrizeSetId(popBubbleInitPayload.getPrizeSetId());

		GamesPopBubbleCardQuery query = new GamesPopBubbleCardQuery(this, this, request);
		query.start();
		popBubbleInitPayload.setBaseCredits(popBubbleInitPayload.getBaseCredits() - CARD_COST);
	}

	// A special method to pop all of the bubbles and ready the results
	private void popAllBubbles()
	{
		// The Thread object is only used as a Runnable: post runs its run method on the handler's
		// thread and never starts a new thread.
		getHandler().post(new Thread()
		{
			@Override
			public void run()
			{
				revealUnpoppedBubbles();
				runCardResult();
			}
		});
	}

	private void finishedStarAnimation()
	{
		// Clearing stars stops both timer threads from drawing and animating them.
		stars = null;
		cloudsLayout.startAnimation();

		setInitialCloudLabels();
	}

	private void setInitialCloudLabels()
	{
		cloudsLayout.setCreditsLabel(Integer.toString(popBubbleInitPayload.getBaseCredits()));

		// The won label shows the awarded credits only when they are nonzero and the stars ran for
		// this card; otherwise it shows a dash.
		if((popBubbleCardPayload.getAwardedCredits() != 0) && (allowCloud == true))
		{
			cloudsLayout.setWonLabel(Integer.toString(popBubbleCardPayload.getAwardedCredits()));
		}
		else
		{
			cloudsLayout.setWonLabel("-");
		}
	}

	// Begin bubbles blowing up animation
	private void allBubblesBlowUp()
	{
		isSetOfBubblesReady = true;

		// If the card response already arrived, the bubbles become ready now; otherwise a loading
		// dialog is posted, and loadReady is checked again when it runs so the dialog is skipped
		// if the card arrived in between.
		if(loadReady)
		{
			readyBubbles();
		}
		else
		{
			// Spin the spinner
			getHandler().post(new Thread()
			{
				@Override
				public void run()
				{
					if(!loadReady)
					{
						loadDialog("Loading...");
					}
				}
			});
		}
	}

	// Once the new card is loaded, start animating some stuff
	private void beginCurrentCard()
	{
		loadReady = true;

		// Every bubble receives the card result and the prize images before any of them can be
		// made ready.
		for(int j = 0; j < bubbles.length; j++)
		{
			bubbles[j].setCurrentCard(popBubbleCardPayload);
			bubbles[j].setPrizeBubbles(prizeBubbles);
		}

		// If the blow-up chain is not finished yet, allBubblesBlowUp calls readyBubbles later
		// instead.
		if(isSetOfBubblesReady)
		{
			readyBubbles();
		}
	}

	private void beginGame()
	{
		if(shouldUserBePromptedToAgreeToNewTermsAndConditions())
		{
			openTermsAndConditions(true);
		}
		else
		{
			createGame();
		}
	}

	/**
	 * Request that initializes bubble pop game
	 */
	private void startPopBubbleInitQuery()
	{
		// The progress dialog shown here is dismissed in startGame or stopGame.
		loadDialog();

		GamesPopBubbleInitRequest request = new GamesPopBubbleInitRequest(this);
		// The width sent is the intrinsic width of the a3 drawable in pixels at this screen's
		// density.
		request.setPrizeImageWidth(getResources().getDrawable(R.drawable.a3).getIntrinsicWidth());

		query = new GamesPopBubbleInitQuery(this, this, request);
		query.start();
	}

	// Look for all bubbles that have not popped and show their results
	private void revealUnpoppedBubbles()
	{
		for(int j = 0; j < bubbles.length; j++)
		{
			// Bubbles in any state other than STATE_UNPOPPED are left as they are.
			if(bubbles[j].getState() == BubblePopButton.STATE_UNPOPPED)
			{
				bubbles[j].setReveal();
			}
		}
	}

	/**
	 * After you have popped the bubbles run this result. Must keep these functions running one at a time.
	 * Timing is important for the animations. Always follow the rules to get one after the other.
	 */
	public void runCardResult()
	{
		// Adds the awarded credits back to the local balance: 7 plus 5 awarded gives 12. The
		// checks below are independent, so one result can trigger several dialogs.
		popBubbleInitPayload.setBaseCredits(popBubbleInitPayload.getBaseCredits() + popBubbleCardPayload.getAwardedCredits());

		if(popBubbleCardPayload.isAskForLeaderBoardName() && !hasAskedForName)
		{
			askForLeaderboardNickname();
		}
		if(popBubbleCardPayload.getAwardedCredits() > 0)
		{
			playAwardCreditsStarsAnimation();
		}
		// A balance of 2 against a cost of 3 shows the insufficient-credits dialog.
		if(popBubbleInitPayload.getBaseCredits() < CARD_COST)
		{
			showInsufficientCreditsMessage();
		}
		if(popBubbleCardPayload.getAwardedPrizeSlot() > 0) // 0 means no prize
		{
			showPrizeAwardedDialog();
		}
	}

	public void showInsufficientCreditsMessage()
	{
		// Pauses the timers; OK or cancel restarts them.
		pauseAnimations();

		CustomDialog.Builder builder = new CustomDialog.Builder(thisActivity);
		SafeDialog dialog = builder.setPositiveButton(getGBApplication().getAppSettings().getOkString(), new SafeDialogListener()
		{
			@Override
			public void afterDismiss()
			{
				startAnimations();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				startAnimations();
			}
		}).setID(-1, "bubblepopscreenmorecreditsdialog").create();
		dialog.show();
	}

	// Let the bubbles be popped, or show the outcome message if the play was refused
	private void readyBubbles()
	{
		int playOutcome = popBubbleCardPayload.getPlayOutcome();
		// Only outcomes 1 and 2 let the bubbles be popped; any other value shows the outcome
		// dialog instead.
		if((playOutcome == 1) || (playOutcome == 2))
		{
			setAllBubblesToReady();
		}
		else
		{
			showPlayOutcomeDialog();
		}
	}

	// That's what it looks like when you're happy
	private void setAllBubblesToReady()
	{
		for(int i = 0; i < bubbles.length; i++)
		{
			bubbles[i].setReady(true);
		}
	}

	// That's what it looks like when the card goes down and you're unhappy
	private void showPlayOutcomeDialog()
	{
		// Posted to the handler so the dialog is created on the handler's thread, whichever thread
		// reached readyBubbles.
		Thread outcomeDialogThread = new Thread()
		{
			@Override
			public void run()
			{
				pauseAnimations();

				CustomDialog.Builder builder = new CustomDialog.Builder(thisActivity);
				SafeDialog dialog = builder.setTitle(popBubbleCardPayload.getPlayOutcomeMessageTitle()).setMessage(popBubbleCardPayload.getPlayOutcomeMessage())
										.setPositiveButton(getGBApplication().getAppSettings().getOkString(), new SafeDialogListener()
										{
											@Override
											public void afterDismiss()
											{
												// OK reloads the whole screen and cancel closes it.
												reload();
												startAnimations();
											}
										}).setOnCancelListener(new DialogInterface.OnCancelListener()
										{
											@Override
											public void onCancel(DialogInterface dialog)
											{
												finish();
											}
										}).setID(-1, "bubblepopscreenplayoutcomedialog").create();
				dialog.show();
			}
		};
		getHandler().post(outcomeDialogThread);
	}

	private void reload()
	{
		// Closes this instance and starts a fresh game screen through Intents.
		finish();
		Intents intents = new Intents(this);
		intents.startBubblePopGame();
	}

	// ////////////USER INTERACTION//////////////////
	// Handles what happens when you push play
	private void playNewGame()
	{
		// The card query, which deducts credits, runs before resetBubbles, so the reset labels
		// already show the reduced balance.
		playStartSound();

		resetVariables();
		playButton.switchDirections();

		startPopBubbleCardQuery();

		resetBubbles();
	}

	private void toggleSound()
	{
		// The new setting is pushed to the bubbles, saved in preferences, shown on the button and
		// applied to the win player's volume.
		soundOn = !soundOn;
		BubblePopButton.setSoundOn(soundOn);

		prefs.setBubblePopSoundOn(soundOn);
		setSoundButtonImage();

		if(soundOn)
		{
			winPlayer.setVolume(1, 1);
		}
		else
		{
			winPlayer.setVolume(0, 0);
		}
	}

	private void openLeaderboard()
	{
		intents.startLeaderScreen(GAME_TYPE);
	}

	// /////////////DIALOGS//////////////////////////////////////
	private void askForLeaderboardNickname()
	{
		// Set before the dialog so later results in this screen never prompt again. OK opens stats
		// only when a connection is available.
		hasAskedForName = true;

		pauseAnimations();

		CustomDialog.Builder builder = new CustomDialog.Builder(thisActivity);
		SafeDialog dialog = builder
								.setTitle(getGBApplication().getAppSettings().getVegasEffectBubblePopPostLeaderboardTitle())
								.setPositiveButton(getGBApplication().getAppSettings().getOkString(), new SafeDialogListener()
								{
									@Override
									public void afterDismiss()
									{
										startAnimations();
										if(!checkConnection())
										{
											ToastFactory.showMessage(thisActivity, "internet_error", getGBApplication().getAppSettings().getDefaultBrand());
										}
										else
										{
											openStats();
										}
									}
								})
								.setNegativeButton(getGBApplication().getAppSettings().getCancelText(), new SafeDialogListener()
								{
									@Override
									public void afterDismiss()
									{
										startAnimations();
									}
								}).setID(-1, "bubblepopscreenleaderboarddialog").setOnCancelListener(new DialogInterface.OnCancelListener()
								{
									@Override
									public void onCancel(DialogInterface dialog)
									{
										startAnimations();
									}
								}).create();
		dialog.show();
	}

	// //////////////EFFECTS/////////////////////
	private void playAwardCreditsStarsAnimation()
	{
		allowCloud = true;

		// Set sparks to go to bubblepopcloudlayout
		float destX = (float)(BubblePopCloudLayout.getWinCloudX() + (cloudsLayout.getCloud().getWidth() / 2.0));
		float destY = (float)(getGBApplication().getAppSettings().getCloudPos().getY() * metrics.density + (cloudsLayout.getCloud().getHeight() / 2.0));

		BubblePopStar[] stars = new BubblePopStar[3];

		int j = 0;
		if(soundOn)
		{
			playWinSound();
		}

		// j carries over between stars, so each star starts from a different credit-winning
		// bubble, taken in index order.
		for(int i = 0; i < 3; i++)
		{
			while(j < bubbles.length)
			{
				if(bubbles[j].isCreditsWin())
				{
					float initX = (float)(bubbles[j].getXPos() + (bubbles[j].getCurrentBack().getWidth() / 2.0));
					float initY = (float)(bubbles[j].getYPos() + (bubbles[j].getCurrentBack().getHeight() / 2.0));

					if(i == 0)
					{
						// Only have this set trigger a callback event
						stars[i] = new BubblePopStar(initX, initY, destX, destY, bubbles[j].getCurrentBack(), this, this);
					}
					else
					{
						stars[i] = new BubblePopStar(initX, initY, destX, destY);
					}

					j++;
					break;
				}
				j++;
			}
		}
		// The array is filled in a local and assigned to the field only once complete, so the
		// timer threads never see it partly built.
		this.stars = stars;
	}

	private void playWinSound()
	{
		winPlayer.start();
	}

	private void playStartSound()
	{
		playSound(startSoundID);
	}

	private void playSound(int soundId)
	{
		if(soundOn)
		{
			// Plays at full volume on both sides with priority 0, no loop and normal rate.
			pool.play(soundId, 1, 1, 0, 0, 1);
		}
	}

	/**
	 * Item IDs checked in onMenuItemClick; the popup lists help, terms and settings in that order.
	 */
	private static final int MENU_ITEM_HELP = 1;
	private static final int MENU_ITEM_TERMS_AND_CONDITIONS = 2;
	private static final int MENU_ITEM_SETTINGS = 3;

	private void showOverflowPopupMenu(View view)
	{
		PopupMenu popup = new PopupMenu(this, view);

		popup.getMenu().add(0, MENU_ITEM_HELP, 0, getGBApplication().getAppSettings().getPopBubbleContextMenuHelpLabel());
		popup.getMenu().add(0, MENU_ITEM_TERMS_AND_CONDITIONS, 1, getGBApplication().getAppSettings().getPopBubbleContextMenuTermsLabel());
		popup.getMenu().add(0, MENU_ITEM_SETTINGS, 2, GBApplication.getInstance().getAppSettings().getGenericString("Settings_Unstyled", brand));

		popup.setOnMenuItemClickListener(this);
		popup.show();
	}

	private void showPrizeAwardedDialog()
	{
		// Captured in a local so the dialog content stays tied to this card.
		GamesPopBubbleCardPayload prizeAwardedCard = popBubbleCardPayload;

		if(soundOn)
		{
			playWinSound();
		}

		pauseAnimations();
		Prize prize = popBubbleInitPayload.getPrizeForACard(prizeAwardedCard);
		CustomDialog.Builder builder = new CustomDialog.Builder(thisActivity);
		SafeDialog dialog = builder.setTitle(prize.getAwardMessageTitle()).setContentView(createPrizeAwardedDialog(prizeAwardedCard))
								.setPositiveButton(getString(R.string.button_keep_playing), new SafeDialogListener()
								{
									@Override
									public void afterDismiss()
									{
										startAnimations();
									}
								}).setNegativeButton(getString(R.string.button_see_coupon), new SafeDialogListener()
								{
									@Override
									public void afterDismiss()
									{
										// See Coupon restarts the timers and then opens the deals
										// list, which closes this screen.
										startAnimations();
										openDealsList();
									}
								}).setOnCancelListener(new DialogInterface.OnCancelListener()
								{
									@Override
									public void onCancel(DialogInterface dialog)
									{
										startAnimations();
									}
								}).setID(brand, "BubblePopKeepPlaying").create();
		dialog.show();
		// After the dialog is shown, the promotion list is marked through the base class.
		notifyEventBusOfDirtySlides(SlideScheduleDependency.Type.PromotionList);
	}

	private StyledLinearLayout createPrizeAwardedDialog(GamesPopBubbleCardPayload prizeAwardedCard)
	{
		StyledLinearLayout prizeAwardedVerticalLayout = new StandardLinearLayout("bubblepop_prize_vert", brand, thisActivity);
		prizeAwardedVerticalLayout.setGravity(Gravity.CENTER);
		prizeAwardedVerticalLayout.setOrientation(StandardLinearLayout.VERTICAL);
		prizeAwardedVerticalLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		Prize prize = popBubbleInitPayload.getPrizeForACard(prizeAwardedCard);
		TextView awardMessageTextView = UIUtils.addTextToLayout(prize.getAwardMessage(), "award_message", brand, prizeAwardedVerticalLayout, thisActivity);
		awardMessageTextView.setGravity(Gravity.CENTER);
		awardMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

		// The coupon image is half the smaller screen side: on 1080 by 1920 it is 540 px wide.
		// With awarded slot 3 the second string passed is bubbles_prize_display3.
		int imageWidth = Math.min(DisplayUtils.getWidth(thisActivity), DisplayUtils.getFullHeight(thisActivity)) / 2;

		WebImageView couponWebImageView = new WebImageView(
				prize.getPromoImageUrl(),
				"", "bubbles_prize_display" + prizeAwardedCard.getAwardedPrizeSlot(), thisActivity, imageWidth, 0);
		prizeAwardedVerticalLayout.addView(couponWebImageView);

		return prizeAwardedVerticalLayout;
	}

	private void presentMessageBeforeStartingGame(BaseResponse<? extends BasePayload> response)
	{
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		SafeDialog dialog = builder.setTitle(response.getMessageTitle()).setMessage(response.getMessage())
								.setPositiveButton(getGBApplication().getAppSettings().getOkString(), new SafeDialogListener()
								{
									@Override
									public void afterDismiss()
									{
										// OK and cancel both restart the timers paused in
										// startGame.
										startAnimations();
									}
								}).setOnCancelListener(new DialogInterface.OnCancelListener()
								{
									@Override
									public void onCancel(DialogInterface dialog)
									{
										startAnimations();
									}
								}).setID(-1, "bubblepopscreenmessage2dialog").create();
		dialog.show();
	}

	// Convenience Methods to make code more readable
	private void pauseAnimations()
	{
		stopTimer();
	}

	private void startAnimations()
	{
		startTimer();
	}

	// //////////////////////////////////////////////////////////////////////////////////////
	// ///////TIMER/////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////
	// STOP THE GAME
	private void stopTimer()
	{
		// Only the tasks are cancelled and replaced; both Timers and their threads stay alive, and
		// the fresh tasks wait for the next startTimer.
		if((animationTimer != null) && (drawTimer != null) && !animationPaused)
		{
			// Recreate the animation timer task to make sure you aren't sharing resources with one that has already been frozen
			recreateAnimationTimerTask();
			// Recreate the draw timer task to make sure you aren't sharing resources with one that has already been frozen
			recreateDrawTimerTask();

			animationPaused = true;
		}
	}

	// BEGIN A NEW CYCLE OF GAMING
	private void startTimer()
	{
		// Both tasks run with zero delay, so the first step and frame happen at once; the flag
		// keeps a task from being scheduled twice, which Timer would refuse.
		if((animationTimer != null) && (drawTimer != null) && animationPaused)
		{
			// Start the animation timer
			scheduleAnimationTimerTask();
			// Start the draw timer
			scheduleDrawTimerTask();

			animationPaused = false;
		}
	}

	// Recreate the animation timer task in case you have to pause it
	private void recreateAnimationTimerTask()
	{
		// The null check covers calls made before createTimers has created the tasks.
		if(animationTimerTask != null)
		{
			animationTimerTask.cancel();
			animationTimerTask = new AnimationTimerTask();
		}
	}

	// Recreate the draw timer task in case you have to pause it
	private void recreateDrawTimerTask()
	{
		if(drawTimerTask != null)
		{
			drawTimerTask.cancel();
			drawTimerTask = new DrawTimerTask();
		}
	}

	private void scheduleAnimationTimerTask()
	{
		if(animationTimerTask != null)
		{
			animationTimer.schedule(animationTimerTask, 0, ANIMATE_TIME);
		}
	}

	private void scheduleDrawTimerTask()
	{
		if(drawTimerTask != null)
		{
			drawTimer.schedule(drawTimerTask, 0, DRAW_TIME);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		// Drawing is allowed only after surfaceChanged, which the surface sends at least once
		// after it is created.
		surfaceExists = true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Stops the draw task from locking a canvas that no longer exists.
		surfaceExists = false;
	}

	@Override
	public void webActivityReturn(int id, boolean success)
	{
		// Do nothing, don't care
	}

	@Override
	public String getID()
	{
		return "BubblePop";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == Intents.AGREEMENT_REQUEST_CODE)
		{
			// Cancelling the agreement closes the screen; any other result calls createGame, which
			// does nothing once the game already exists.
			if(resultCode == RESULT_CANCELED)
			{
				finish();
			}
			else
			{
				createGame(); // Now play!
			}
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem)
	{
		switch(menuItem.getItemId())
		{
			case MENU_ITEM_HELP:
				openHelp();
				break;
			case MENU_ITEM_TERMS_AND_CONDITIONS:
				openGameTerms();
				break;
			case MENU_ITEM_SETTINGS:
				openSettings();
				break;
		}

		return false;
	}

	private void openGameTerms()
	{
		// Same as openTermsAndConditions but with showButtons false; it is reached from the
		// overflow menu after the game has been built.
		intents.startAgreement(popBubbleInitPayload.getTermsAndConditionsWebViewUrl(), popBubbleInitPayload.getTermsAndConditionsVersion(), false, this);
	}

	@Override
	public boolean onSearchRequested()
	{
		// Returning false keeps the search UI from opening over the game.
		return false;
	}

	@Override
	protected String getScreenName()
	{
		return "Bubble Pop Game";
	}

	@Override
	public void finish()
	{
		// Posts RestoreMemoryEvent and cancels any running init query before the base class's
		// delayed finish.
		EventBus.getDefault().post(new RestoreMemoryEvent());

		if(query != null)
		{
			query.cancel();
		}

		delayFinish(300);
		super.finish();
	}

	@Override
	protected void gamesInitSuccess()
	{
		// Re-enters createScreenSpecific with a null bundle, which now sends the init query.
		createScreenSpecific(null);
	}

	@Override
	protected void gamesInitFailed()
	{
		finish();
	}

	/**
	 * Runs on drawTimer's thread and draws only while surfaceExists is true.
	 */
	private class DrawTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
			if(surfaceExists)
			{
				drawScreen();
			}
		}
	}

	/**
	 * Runs on animationTimer's thread and steps every animated element once per tick.
	 */
	private class AnimationTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
			// Perform animations
			animateThis();
		}
	}

}
