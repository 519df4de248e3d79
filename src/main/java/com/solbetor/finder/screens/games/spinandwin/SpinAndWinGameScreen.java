/*
 * Runs a three-reel slot game against a server. The login check or gamesInitSuccess leads to the
 * init request, whose answer builds the reels, the credit and result texts and two bet buttons. A
 * bet click takes its cost from the local balance, starts the reels and sends the spin request.
 * spinAnswered stores the reply and tells each reel where to stop; each reel's stop callback is
 * counted on the handler thread, and once every reel has stopped showWin either refunds the bet or
 * takes the server's balance. credits, spentCredits, stoppedReels and spinResult carry the state
 * across that cycle.
 */
package com.solbetor.finder.screens.games.spinandwin;

import BradeVik.StyledButtonView;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetor.finder.R;
import com.solbetor.finder.interfaces.Callback;
import com.solbetor.finder.loaders.GamesLoader;
import com.solbetor.finder.objects.models.WebServiceAddresses;
import com.solbetor.finder.screens.games.GamesBaseScreen;
import com.solbetor.finder.screens.games.spinandwin.components.ReelView;
import com.solbetor.finder.ui.dialogs.CustomDialog;
import com.solbetor.finder.ui.dialogs.SafeDialogListener;
import com.solbetor.finder.utils.UIUtils;

import java.util.List;

/**
 * Spin and win: three ReelViews over the symbols the VegasEffect init names, the player's credits,
 * a spin button per bet and the prize legend. A spin spends its bet; the server's result stops each
 * reel on its symbol, then the win and the new balance are shown.
 */
public class SpinAndWinGameScreen extends GamesBaseScreen implements Callback
{
	/**
	 * Index into WebServiceAddresses.PRIZES for the prize legend request.
	 */
	public static final int GAME_TYPE = 1;
	/**
	 * Reel r is handed STOP_TIMES[r]; the array's length also fixes the number of reels at three.
	 */
	private static final int[] STOP_TIMES = {1000, 1500, 2000};

	private final ReelView[] reels = new ReelView[STOP_TIMES.length];
	/**
	 * Button b spends betCosts[b] and sends bet number b + 1 to the server.
	 */
	private final StyledButtonView[] betButtons = new StyledButtonView[2];
	private final int[] betCosts = new int[2];
	private List<Object> symbols;
	private TextView creditsText;
	private TextView resultText;
	private SoundPool pool;
	private int stopSoundId;
	private int credits;
	/**
	 * Cost of the running spin, given back when the server refuses it.
	 */
	private int spentCredits;
	/**
	 * Counts the REEL_STOPPED callbacks of the running spin and is reset to zero before the reels
	 * start.
	 */
	private int stoppedReels;
	/**
	 * Set by spinAnswered and read by showWin once every reel has stopped.
	 */
	private GamesLoader.Response spinResult;

	@Override
	protected void setVariables(Bundle savedInstanceState)
	{
		super.setVariables(savedInstanceState);
		// callback posts onto this handler, so the stopped-reel count is only changed on the
		// thread that ran setVariables.
		setHandler(new Handler());
		// One stream, shared by all reels for the stop sound and released in onDestroy.
		pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		stopSoundId = pool.load(this, R.raw.pop1b, 1);
	}

	@Override
	protected void setTitle()
	{
		topLayout.setTitle("VegasEffectSpin", brand, this);
	}

	@Override
	protected void createScreenSpecific(Bundle savedInstanceState)
	{
		// Logged-out users go through the games login first, and gamesInitSuccess then loads the
		// game.
		if (doesUserNeedToLogin())
			startGamesLogin();
		else
			loadGame();
	}

	@Override
	protected void gamesInitSuccess()
	{
		loadGame();
	}

	private void loadGame()
	{
		loadDialog();
		new GamesLoader(this, WebServiceAddresses.SPIN_AND_WIN_INIT, "", (code, values) -> gameLoaded((GamesLoader.Response) values[0])).start();
	}

