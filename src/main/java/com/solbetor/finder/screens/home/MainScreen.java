/*
 * Runs the app's home screen: it builds a top layout inside the drawer, adds a grid or slides home
 * fragment chosen by the app settings, and can put a search bar in the action bar. The added
 * fragment is kept in standardFragment, and start, badge updates, slide clicks, the refresh menu
 * item and the screen name are passed to it. The static isRunning and firstCreate flags are shared
 * state: firstCreate controls a one-time jump to the rewards section on resume, and finish resets
 * isRunning and may clear the last init date or restart initialisation.
 */
package com.solbetor.finder.screens.home;

import BradeVik.ViewStyler;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbetor.finder.Intents;
import com.solbetor.finder.R;
import com.solbetor.finder.controllers.PromptForFeedbackController;
import com.solbetor.finder.controllers.ToastFactory;
import com.solbetor.finder.fragments.HomeGridFragment;
import com.solbetor.finder.fragments.HomeSlidesFragment;
import com.solbetor.finder.fragments.StandardFragment;
import com.solbetor.finder.interfaces.Callback;
import com.solbetor.finder.objects.SearchAutoCompleteHolder;
import com.solbetor.finder.objects.models.AppSections;
import com.solbetor.finder.objects.models.events.MessageCountChangedEvent;
import com.solbetor.finder.screens.StandardActivity;
import com.solbetor.finder.screens.WebActivity;
import com.solbetor.finder.ui.MainScreenTop;
import com.solbetor.finder.ui.SearchBar;
import com.solbetor.finder.ui.dialogs.CustomDialog;
import com.solbetor.finder.ui.dialogs.SafeDialog;
import com.solbetor.finder.ui.slides.SlideView;
import com.solbetor.finder.utils.DisplayUtils;
import com.solbetor.finder.utils.KeyboardUtilities;
import com.solbetor.finder.utils.VerifyFields;

public class MainScreen extends StandardActivity implements WebActivity, Callback, SearchAutoCompleteHolder {

	public static final int HOME_SCREEN_TYPE_UNKNOWN = 0;
	public static final int HOME_SCREEN_TYPE_GRID = 1;
	public static final int HOME_SCREEN_TYPE_SLIDES = 2;

	/**
	 * Set true in setVariables and false in finish; public and static so other code can read it
	 * without an instance.
	 */
	public static boolean isRunning;
	/**
	 * Starts true and is cleared at the end of createScreenSpecific; navigateToOtherScreens reads
	 * it to decide on the rewards redirect.
	 */
	public static boolean firstCreate;

	static {
		isRunning = false;
		firstCreate = true;
	}

	/**
	 * Stays -1 until setVariables records the real orientation; onNewIntent compares against it.
	 */
	private int orientation;
	private PromptForFeedbackController promptForFeedbackController;
	/**
	 * The fragment last added by addFragmentToTopLayout; null before that, which is why most
	 * forwarding methods check it first.
	 */
	private StandardFragment standardFragment;

	public MainScreen() {
		super();
		orientation = -1;
	}

	@Override
	public void onResume() {
		super.onResume();
		navigateToOtherScreens();
		enableButtons();
		if (drawerController != null) {
			drawerController.setInitialState();
		}
	}

