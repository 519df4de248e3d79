/*
 * Builds the games home screen: a logo, a row of user buttons (leaders, stats, credits, prizes)
 * and a row with one button per enabled game type, each button an image over a caption. Clicks go
 * to the base handler first. A game-related click either opens its target screen or, when a login
 * is needed, is held in lastButtonPressed and replayed from gamesInitSuccess. onResume clears the
 * stored games authentication when the saved login type no longer matches the app settings, then
 * tries to log in.
 */
package com.solbetor.finder.screens.games;

import BradeVik.StyledLinearLayout;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableRow;

import com.solbetor.finder.R;
import com.solbetor.finder.application.Analytics;
import com.solbetor.finder.controllers.GamesController;
import com.solbetor.finder.objects.models.AppSections;
import com.solbetor.finder.screens.WebActivity;
import com.solbetor.finder.utils.UIUtils;

public class GamesHomeScreenOld extends GamesBaseScreen implements WebActivity
{
	private ImageButton spinAndWinButton;
	private ImageButton bubblePopButton;
	private ImageButton leadersButton;
	private ImageButton statsButton;
	private ImageButton prizeButton;
	private ImageButton creditsButton;
	private StyledLinearLayout superLayout;

	/**
	 * Holds a click taken while the user still had to log in; null when no click is waiting.
	 */
	private View lastButtonPressed;

	@Override
	public void onResume()
	{
		super.onResume();
		// A stored LOGIN_TYPE_UNKNOWN skips the comparison. A saved type that differs from the
		// settings' current type, e.g. stored 1 but settings 2, clears the saved authentication
		// before any login attempt.
		final int prevLoginType = prefs.getGameLogin(GamesController.LOGIN_TYPE_UNKNOWN);
		if (prevLoginType != GamesController.LOGIN_TYPE_UNKNOWN
			&& getGBApplication().getAppSettings().getGamesLoginType().intValue() != prevLoginType)
		{
			GamesController.resetGamesAuthenticationInformation(this);
		}
		if (!loggingIn)
		{
			// The flag is set before the success check, so while loggingIn stays true, later
			// resumes skip this whole block.
			loggingIn = true;
			if (!isLoginSuccessful())
			{
				login();
			}
		}
	}

	@Override
	protected void setTitle()
	{
		topLayout.setBackgroundColor(getResources().getColor(R.color.vegas_back));
		topLayout.setWillNotDraw(false);
		topLayout.setTitle("VegasEffectMain", brand, this);
	}

	@Override
	protected void createScreenSpecific(Bundle savedInstanceState)
	{
		// createLayouts must run first because the other three methods add into superLayout. The
		// logo is added before the button rows, so it sits above them.
		createLayouts();
		addLogo();
		addUserButtons();
		addGameButtons();
	}