	private void gameLoaded(GamesLoader.Response init)
	{
		dismissProgressDialog();
		// A failed init, or one with no symbols, shows the message and finishes the screen once it
		// is dismissed, since the reels need at least one symbol.
		symbols = init.getList("Reels");
		if (init.failed() || symbols.isEmpty())
		{
			showMessage(init.getTitle(), init.getMessage(), true);
			return;
		}
		credits = init.getInt("Credits");
		betCosts[0] = init.getInt("Bet1Credits");
		betCosts[1] = init.getInt("Bet2Credits");

		LinearLayout layout = UIUtils.addLinearToLayout(false, "spinandwin_layout", brand, scrolly, this);
		LinearLayout reelsLayout = UIUtils.addLinearToLayout(true, "spinandwin_reels", brand, layout, this);
		BitmapDrawable[] images = new BitmapDrawable[symbols.size()];
		for (int i = 0; i < images.length; i++)
			images[i] = createSymbol(String.valueOf(symbols.get(i)), Color.HSVToColor(new float[] {360f * i / images.length, 0.7f, 0.85f}));
		for (int r = 0; r < reels.length; r++)
		{
			// Each reel runs through the symbols from its own start.
			int[] strip = new int[images.length];
			for (int i = 0; i < strip.length; i++)
				strip[i] = (i + 2 * r) % strip.length;
			reels[r] = new ReelView(strip, images, STOP_TIMES[r], pool, stopSoundId, this, getHandler());
			reels[r].setCallback(this);
			// Zero width with weight 1 gives the reels equal shares of the row.
			reelsLayout.addView(reels[r], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		creditsText = UIUtils.addTextToLayout("", "spinandwin_credits", brand, layout, this);
		resultText = UIUtils.addTextToLayout("", "spinandwin_result", brand, layout, this);
		LinearLayout buttons = UIUtils.addLinearToLayout(true, "spinandwin_buttons", brand, layout, this);
		for (int b = 0; b < betButtons.length; b++)
		{
			betButtons[b] = new StyledButtonView("spinandwin_bet" + (b + 1), this);
			betButtons[b].setDefaultText("Spin: " + betCosts[b] + " credits");
			betButtons[b].setOnClickListener(this);
			buttons.addView(betButtons[b], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		final TextView legend = UIUtils.addTextToLayout("", "spinandwin_legend", brand, layout, this);
		showCredits();
		// The prize legend comes from its own request and fills in whenever that request answers.
		new GamesLoader(this, WebServiceAddresses.PRIZES[GAME_TYPE], "", (code, values) -> legend.setText("Prizes to win:\n" + ((GamesLoader.Response) values[0]).toText())).start();
	}

	private BitmapDrawable createSymbol(String name, int colour)
	{
		// A 40 dp square: at density 2 it is 80 px, with 20 px text whose baseline sits at 48 px,
		// a little below the centre, so the text looks centred.
		int size = (int) (40 * metrics.density);
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(colour);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(size / 4f);
		canvas.drawText(name, size / 2f, size / 2f + size / 10f, paint);
		return new BitmapDrawable(getResources(), bitmap);
	}

	@Override
	protected boolean onSFClick(View v)
	{
		// Maps the clicked view to bet 1 or 2; any other view goes to the base class.
		int bet = v == betButtons[0] ? 1 : v == betButtons[1] ? 2 : 0;
		if (bet == 0)
			return super.onSFClick(v);
		// The bet must be affordable from the local balance before anything is spent.
		if (credits < betCosts[bet - 1])
		{
			showMessage(null, "You need " + betCosts[bet - 1] + " credits to spin.", false);
			return false;
		}
		// The cost is deducted at once; showWin later refunds it or replaces the balance with the
		// server's.
		spentCredits = betCosts[bet - 1];
		credits -= spentCredits;
		showCredits();
		resultText.setText("Good luck!");
		// Reset before any reel can report a stop.
		stoppedReels = 0;
		for (ReelView reel : reels)
			reel.startSpin();
		new GamesLoader(this, WebServiceAddresses.SPIN_AND_WIN_SPIN, "&Bet=" + bet, (code, values) -> spinAnswered((GamesLoader.Response) values[0])).start();
		return true;
	}

	private void spinAnswered(GamesLoader.Response result)
	{
		spinResult = result;
		// A symbol name not found in symbols gives indexOf -1, which Math.max turns into symbol 0.
		List<Object> shown = result.getList("Reels");
		// Each reel stops with its symbol in the middle of the window (stop position 2); a refused
		// spin stops them on the first symbol.
		for (int r = 0; r < reels.length; r++)
			reels[r].setWin(Math.max(0, r < shown.size() ? symbols.indexOf(shown.get(r)) : 0), 2);
	}

	/**
	 * A reel stopped (on its own thread); once all have, the win is shown.
	 */
	@Override
	public void callback(int code, Object... values)
	{
		// Other callback codes are ignored. The increment runs inside the post, so the counter
		// only changes on the handler's thread.
		if (code == ReelView.REEL_STOPPED)
			getHandler().post(() -> {
				if (++stoppedReels == reels.length)
					showWin();
			});
	}

	private void showWin()
	{
		// A refused spin gives back the cost taken in onSFClick.
		if (spinResult.failed())
		{
			credits += spentCredits;
			resultText.setText("");
			showMessage(spinResult.getTitle(), spinResult.getMessage(), false);
		}
		else
		{
			// The server's balance replaces the locally reduced one.
			credits = spinResult.getInt("Credits");
			int won = spinResult.getInt("AwardedCredits");
			resultText.setText(won > 0 ? "You won " + won + " credits!" : "No win this time.");
		}
		showCredits();
		enableButtons();
	}

	private void showCredits()
	{
		creditsText.setText("Credits: " + credits);
	}

	/**
	 * leave is true only for a failed init, where dismissing the message also closes the screen.
	 */
	private void showMessage(String title, String message, final boolean leave)
	{
		new CustomDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(getGBApplication().getAppSettings().getOkString(), new SafeDialogListener() {
			@Override
			public void afterDismiss()
			{
				if (leave)
					finish();
			}
		}).setID(-1, "spinandwinmessagedialog").create().show();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Frees the sound pool the reels play through.
		pool.release();
	}

	@Override
	public String getID()
	{
		return "SpinAndWin";
	}

	@Override
	protected String getScreenName()
	{
		return "Spin And Win Game";
	}
}