	@Override
	public void onPause() {
		// The search bar exists only when addSearchBar created it, so the keyboard is hidden
		// through its field's window token only in that case.
		if (getMainSearchBar() != null) {
			final IBinder windowToken = getMainSearchBar().getText().getApplicationWindowToken();
			KeyboardUtilities.hideKeyboard(this, windowToken);
		}
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onNewIntent(Intent intent) {
		// A new intent reaches the superclass only when the orientation differs from the one
		// recorded in setVariables; otherwise it is dropped.
		if (DisplayUtils.getOrientation(this) != orientation)
			super.onNewIntent(intent);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (standardFragment != null)
			standardFragment.onActivityStarted();
	}

	@Override
	protected void setVariables(Bundle extras) {
		isRunning = true;
		orientation = DisplayUtils.getOrientation(this);
		promptForFeedbackController = new PromptForFeedbackController(this);
	}

	/**
	 * addUI runs first because the staging dialog and the rate prompt need the content view;
	 * firstCreate is cleared last.
	 */
	protected void createScreenSpecific(Bundle extras) {
		addUI();
		showIsInStagingDialog(getGBApplication().getAppSettings().getPopupMessage());
		promptForFeedbackController.checkRateUs();
		firstCreate = false;
	}

	@Override
	protected void setTitle() {
		topLayout.setTitle("MainScreen", brand);
	}

	/**
	 * Order matters: the top layout must exist before the drawer adds it and before its id is used
	 * as the fragment container; the search bar must exist before setActionBar and setSearchBar
	 * configure it.
	 */
	private void addUI() {
		addTopLayout();
		addDrawerLayout();
		addFragment();
		addSearchBar();
		setActionBar();
		setSearchBar();
	}

	private void addTopLayout() {
		topLayout = new MainScreenTop(getID(), this, brand, getActionBar());
		topLayout.setOrientation(LinearLayout.VERTICAL);
		// This id is what addFragmentToTopLayout passes to the transaction as the fragment's
		// container.
		topLayout.setId(45156);
		topLayout.setLayoutParams(new RelativeLayout.LayoutParams
			(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		ViewStyler.styleView(topLayout, brand);
	}

	private void addDrawerLayout() {
		// Clearing backLayout first leaves topLayout as its only child, so a second call cannot
		// stack layouts.
		backLayout.removeAllViews();
		backLayout.setBackgroundColor(Color.WHITE);
		backLayout.addView(topLayout);
		backLayout.setLayoutParams(new DrawerLayout.LayoutParams
			(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT));
		setContentView(drawerController.getDrawerLayout());
	}

	/**
	 * Type 1 gives the grid and type 2 the slides; any other value, such as 0, falls back to the
	 * grid and shows an error toast.
	 */
	private void addFragment() {
		if (getGBApplication().getAppSettings().getHomeScreenType() == HOME_SCREEN_TYPE_GRID)
			addGridFragment();
		else if (getGBApplication().getAppSettings().getHomeScreenType() == HOME_SCREEN_TYPE_SLIDES)
			addSlidesFragment();
		else {
			addGridFragment();
			ToastFactory.showMessage(this, "Error: This home page is not supported");
		}
	}

	private void addGridFragment() {
		HomeGridFragment homeGF = new HomeGridFragment();
		addFragmentToTopLayout(homeGF, "HomeGridFragment");
	}

	private void addSlidesFragment() {
		HomeSlidesFragment homeSF = new HomeSlidesFragment();
		addFragmentToTopLayout(homeSF, "HomeSlidesFragment");
	}

	private void addFragmentToTopLayout(StandardFragment fragment, String tag) {
		FragmentManager fm;
		FragmentTransaction ft;

		fm = getFragmentManager();
		ft = fm.beginTransaction();
		ft.add(topLayout.getId(), fragment, tag);
		ft.commit();
		// The reference is kept at once, even though commit runs the transaction later, so
		// forwarding reaches this instance.
		standardFragment = fragment;
	}

	private void addSearchBar() {
		ActionBar actionBar;

		actionBar = getActionBar();
		// The search bar is built only when the setting is on and an action bar exists; otherwise
		// none is set, and later callers check for null.
		if (application.getAppSettings().getHomeScreenSearchBar() && actionBar != null) {
			setMainSearchBar(SearchBar.addSearchBarToLayout(null, getBrand(), this, this));
			actionBar.setCustomView(getMainSearchBar());
		}
	}

	private void setActionBar() {
		ActionBar actionBar;
		int options;

		actionBar = getActionBar();
		if (actionBar != null) {
			// Example: with the search bar and a drawer, options end up as SHOW_TITLE | SHOW_HOME
			// | SHOW_CUSTOM | HOME_AS_UP; without a drawer, HOME_AS_UP is left out and the home
			// button is disabled.
			options = ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME;
			if (application.getAppSettings().getHomeScreenSearchBar()) {
				// The title is emptied so that only the custom search view shows in the bar.
				actionBar.setTitle("");
				options = options | ActionBar.DISPLAY_SHOW_CUSTOM;
			}
			if (application.getAppSettings().getHasDrawer())
				options = options | ActionBar.DISPLAY_HOME_AS_UP;
			else
				actionBar.setHomeButtonEnabled(false);
			if (getActionBar() != null) {
				actionBar.setDisplayOptions(options);
				actionBar.show();
			}
		}
	}

	private void setSearchBar() {
		if (getMainSearchBar() != null) {
			getMainSearchBar().setID("searchback");
			ViewStyler.styleView(getMainSearchBar());
			getMainSearchBar().getNearMeButton().setVisibility(View.GONE);
			getMainSearchBar().getRefreshButton().setVisibility(View.GONE);
		}
	}

	/**
	 * A trackball press starts a search only when the search field has focus, its dropdown is
	 * hidden and its text is not empty; true marks the event as consumed.
	 */
	public boolean onTrackballEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN &&
			getMainSearchBar() != null && getMainSearchBar().getText().hasFocus() &&
			!getMainSearchBar().getText().isDropDownShowing() &&
			!VerifyFields.isNull(getMainSearchBar().getText().getText().toString())) {
			getMainSearchBar().getText().startSearch();
			return true;
		}
		else
			return false;
	}

	private void showIsInStagingDialog(String popupMessage) {
		final String dialogMessage;

		dialogMessage = getStagingDialogText(popupMessage);
		if (dialogMessage != null) {
			// The dialog is posted to the handler, so it is built after createScreenSpecific
			// returns, not inside it.
			getHandler().post(new Runnable() {
				public void run() {
					CustomDialog.Builder builder;
					SafeDialog aboutAlert;
					TextView textView;

					builder = new CustomDialog.Builder(thisActivity);
					aboutAlert = builder.createMessagePopup("Staging", dialogMessage,
						getGBApplication().getAppSettings().getOkString(),
						getGBApplication().getAppSettings().getDefaultBrand(), "mainscreendemoappdialog").create();
					// Enlarges the message text of the built dialog before showing it.
					textView = (TextView)aboutAlert.findViewById(R.id.dialog_message);
					textView.setTextSize(20);
					aboutAlert.show();
				}
			});
		}
	}

	/**
	 * Returns the configured popup message when there is one; when it is empty, returns null in
	 * production (no dialog) and a fixed warning text otherwise.
	 */
	private String getStagingDialogText(String popupMessage) {
		String dialogMessage;

		if (VerifyFields.isNull(popupMessage)) {
			if (getGBApplication().getAppSettings().getIsProd())
				dialogMessage = null;
			else
				dialogMessage = "Bad state! Yell at Alex!";
		}
		else
			dialogMessage = popupMessage;

		return dialogMessage;
	}

	public void showFailedInitDialog() {
		// When app settings never finished initialising, the user sees an error toast and the
		// screen closes.
		if (!getGBApplication().getAppSettings().inited) {
			ToastFactory.showMessage(this, "mainscreen|system_error", getGBApplication().getAppSettings().getDefaultBrand());
			finish();
		}
	}

	private void navigateToOtherScreens() {
		// Redirects only when the start screen setting is "rewards", a section controller exists
		// and firstCreate is still true; posting defers it until onResume has returned.
		if (getGBApplication().getAppSettings().getStartScreen().equals("rewards") &&
			appSectionController != null && firstCreate) {
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					appSectionController.openSection(AppSections.REWARDS, null);
				}
			});
		}
	}

	@Override
	public void onEvent(MessageCountChangedEvent event) {
		super.onEvent(event);
		if (standardFragment != null)
			standardFragment.updateBadges();
	}

	@Override
	protected boolean onSFClick(View v) {
		// Clicks from slide views go to the fragment; all other views use the default handling.
		if (v.getId() == SlideView.SLIDE_VIEW_ID && standardFragment != null)
			return standardFragment.onSFClick(v);
		else
			return super.onSFClick(v);
	}

	@Override
	public String getID() {
		return "MainScreen";
	}

	@Override
	public int getMenuId() {
		if (getGBApplication().getAppSettings().getHomeScreenType() == HOME_SCREEN_TYPE_SLIDES)
			return R.menu.main_screen_menu_slides;
		else
			return R.menu.main_screen_menu;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the refresh item goes to the fragment; every other item goes to the superclass.
		if (item.getItemId() == R.id.menu_refresh)
			return standardFragment.onOptionsItemSelected(item);
		else
			return super.onOptionsItemSelected(item);
	}

	@Override
	public void finish() {
		// When the app is quitting, the last init date is reset to 0; the flag is then cleared
		// either way.
		if (getGBApplication().getGlobalVars().quitingApp)
			prefs.setLastInitDate(0L);

		getGBApplication().getGlobalVars().quitingApp = false;

		isRunning = false;
		super.finish();

		if (getGBApplication().getGlobalVars().restartingApp) {
			// The flag is cleared before startInit(true), so a later finish does not trigger a
			// second restart.
			getGBApplication().getGlobalVars().restartingApp = false;
			Intents iManager = new Intents(this);
			iManager.startInit(true);
		}
	}

	@Override
	public int getAppSectionId() {
		return AppSections.HOME;
	}

	@Override
	protected String getScreenName() {
		// Uses the fragment's own name once a fragment is added, so grid and slides screens can
		// report different names.
		if (standardFragment != null)
			return standardFragment.getScreenName();
		else
			return "Main Screen";
	}
}