	private void createLayouts()
	{
		// Clearing scrolly first keeps a repeated call from stacking a second copy of the screen.
		scrolly.removeAllViews();
		superLayout = UIUtils.addLinearToLayout(false, "vegaseffect_scrolly", brand, scrolly, new TableRow.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 1), this);
	}

	private void addUserButtons()
	{
		StyledLinearLayout userButtonsLayout = UIUtils.addLinearToLayout(true, "buttons", brand, superLayout,
			new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 1), this);
		leadersButton = addButtonToLayout(R.drawable.leaders_res, "Leaders", "leaders", userButtonsLayout);
		Analytics.addAction(leadersButton, "Open ", "Leaderboard");
		statsButton = addButtonToLayout(R.drawable.my_stats_res, "My Stats", "stats", userButtonsLayout);
		Analytics.addAction(statsButton, "Open ", "Stats");
		creditsButton = addButtonToLayout(R.drawable.get_credits_res, "Get Credits", "credits", userButtonsLayout);
		Analytics.addAction(creditsButton, "Open ", "Get Credits");
		// Unlike the other three user buttons, the prize button gets no Analytics action.
		prizeButton = addButtonToLayout(R.drawable.bubble_pop_prizes_button, "Prizes", "prizes", userButtonsLayout);
	}

	private void addGameButtons()
	{
		StyledLinearLayout gamesLayout = UIUtils.addLinearToLayout(true, "games", brand, superLayout, this);
		// Each listed type adds one button and values other than 1 and 2 are skipped. A game
		// missing from the list leaves its button field null.
		for (int i = 0; i < getGBApplication().getAppSettings().getGameTypesEnabled().size(); i++)
		{
			// 1 = spin to win, 2 = bubble pop
			switch (getGBApplication().getAppSettings().getGameTypesEnabled().get(i))
			{
				case 1:
					spinAndWinButton = addButtonToLayout(R.drawable.spin_to_win_res, "Play!", "spin", gamesLayout);
					Analytics.addAction(spinAndWinButton, "Open ", "Spin And Win");
					break;
				case 2:
					bubblePopButton = addButtonToLayout(R.drawable.pop_to_win_res, "Play!", "bubbles", gamesLayout);
					Analytics.addAction(bubblePopButton, "Open ", "Bubble Pop");
					break;
			}
		}
	}

	private void addLogo()
	{
		ImageView logoImageView = new ImageView(this);
		logoImageView.setImageDrawable(getResources().getDrawable(R.drawable.logo_xl));
		logoImageView.setPadding(0, 0, 0, 0);
		superLayout.addView(logoImageView);
	}

	private ImageButton addButtonToLayout(int image, String text, String id, ViewGroup layout)
	{
		// Each button sits in its own vertical layout with weight 1 in its row, and the caption
		// goes below the image.
		StyledLinearLayout buttonVerticalLayout = UIUtils.addLinearToLayout(false, "vegaseffect_buttonlayout_vert",
			brand, layout, new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 1), this);
		buttonVerticalLayout.setGravity(Gravity.CENTER);
		ImageButton imageButton = new ImageButton(this);
		imageButton.setImageDrawable(getResources().getDrawable(image));
		imageButton.setBackgroundColor(Color.TRANSPARENT);
		imageButton.setPadding(0, 0, 0, 0);
		imageButton.setClickable(true);
		imageButton.setEnabled(true);
		imageButton.setFocusable(true);
		// The screen itself receives every button click.
		imageButton.setOnClickListener(this);
		buttonVerticalLayout.addView(imageButton);
		// The caption id is the button id plus "text", e.g. "leaderstext".
		UIUtils.addTextToLayout(text, id + "text", brand, buttonVerticalLayout, this)
			.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		return imageButton;
	}

	@Override
	protected boolean onSFClick(View v)
	{
		// This screen handles its own buttons only when the base handler returns false.
		boolean result = super.onSFClick(v);
		if (!result)
		{
			if (isAGameButton(v))
			{
				if (doesUserNeedToLogin())
				{
					// remember the button so the click can be replayed after login
					lastButtonPressed = v;
					startGamesLogin();
					result = true;
				}
				else
				{
					// Clears the pressed look before the target screen is started.
					resetPressedStateOfImageButton(v);
					result = buttonClicked(v);
				}
			}
		}
		return result;
	}

	private boolean isAGameButton(View v)
	{
		return v == leadersButton || v == statsButton || v == creditsButton || v == prizeButton
			|| v == spinAndWinButton || v == bubblePopButton;
	}

	private boolean buttonClicked(View v)
	{
		// Returns false when the view matches no button, or when Spin and Win finds no connection.
		// Only that game checks the connection here.
		boolean succ = true;
		if (v == leadersButton)
			intents.startLeaderScreen(0);
		else if (v == statsButton)
			intents.startStats();
		else if (v == creditsButton)
			intents.startCodeEntry();
		else if (v == spinAndWinButton)
		{
			if (!checkConnection())
			{
				showInternetConnectionErrorDialog();
				succ = false;
			}
			else
				intents.startSpinAndWinGame();
		}
		else if (v == bubblePopButton)
			intents.startBubblePopGame();
		else if (v == prizeButton)
		{
			intents.startGamePrizes(0);
		}
		else
		{
			succ = false;
		}
		return succ;
	}

	@Override
	public String getID()
	{
		return "VegasEffect";
	}

	@Override
	public int getMenuId()
	{
		return R.menu.games_menu;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;
		// The settings item opens the social-network login, and any other item goes to the base
		// class.
		if (item.getItemId() == R.id.menu_games_settings)
		{
			result = true;
			intents.startGamesSocialNetworkLogin();
		}
		else
		{
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected String getScreenName()
	{
		return "Games Home";
	}

	@Override
	protected void gamesInitSuccess()
	{
		// Replays the held click once and then drops it, so a later init success does not repeat
		// it.
		if (lastButtonPressed != null)
		{
			onClick(lastButtonPressed);
			lastButtonPressed = null;
		}
	}

	private void resetPressedStateOfImageButton(View v)
	{
		if (v instanceof ImageButton)
		{
			v.setPressed(false);
		}
	}

	@Override
	protected void gamesInitFailed()
	{

	}

	@Override
	public void webActivityReturn(int code, boolean successful)
	{

	}

	@Override
	public boolean onSearchRequested()
	{
		return false;
	}

	@Override
	public int getAppSectionId()
	{
		return AppSections.GAMES;
	}
}
