/*
 * Base Activity that the app's screens extend. onCreate fills the shared fields, then checks that
 * the application-wide init response exists; if it doesn't, it opens the init screen and skips
 * building any UI. Otherwise it themes the action bar, builds a drawer layout that holds a
 * vertical screen layout with a top strip and a scroll view, and hands the intent extras to the
 * subclass hooks. The lifecycle methods tie together activity tracking, EventBus registration,
 * location updates from one LocationClient shared through the application object, and the global
 * quitingApp flag that makes every activity finish when it next starts or resumes. Loaders or
 * queries that fail are parked and retried, up to a limit, when the init screen returns, while a
 * blocking flag, a single progress dialog and a list of tracked bitmaps keep input, dialogs and
 * memory consistent.
 */
package com.solbetor.finder.screens;

import BradeVik.IDView;
import BradeVik.StyledRelativeLayout;
import BradeVik.StyledScrollView;
import BradeVik.ViewStyler;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solbetor.finder.GBPreferenceManager;
import com.solbetor.finder.Intents;
import com.solbetor.finder.R;
import com.solbetor.finder.application.Analytics;
import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.controllers.CustomProgressDialogFactory;
import com.solbetor.finder.controllers.DrawerController;
import com.solbetor.finder.controllers.GamesController;
import com.solbetor.finder.controllers.SafeDialogFactory;
import com.solbetor.finder.controllers.ToastFactory;
import com.solbetor.finder.controllers.commands.AppSectionController;
import com.solbetor.finder.controllers.startup.StartupController;
import com.solbetor.finder.entities.messages.MessageCount;
import com.solbetor.finder.entities.queries.requests.BaseRequest;
import com.solbetor.finder.entities.queries.requests.ProcessScannedBarcodeRequest;
import com.solbetor.finder.entities.queries.responses.BaseResponse;
import com.solbetor.finder.entities.queries.responses.payloads.BasePayload;
import com.solbetor.finder.entities.styledviewdata.StateColor;
import com.solbetor.finder.interfaces.Callback;
import com.solbetor.finder.interfaces.LocationHolder;
import com.solbetor.finder.interfaces.QueryCallback;
import com.solbetor.finder.loaders.StandardJSONLoader;
import com.solbetor.finder.objects.ReinitReloader;
import com.solbetor.finder.objects.SearchAutoCompleteHolder;
import com.solbetor.finder.objects.SlideScheduleDependency;
import com.solbetor.finder.objects.models.events.MessageCountChangedEvent;
import com.solbetor.finder.objects.models.events.SlidesDirtyDataEvent;
import com.solbetor.finder.queries.BaseQuery;
import com.solbetor.finder.queries.ProcessScannedBarcodeQuery;
import com.solbetor.finder.screens.home.MainScreen;
import com.solbetor.finder.ui.ScreenLayout;
import com.solbetor.finder.ui.ScreenTitle;
import com.solbetor.finder.ui.SearchBar;
import com.solbetor.finder.ui.dialogs.CustomDialog;
import com.solbetor.finder.ui.dialogs.SafeDialog;
import com.solbetor.finder.ui.dialogs.SafeDialogListener;
import com.solbetor.finder.utils.ActionBarIcon;
import com.solbetor.finder.utils.ActivityTracker;
import com.solbetor.finder.utils.ConnectionUtils;
import com.solbetor.finder.utils.DeviceUtils;
import com.solbetor.finder.utils.ImageUtils;
import com.solbetor.finder.utils.LanguageUtils;
import com.solbetor.finder.utils.LocationUtilities;
import com.solbetor.finder.utils.LogUtils;
import com.solbetor.finder.utils.PArray;
import com.solbetor.finder.utils.UIUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.maps.GeoPoint;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jim.h.common.android.lib.zxing.CaptureActivity;
import jim.h.common.android.lib.zxing.ScannerResponseActivity;
import jim.h.common.android.lib.zxing.integrator.IntentIntegrator;
import jim.h.common.android.lib.zxing.integrator.IntentResult;

/**
 * Subclasses supply four hooks. setVariables(extras) runs during onCreate before any layout
 * exists. setTitle and createScreenSpecific run inside createScreen, after the layouts and drawer
 * are built. getScreenName feeds analytics and the init check.
 */
public abstract class StandardActivity extends Activity implements SearchAutoCompleteHolder, View.OnFocusChangeListener, IDView, StandardInterface,
		WebActivity, Callback, QueryCallback, ScannerResponseActivity, View.OnClickListener, GooglePlayServicesClient.ConnectionCallbacks,
	    GooglePlayServicesClient.OnConnectionFailedListener, LocationHolder, StartupController.StartupControllerListener, LocationListener
  {
  /**
   * 
   * abstract Activity to match IDView.
   * 
   */
	
	public static final boolean IS_NOT_FIRST_INIT = false;
	/**
	 * Sentinels compared with ActionBarIcon.get(getMenuId()). DEFAULT_MENU inflates
	 * R.menu.default_menu, and NO_MENU inflates nothing and makes onSearchRequested report the
	 * search as not handled.
	 */
	public static final int DEFAULT_MENU = -1;
	public static final int NO_MENU = -2;

	/**
	 * Retry ceiling checked in reinitResult with a strict greater-than. A failed query starting at
	 * count 0 is restarted on returns 1 to 4 (the count goes 0→1 … 3→4), and the fifth return,
	 * seeing 4 > 3, calls reloadError instead.
	 */
	public static final int REINIT_MAX_NUMBER = 3;

  
  /**
   * Bitmaps created through the decode/create methods with save set to true. cleanImages recycles
   * all of them in onDestroy, and recycleImage removes a single one.
   */
  private PArray bitmaps;
  
  protected GBApplication application;
  /**
   * Same object as this. It is used inside anonymous Runnables and dialog listeners, where this
   * would refer to the inner object.
   */
  protected StandardActivity thisActivity;
  /**
   * Created in setVariables, which runs from onCreate, so posted Runnables such as loadDialog and
   * the QR message dialog run on the main thread.
   */
  protected Handler handler;
  protected GBPreferenceManager prefs;
  protected Resources res;
  protected StyledRelativeLayout backLayout;
  protected ScreenLayout topLayout;
  protected StyledScrollView scrolly;
  protected LinearLayout preScrollyLayout;
  /**
   * Loader parked by runReinit(StandardJSONLoader). When the init screen returns, reinitResult
   * reloads it in preference to failedQuery.
   */
  protected ReinitReloader reinitReload;
  protected DrawerController drawerController;
  protected int brand;
  protected Bundle extras;
  protected Analytics analytics;
  protected Menu actionBarMenu;
  protected AppSectionController appSectionController;
  /**
   * Set once the user confirms the finish prompt, so the second call to finish skips promptOnBack
   * and really finishes.
   */
  protected boolean forceFinish = false;

  /**
   * Number of times failedQuery has been restarted after reinit. resetFailedQuery sets it back to
   * zero on any query success or error.
   */
  private int failedQueryRetryTimes;
  /**
   * Stays null except after forceAReinit. While set, getIntent prefers the "Intent" parcelable
   * stored in it, and reinitResult hands it back to onCreate.
   */
  private Bundle savedInstanceState;
  private ActivityTracker activityTracker;
  /**
   * True from startQRScannerQuery until qrCallbackLoaded, which runs on both success and error of
   * the barcode query.
   */
  protected boolean qrLoaderRunning;
  private BaseQuery<? extends BasePayload, ? extends BaseRequest> failedQuery;
  private SearchBar mainSearchBar;
  private SafeDialog progressDialog;
  protected DisplayMetrics metrics;
  /**
   * A plain flag, not a view state. onClick and onOptionsItemSelected ignore input while it is
   * true.
   */
  private boolean blockButtons = false;
  public boolean isInForeground = true;
  /**
   * Set by forceAReinit. It keeps onCreate from requesting the action bar feature, and once init
   * has succeeded it makes doesAppNeedReinit relaunch this screen instead of building it in place.
   */
  private boolean forcedReinit = false;
  protected boolean isInit = false;

  /**
   * Request code passed to startResolutionForResult when a Play Services connection failure has a
   * resolution.
   */
  private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

  /**
   * Called first in createScreen; setActionBarTitleColor then recolours whatever title it set.
   */
  abstract protected void setTitle();

  /**
   * Called at the end of the private setVariables(). This happens before the reinit check, so it
   * runs even when no UI is built, and extras is null when the intent carried none.
   */
  abstract protected void setVariables(Bundle extras);
  
  /**
   * Sent to analytics on create and resume. The value "Init" exempts a screen from
   * checkInitResponse.
   */
  abstract protected String getScreenName();
  
  /**
   * Called from createScreen after the scroll view has been emptied, both on creation and for each
   * onNewIntent.
   */
  abstract protected void createScreenSpecific(Bundle extras);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    
	super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    
    if (intent != null) {
        extras = intent.getExtras();
    }
    
    // Runs before the reinit check so that handler, prefs, analytics and drawerController exist
    // for onPostCreate and onResume, which run whether or not the UI was built.
    setVariables();   

    // When init data is missing, everything below is skipped and the activity waits for the init
    // screen's result in onActivityResult.
    if (!doesAppNeedReinit(savedInstanceState)) {
    	onPreCreate();
		setAppTheme();
	    getWindow().setBackgroundDrawable(null);   

	    // requestFeature must happen before setContentView, which createMainLayouts calls.
	    // setActionBarStyle also dereferences getActionBar() without a null check.
	    if (getActionBar() == null && !forcedReinit) {
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        }
	    
	    UIUtils.getDensity(this);
	    setActionBarStyle();
	    createMainLayouts();
	    // The drawer content needs the drawer layout that createMainLayouts just created, so these
	    // two calls keep this order.
	    createDrawer();
	    
	    if (intent != null) {
	      // The layouts built above used the default brand from setVariables; only createScreen
	      // and later code see a brand taken from the extras.
	      readBrand(extras);
	      createScreen(extras);
	    } else {
	      finish();
	    }
	    
	    sendScreenViewToAnalytics();
    }
  }

/**
 * Rebuilds only the screen content with the new extras. The brand is not re-read and setIntent is
 * not called, so getIntent still returns the original intent.
 */
@Override
protected void onNewIntent(Intent intent) {
	super.onNewIntent(intent);
	if(intent != null) {
      final Bundle extras = intent.getExtras();
      createScreen(extras);
    } else {
      finish();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Stored under "Intent" for getIntent to read back, though only after forceAReinit has kept
    // the bundle.
    outState.putParcelable("Intent", getIntent());
  }
  
  /**
   * Hook for child activities, run in onCreate before the theme and layouts are set up.
   */
  protected void onPreCreate() { }
  
  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
      super.onPostCreate(savedInstanceState);
      // Runs even when onCreate skipped the layouts, because drawerController was already created
      // in setVariables.
      drawerController.syncState();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Order: tracking first, then EventBus, then the quit check. A NoClassDefFoundError thrown by
    // registration is ignored, and the activity is then not registered.
    activityTracker.onActivityStarted(this);

    try {
    	EventBus.getDefault().register(this);      
    } catch (NoClassDefFoundError e) {
    }
    // quitingApp is the app-wide shutdown signal set by reloadError and the language restart, so
    // each activity finishes as it comes back to the front.
    if (getGBApplication().getGlobalVars().quitingApp) {
      finish();
    } else {
      // May open the init screen when the init response was lost while this screen was in the
      // background.
      checkInitResponse();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Same quit check as onStart; any showing progress dialog is dismissed before finishing.
    activityTracker.onActivityResumed(isInit, this);
    
    if (getGBApplication().getGlobalVars().quitingApp) {
      dismissProgressDialog();
      finish();
    } else {
      drawerController.updateBadges();
      // Clears any block left by a handled click, since onClick leaves buttons disabled after a
      // click that was handled.
      enableButtons();      
      analytics.setScreenName(getScreenName());
      isInForeground = true;
      setLocationUpdates();
      setActionBarTitleColor();

      // The preference is cleared before opening, so the message list opens once rather than on
      // every resume.
      if (shouldStartMessagesListScreen()) {
        prefs.setStartMessages(false);
        openMessageListScreen();
      }
      
      checkForLanguageChange();
      // Runs last, after the shared resume work, so subclasses see location updates and badges
      // already refreshed.
      screenSpecificResume();
    }
    
  }
  
  /**
   * To be implemented by child classes that need their own specific onResume() logic
   */
  protected void screenSpecificResume() {}
  
  /**
  * When the resolved language differs from the last checked one, resets the stored strings version
  * and asks the user whether to restart the app.
  */
  protected void checkForLanguageChange() {
	// The "Strings" version is reset before asking, so it stays reset whichever button is chosen.
	// Yes sets quitingApp, which makes every other activity finish in onStart or onResume. Both
	// store the language so the prompt is not repeated.
	if (!this.prefs.getLastCheckedLanguage().equals(LanguageUtils.getResolvedLanguage())) {
      GBApplication.getInstance().getDbWrapper().updateVersion("Strings", 0);
      SafeDialog dialog = new CustomDialog.Builder(this).setMessage("Unstyled").noTitleBar().setPositiveButton(
          GBApplication.getInstance().getAppSettings().getYesString(), new SafeDialogListener() {
            @Override
            public void afterDismiss() {
              prefs.setLastCheckedLanguage(LanguageUtils.getResolvedLanguage());
              application.getGlobalVars().restartingApp = true;
              application.getGlobalVars().quitingApp = true;
              finish();
            }
  
          }).setNegativeButton(GBApplication.getInstance().getAppSettings().getNoString(),
          new SafeDialogListener() {
            @Override
            public void afterDismiss() {
              prefs.setLastCheckedLanguage(LanguageUtils.getResolvedLanguage());
            }
          }).setID(application.getAppSettings().getDefaultBrand(), "LanguageRestartDialog").create();
      dialog.show();
    }
  }
  
  @Override
  protected void onPause() {
    activityTracker.onActivityPaused(this);
    isInForeground = false;
    // setLocationUpdates in onResume asks for them again.
    LocationClient locationClient = getGBApplication().getLocationClient();
    if (locationClient != null && locationClient.isConnected()) {
      // Removed here so that a paused activity no longer receives updates.
      locationClient.removeLocationUpdates(this);
    }
    super.onPause();
  }
  
  @Override
  protected void onStop() {
    super.onStop();
    activityTracker.onActivityStopped(this);
    // Pairs with the registration in onStart, so MessageCountChangedEvent reaches only started
    // activities.
    EventBus.getDefault().unregister(this);
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Recycles every tracked bitmap and dismisses a showing dialog before the window goes away.
    cleanImages();
    dismissProgressDialog();
  }

  ////////////////////////////////////////////////////////////////////////////
  //Activity Setup ///////////////////////////////////////////////////////////
  ////////////////////////////////////////////////////////////////////////////

  private void setVariables() {

	setGBApplication(GBApplication.getInstance());
	activityTracker = ActivityTracker.getInstance();
		
	analytics = getGBApplication().getAnalytics();
	    
	prefs = new GBPreferenceManager(this);
    
    bitmaps = new PArray();

    thisActivity = this;
    handler = new Handler();
    res = getResources();
    metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    forceFinish = false;
    brand = getGBApplication().getAppSettings().getDefaultBrand();

    
    appSectionController = new AppSectionController(this);
    drawerController = new DrawerController(this);
    
    // Creates one LocationClient, stored in the application, only when the GPS preference is on
    // and no client exists yet. This activity is its callbacks object, so onConnected here starts
    // the updates.
    if (prefs.getGpsRegistry() && getGBApplication().getLocationClient() == null) {
    	getGBApplication().setLocationClient(new LocationClient(this, this, this));
    	getGBApplication().getLocationClient().connect();
    }

    // The subclass hook runs last, so it can rely on every shared field above.
    setVariables(extras);
  }

  private void setAppTheme() {
    // Any exception while reading the settings falls back to the black-icons theme. setTheme must
    // precede setContentView.
    try {
      if (getGBApplication().getAppSettings().getHasBlackActionBarIcons()) {
        setTheme(R.style.ThemeBlackIcons);
      } else {
        setTheme(R.style.Theme);
      }
    } catch (Exception e) {
      setTheme(R.style.ThemeBlackIcons);
    }
  }
  
  private void setActionBarStyle() {
	  getActionBar().setIcon(R.drawable.logo_action_bar);
	  // The action bar is styled but hidden.
	  getActionBar().hide();

	  setActionBarTitleColor();
	    
	  int backButtonColor = getGBApplication().getAppSettings().getActionBarBackButtonIconColor();
		
	  // A back-button colour of 0 means none is configured. For example, with 0 and black icons
	  // configured the up arrow is tinted Color.BLACK, and otherwise Color.WHITE.
	  if (backButtonColor != 0) {
		setActionBarBackButtonColor(backButtonColor);
	  } else if (getGBApplication().getAppSettings().getHasBlackActionBarIcons()){
		setActionBarBackButtonColor(Color.BLACK);
	  } else {
		setActionBarBackButtonColor(Color.WHITE);
	  }
  }
  
  protected void setActionBarTitleColor() {
	  ActionBar actionBar = getActionBar();
	  // Without an action bar or a title there is nothing to colour. The early return also makes
	  // the onResume and createScreen calls harmless.
	  if(actionBar == null || actionBar.getTitle() == null) {
		 return; 
	  }
	  
	  setActionBarColorForTheme(actionBar);
	  // Applied after the theme colour, so a per-screen title colour from the settings overrides
	  // black or white.
	  setActionBarColorForSpecificStyle(actionBar);
	  logActionBarTitleKey();
  }
  
  private void setActionBarBackButtonColor(int color) {
	  ImageView homeAsUpImageView = getActionBarHomeAsUpImageView();
	  Drawable homeAsUpIconDrawable = homeAsUpImageView.getDrawable();
	  // SRC_ATOP recolours the drawable's opaque pixels with the given colour and keeps its alpha.
	  homeAsUpIconDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	  homeAsUpImageView.setImageDrawable(homeAsUpIconDrawable);
  }

  private ImageView getActionBarHomeAsUpImageView() {
	  // Takes the first child of the home view's parent as the up-indicator image; the cast throws
	  // if that child is not an ImageView.
	  ViewGroup actionBarView = (ViewGroup) findViewById(android.R.id.home).getParent();
	  return (ImageView) actionBarView.getChildAt(0);
  }
  
  private void setActionBarColorForTheme(ActionBar actionBar) {
	  if (getGBApplication().getAppSettings().getHasBlackActionBarIcons()) {
	    setActionBarTextColor(actionBar, Color.BLACK);
	  } else {
	    setActionBarTextColor(actionBar, Color.WHITE);
	  }
  }
  
  private void setActionBarColorForSpecificStyle(ActionBar actionBar) {
	  // Looked up by this screen's ID; null means no per-screen colour, and the theme colour
	  // stays.
	  StateColor stylesTitleColor = getGBApplication().getAppSettings().getTitleColor(this.getID());
	  if (stylesTitleColor != null) {
      setActionBarTextColor(actionBar, stylesTitleColor.getNormal());
	  }
  }
  
  private void setActionBarTextColor(ActionBar actionBar, int color) {
	// On devices that DeviceUtils reports as needing a plain String title, no span is applied and
	// the title keeps its default colour.
	if (actionBar != null && !DeviceUtils.doesDeviceRequireStringForActionBarTitle()) {
	  Spannable textSpannable = new SpannableString(actionBar.getTitle());
	  // The span covers the whole title, from 0 to its length.
	  textSpannable.setSpan(new ForegroundColorSpan(color), 0, textSpannable.length(),
          Spannable.SPAN_INCLUSIVE_INCLUSIVE);
	  actionBar.setTitle(textSpannable);
	}
  }
  
  private void logActionBarTitleKey() {
	if (UIUtils.isDebuggable()) {
      LogUtils.v("PPC_ID", "ActionBarTitle." + this.getID());
    }
  }

  private void createMainLayouts() {
    drawerController.createDrawerLayout();
    
    
    // The content frame comes from the drawer layout, so createDrawerLayout must run first.
    backLayout = (StyledRelativeLayout) drawerController.getDrawerLayout().findViewById(R.id.content_frame);
    backLayout.setLayoutParams(new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.FILL_PARENT, DrawerLayout.LayoutParams.FILL_PARENT));
    backLayout.setID("");
    
    // Built with the current brand and whether a home button is shown, and it receives the action
    // bar.
    topLayout = new ScreenLayout(this.getID(), this, brand, hasHomeButton(), this.getActionBar());
    topLayout.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    topLayout.setOrientation(LinearLayout.VERTICAL);
    backLayout.addView(topLayout);
    ViewStyler.styleView(topLayout);
    // Added before the scroll view, so this strip sits above it in the vertical layout.
    preScrollyLayout = UIUtils.addLinearToLayout(false, ".ExtraTop", brand, topLayout, this);

    scrolly = new StyledScrollView("scrolly", this);    
    scrolly.setFillViewport(true);
    scrolly.setFocusable(true);
    // Focusable only until the first focus, when onFocusChange clears it.
    scrolly.setOnFocusChangeListener(this);
    // Weight 1 gives the scroll view all the height the top strip leaves.
    topLayout.addView(scrolly, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1));
    // The drawer layout becomes the window content only after all children are attached.
    setContentView(drawerController.getDrawerLayout());
  }
  
  private void createDrawer() {	
	drawerController.setStandardActivity(thisActivity);
	drawerController.setDrawer();
	drawerController.createDrawerLayoutContent();
	drawerController.createDrawerContent();
  }
  
  private void sendScreenViewToAnalytics() {
	  getGBApplication().getAnalytics().sendScreenView(getScreenName());
  }
  
  ////////////////////////////////////////////////////////////////////////////
  ///////////////////////////////Activity Stuff///////////////////////////////
  ////////////////////////////////////////////////////////////////////////////

  private void readBrand ( Bundle extras ) {
	  if ( extras != null ) {
		// Bundle.getInt returns 0 for a missing key, so the default brand stays unless a positive
		// brand is passed.
		int newBrand = extras.getInt("brand");
		if (newBrand > 0) {
	      brand = newBrand;
		}
	  }
  }
  
  @Override
  public Intent getIntent() {
	// Prefers the intent kept in the bundle stored by forceAReinit; otherwise it is the platform's
	// current intent.
	return savedInstanceState != null && savedInstanceState.getParcelable("Intent") != null ? (Intent) savedInstanceState.getParcelable("Intent") : super.getIntent();  
  }

  protected void createScreen(Bundle extras) {
    setTitle();
    setActionBarTitleColor();
    // Emptying the scroll view keeps a rebuild from onNewIntent from stacking on old content.
    // scrolly is null if the layouts were never built.
    if(scrolly != null) {
      scrolly.removeAllViews();
    }
    this.extras = extras;
    createScreenSpecific(extras);
  }

  protected void setTitleBarButtons(ScreenTitle screenTitle, String title) {
    screenTitle.setText(title);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
	  // When drawerController.backButtonPressed returns true, the key is consumed; any other key,
	  // or a false return, goes to the default handling.
	  if(keyCode == KeyEvent.KEYCODE_BACK && drawerController.backButtonPressed() ) {
		  return true; 
	  } else {
		  return super.onKeyDown(keyCode, event);
	  }
  }
  
  @Override
  public void searchStarted() { }
  
  protected boolean onSFClick(View stateful) {    
	// Clears the pressed state, then returns whether the section controller handled the view;
	// onClick re-enables buttons only on false.
	stateful.setPressed(false);
    return appSectionController.clickedView(stateful);
  }

  public boolean onDrawerSFClick(View stateful) {
    // Logs under the "Sidebar" category; onClick uses "Interaction" for the same kind of handling.
    processAnalytics(stateful, "Sidebar");
    return onSFClick(stateful);
  }
  
  public void processAnalytics(View view, String category) {
    analytics.processOnView(view, category);
  }
  
  protected boolean promptOnBack() {
    return false;
  }

  @Override
  public void finish() {
    // The prompt is shown only when the app isn't quitting, the user hasn't already confirmed, and
    // the subclass asks for it through promptOnBack.
    if (!getGBApplication().getGlobalVars().quitingApp && !this.forceFinish && this.promptOnBack()) {
      SafeDialog prompt = SafeDialogFactory.createPromptFinishDialog(this, new SafeDialogListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Setting forceFinish before calling finish again sends the second call to the else
          // branch, which really finishes.
          forceFinish = true;
          disableButtons();
          finish();
        }
      });
      
      prompt.show();
    } else {
      // Buttons are blocked so no click is handled while the activity is closing.
      disableButtons();
      super.finish();      
    }
  }
  
////////////////////////////////////////////////////////////////////////////
////////////////////////////Actionbar Stuff/////////////////////////////////
////////////////////////////////////////////////////////////////////////////
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Rebuilds the menu from scratch on each preparation, as onCreateOptionsMenu does, and also
    // translates the titles.
    menu.clear();
    int menuID = ActionBarIcon.get(getMenuId());    
    MenuInflater inflater = getMenuInflater();
    if (menuID != NO_MENU) {

      if (menuID == DEFAULT_MENU) {
        inflater.inflate(R.menu.default_menu, menu);
      } else {
        inflater.inflate(menuID, menu);
      }
      // The home item is always hidden, even though onOptionsItemSelected handles it.
      MenuItem item = menu.findItem(R.id.menu_home);
      if (item != null) {
        item.setVisible(false);
      }
      item = menu.findItem(R.id.menu_map);
      item = menu.findItem(R.id.menu_settings);
      
      // On devices with a hardware menu key, the settings item gets menu_icon_settings.
      if (item != null && ViewConfiguration.get(this).hasPermanentMenuKey()) {
        item.setIcon(R.drawable.menu_icon_settings);
      }
    }
    translateMenu(menu);
    return super.onPrepareOptionsMenu(menu);
  }
  
  private void translateMenu(Menu menu) {

    for (int i = 0; i < menu.size(); i++) {
      MenuItem item = menu.getItem(i);
      // Each title is used as a key for the current brand. For example, a title "Settings" becomes
      // the brand's string for that key, or stays "Settings" when the lookup returns null.
      String translatedValue = GBApplication.getInstance().getAppSettings().getGenericString(item.getTitle().toString(), brand);
      UIUtils.logID(item.getTitle().toString());
      if (translatedValue != null) {
        item.setTitle(translatedValue);
      }
    }
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The drawer gets the first chance at each item. True is returned even when buttons are
    // blocked or no case matches.
    if (isButtonsEnabled() && !drawerController.onOptionsItemSelected(item)) {
      Intents intent = new Intents(this);
      int id = item.getItemId();
      switch (id) {
      case android.R.id.home:
        try {
          // An IllegalStateException thrown by onBackPressed is ignored.
          onBackPressed();
        } catch (IllegalStateException e) {
        }
        break;
      case R.id.menu_status:
        startStatus();
        break;
      case R.id.menu_done:
        // Done and Skip both go through finish, so a screen whose promptOnBack returns true still
        // asks first.
        finish();
        break;
      case R.id.menu_home:
        intent.startMain();
        break;
      case R.id.menu_settings:
        intent.startSettings(false);
        break;
      case R.id.menu_map:
        startMap();
        break;
      case R.id.menu_skip:
	      finish();
	      break;
      case R.id.menu_ncr:
        showNcrMenu();
        break;
      }
    }
    return true;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Keeps the menu so subclasses can reach it through getActionBarMenu.
    setActionBarMenu(menu);
    menu.clear();
    int menuID = ActionBarIcon.get(getMenuId());    
    MenuInflater inflater = getMenuInflater();

    if (menuID != NO_MENU) {

      if (menuID == DEFAULT_MENU) {
        inflater.inflate(R.menu.default_menu, menu);
      } else {
        inflater.inflate(menuID, menu);
      }
      MenuItem item = menu.findItem(R.id.menu_home);
      if (item != null) {
        item.setVisible(false);
      }
      item = menu.findItem(R.id.menu_settings);
      
      if (item != null && ViewConfiguration.get(this).hasPermanentMenuKey()) {
        item.setIcon(R.drawable.menu_icon_settings);
      }
    }


    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onTrackballEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_MOVE) {
      if (isTrackScroll()) {
        // Converts raw Y multiplied by 35 from dp to pixels. For example, a raw Y of 0.5 gives
        // 17.5 dp, which at density 2.0 becomes a scroll of 35 px.
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, event
            .getRawY() * 35, getResources().getDisplayMetrics());
        scrolly.scrollBy(0, pixels);
      }
    }
    return super.onTrackballEvent(event);
  }
  
  @Override
  public boolean onSearchRequested() {
    boolean handled = true;
    // A screen with NO_MENU reports the search key as unhandled; every other screen opens the
    // search screen.
    if (ActionBarIcon.get(getMenuId()) == NO_MENU) {
      handled = false;
    } else {
      startSearch();
    }
    return handled;
  }
  
  /**
   * Once the scroll view gets focus it stops being focusable.
   */
  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    if (v == scrolly) {
      scrolly.setFocusable(false);
    }
  }

  ////////////////////////////////////////////////////////////////////////////
  /////////////////Activity Results///////////////////////////////////////////
  ////////////////////////////////////////////////////////////////////////////
  
  @Override
  protected void onActivityResult (int requestCode, int resultCode, Intent data) {
	 super.onActivityResult(requestCode, resultCode, data);

	 switch (requestCode) {
	  // The return from the init screen resumes the parked reinit work.
	  case Intents.REINIT_REQUEST_CODE:
		 reinitResult();
		 break;
	  case IntentIntegrator.REQUEST_CODE:
		if (resultCode == RESULT_OK) {
		  // Only a RESULT_OK scan is parsed. The loading dialog is shown before the barcode query
		  // starts and is dismissed in querySuccess or queryError.
		  IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
          if (scanResult != null) {
            loadDialog("Loading...");
            String contents = scanResult.getContents();
            String formatName = scanResult.getFormatName();
            startQRScannerQuery(contents, formatName);
          }
        }
		break;
	}
  }

  private void reinitResult() {
	if (forcedReinit) {
	  // Reruns onCreate with the stored bundle; with init now valid, doesAppNeedReinit finishes
	  // this instance and relaunches its intent.
	  onCreate(savedInstanceState);
	} else if (reinitReload != null || failedQuery != null) {
	  // The loader is cleared once reloaded, so a later return from the init screen retries what
	  // failed then; a loader that fails again sets itself anew through runReinit.
	  if (reinitReload != null) {
        if (reinitReload.getReinitNumber() > REINIT_MAX_NUMBER ) {
          reloadError();
        } else {
          // Retrying runs through a local copy because the field is cleared first.
          ReinitReloader reload = reinitReload;
          reinitReload = null;
          reload.reinitReload();
          drawerController.reset();
        }
      } else {
        // Same strict check as above: the counter rises before each restart, so a query gets at
        // most four retries before reloadError.
        if (failedQueryRetryTimes > REINIT_MAX_NUMBER ) {
          reloadError();
        } else {
          failedQueryRetryTimes ++;
          failedQuery.start();
        }
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // Clicks are blocked while the drawer adapts to the new configuration, then unblocked, even if
    // they were blocked before.
    disableButtons();
    super.onConfigurationChanged(newConfig);
    drawerController.onConfigurationChanged(newConfig);
    enableButtons();
  }

  ////////////////////////////////////////////////////////////////////////////
  //////////////////////////////Callbacks/////////////////////////////////////
  ////////////////////////////////////////////////////////////////////////////
    
  /**
   * This method should be overridden in child classes to handle callbacks.
   */
  @Override
  public void callback(int fromId, Object ... params) {
      //No implementation needed
  }
  
  @Override
  public void querySuccess(int callbackCode, BaseResponse<? extends BasePayload> response ) {
	  
	// Any success clears the parked query and its retry count, so a later failure starts counting
	// from zero again.
	resetFailedQuery();
    enableButtons();
    dismissQueryProgressDialog(callbackCode);
    // Only the barcode query's callback code triggers the QR handling, which marks the Games
    // slides dirty only on success.
    if(callbackCode == ProcessScannedBarcodeQuery.CALLBACK_CODE) {
      qrCallbackLoaded(response);
      notifyEventBusOfDirtySlides(SlideScheduleDependency.Type.Games);
    }
  }
  
  @Override
  public void queryError(int callbackCode, BaseResponse<? extends BasePayload> response) {
    // Error follows the same path as success but posts no dirty-slides event.
    resetFailedQuery();
    enableButtons();
    dismissQueryProgressDialog(callbackCode);
    if(callbackCode == ProcessScannedBarcodeQuery.CALLBACK_CODE) {
      qrCallbackLoaded(response);
    }
  }
  
  @Override
  public void queryInvalidRequestSigningHash(int callbackCode, BaseResponse<? extends BasePayload> response, BaseQuery<? extends BasePayload, ? extends BaseRequest> query) {
	// A bad signing hash sends the query through runReinit, so it is restarted after init, unless
	// the app is already quitting.
	if (getGBApplication().getGlobalVars().quitingApp) {
	  finish();
	} else {
      runReinit(query);
	}
  }

  /**
   * Hook keyed by callback code; the base version ignores the code and dismisses the single
   * progress dialog.
   */
  protected void dismissQueryProgressDialog(int callbackCode) {
    dismissProgressDialog();
  }
  
  private void resetFailedQuery() {
    this.failedQueryRetryTimes = 0;
    this.failedQuery = null; 
  }
  
  ////////////////////////////////////////////////////////////////////////////
  ///////////////////////////Init Stuff///////////////////////////////////////
  ////////////////////////////////////////////////////////////////////////////
  
  private void checkInitResponse() {
	// Starts init only for non-init screens whose init response or payload is missing, while
	// MainScreen is running and past its first creation.
	if(!getScreenName().equals("Init") && !hasValidInitResponse() && !MainScreen.firstCreate && MainScreen.isRunning) {
	  startInit();
	}
  }

  private boolean hasValidInitResponse() {
	return application.getGlobalVars().initResponse != null && application.getGlobalVars().initResponse.getPayload() != null;
  }
  
  ////////////////////////////////////////////////////////////////////////////
  ///////////////////////////Event Bus Stuff//////////////////////////////////
  ////////////////////////////////////////////////////////////////////////////
  
  protected void notifyEventBusOfDirtySlides(SlideScheduleDependency.Type type) {
	// A call with one type resolves to this overload, because Java prefers a fixed-arity method
	// over the varargs one.
	EventBus.getDefault().post(new SlidesDirtyDataEvent(type));
  }
  
  protected void notifyEventBusOfDirtySlides(SlideScheduleDependency.Type ... types) {
	// A null or empty argument list posts no event at all.
	if (types != null && types.length > 0) {
	  ArrayList<SlideScheduleDependency.Type> dirtySlideList = new ArrayList<SlideScheduleDependency.Type>();
      for (int i=0; i < types.length; i++) {
        dirtySlideList.add (types[i]);
      }
      EventBus.getDefault().post(new SlidesDirtyDataEvent(dirtySlideList));
	}
  }
  
  ////////////////////////////////////////////////////////////////////////////
  ///////////////////////////////QR Code Stuff////////////////////////////////
  ////////////////////////////////////////////////////////////////////////////

  /**
   * Set when we're establishing the QR Loader thread
   */
  protected void qrLoaderStarted() {
    qrLoaderRunning = true;
  }
  
  /**
   * Cleared when the QR loader has returned.
   */
  protected void qrCallbackLoaded() {
	qrLoaderRunning = false;
  }
  
  /**
   * Returns true when onCreate must skip building the UI: either init is started now, or, after a
   * forced reinit, this instance finishes and relaunches its intent.
   */
  protected boolean doesAppNeedReinit (Bundle savedInstanceState){
	boolean needsReinit = false; 
	if (isInitPayloadInvalid()) {
	  forceAReinit(savedInstanceState);
	  needsReinit = true;
	} else if (forcedReinit) {
	  finish();
	  startActivity(this.getIntent()); 
      needsReinit = true;
	}
	return needsReinit;
  }
  
  protected boolean isInitPayloadInvalid() {
    // True only when there is no init response and init did not fail, so a failed init never
    // triggers a reinit from here.
    return getGBApplication().getGlobalVars().initResponse == null && !getGBApplication().getGlobalVars().failedInit;
  }

  private void forceAReinit(Bundle savedInstanceState) {
	forcedReinit = true;
	// Kept for getIntent and for the onCreate rerun in reinitResult.
	this.savedInstanceState = savedInstanceState;
	startInit();
  }
     
  protected void qrCallbackLoaded(final BaseResponse<? extends BasePayload> response) {
  	qrCallbackLoaded();
  	// A null, missing or empty message shows nothing. The dialog is posted so it runs on the
  	// handler's thread.
  	if(response != null && response.getMessage() != null && response.getMessage().length() > 0) {
  	  handler.post(new Runnable() {
              @Override
              public void run() {
                SafeDialogFactory.createOkDialog(thisActivity, response.getMessage()).show();
              }
          });
  	}
  }

  public void loadDialog() {
    // A null message is passed to the dialog factory.
    loadDialog(null);
  }
  
  /**
   * Posted to the handler, so it can be called off the main thread. When the activity is
   * finishing, the dialog is created but not shown. A dialog still showing is dismissed first, so
   * the field always holds the only one.
   */
  public void loadDialog(final String message) {
    this.handler.post(new Runnable() {
        @Override
        public void run() {
          dismissProgressDialog();
          progressDialog = CustomProgressDialogFactory.createCustomProgressDialog(thisActivity, message, brand);
          if(!isFinishing()) {
            progressDialog.show();
          }
        }
    });
  }
  
  protected void showNcrMenu() {
    //Override
  }
 
  public boolean checkConnection() {
      boolean isOnline = false;
      try {
          // Any exception during the check is logged and reported as offline.
          isOnline = ConnectionUtils.isConnectedToAny(this);
      } catch (Exception e) {
          LogUtils.e("TAG", "Couldn't check connection");
      }
      return isOnline;
  }

  protected boolean isInitSuccesful() {
    return prefs.getInitSucceeded();
  }
  
  protected void visitURL(String URL) throws MalformedURLException, IOException {
    // Throws MalformedURLException for a bad string and IOException when the stream can't be
    // opened.
    URL testConnectivity = new URL(URL);
    // Open a connection to that URL. If the device can't get out, this should throw.
    testConnectivity.openConnection().getInputStream();
  }

  protected String getCurrentBrandName() {
    // Uses the brand stored in preferences through getBrandId, not the brand field read from the
    // extras.
    return getGBApplication().getGlobalVars().getBrandname(
        getBrandId());
  }

  public int getFuelPreference() {
    return prefs.getFuelPreference();
  }

  protected int getPriceTypePreference() {
    return prefs.getPriceTypePreference();
  }

  protected List<Integer> getAmenities() {
    return application.getGlobalVars().getAmenityFilters(this);
  }
  
  public Drawable getBackgroundImage() {
    // Null when the settings have no background image; otherwise it comes from the application's
    // image cache.
    if (!getGBApplication().getAppSettings().getHasBackgroundImage()) {
      return null;
    } else {
      return getGBApplication().getImageCache().getDrawableByResId(R.drawable.background_image);
    }
  }
  
  @Override
  public void onClick(View v) {
    // A click blocks buttons first. When onSFClick handles it, buttons stay blocked until
    // enableButtons runs, for example on resume or a query callback.
    if (isButtonsEnabled()) {
      disableButtons();
      processAnalytics(v, "Interaction");
      if (!onSFClick(v)) {
        enableButtons();
      }
    }
  }
  
  /**
   * EventBus delivers this by its onEvent name while the activity is registered, that is between
   * onStart and onStop.
   */
  public void onEvent(MessageCountChangedEvent messageCountEvent) {
    if(drawerController != null) {
      drawerController.updateBadges();
    }
  }
  
  protected void updateMessageCount(MessageCount messageCount) {
	// A null count is ignored, and the global count is left as it was.
	if (messageCount != null) {
      getGBApplication().getGlobalVars().updateMessageCount(messageCount);
    }
  }

  
  ////////////////////////////////////////////////////////////////////////////
  ////////////////////////////Commonly Overridden Methods/////////////////////
  ////////////////////////////////////////////////////////////////////////////

  protected int getMenuId() {
    return DEFAULT_MENU;
  }

  protected GeoPoint getCenterGeoPoint () {
    // Microdegree coordinates; startMap divides by one million, so, for example, 47500000 becomes
    // 47.5 degrees.
    return new GeoPoint (0, 0);
  }

  protected int getZoom() {
    // Zoom level passed to startMap unless a subclass overrides it.
    return 14;
  }

  public int getBrandId() {
    // Read from preferences on each call and separate from the brand field.
    return prefs.getCurrentBrand();
  }
  
  protected void cleanup() {
    System.gc();
  }

  protected boolean isTrackScroll() {
    return false;
  }

  public void cleanImages() {
    if (bitmaps != null) {
      // Each tracked bitmap is recycled, so it must not be drawn afterwards; the list is then
      // replaced with an empty one.
      for(int i = 0; i < bitmaps.getLength(); i++){
        ImageUtils.recycleBitmap((Bitmap) bitmaps.get(i));
      }
    }
    bitmaps = new PArray();
    System.gc();
  }
  
  protected boolean hasHomeButton() {
    return true;
  }
  
  /**
   * Override to change whether the back button works.
   * @return boolean 
   */
  public boolean hasBackButton() {
    return true;
  }
  
  public void disableButtons() {
    // Only sets the flag that onClick and onOptionsItemSelected check; views are not disabled.
    blockButtons = true;
  }
  
  public void enableButtons() {
    blockButtons = false;
  }
  
  public boolean isButtonsEnabled() {
    return !blockButtons;
  }
  
  protected boolean shouldStartMessagesListScreen() {
    return prefs.getStartMessages();
  }
  
  ////////////////////////////////////////////////////////////////////////////
  //////////////////////////Register Menu Stuff///////////////////////////////
  ////////////////////////////////////////////////////////////////////////////

  protected void enableDrawer() {
    drawerController.enable();
  }
  
  protected void disableDrawer() {
    drawerController.disable();
  }
  
  protected boolean isDrawerEnabled() {
    return drawerController.isEnabled();
  }
  
  
  ////////////////////////////////////////////////////////////////////////////
  ///////////////////////////Overridden bitmap methods////////////////////////
  ////////////////////////////////////////////////////////////////////////////
  
  @Override
  public Bitmap decodeStream(InputStream inputStream, boolean save) {
    // BitmapFactory returns null for undecodable data, and that result is returned and tracked as
    // it is.
    Bitmap b = BitmapFactory.decodeResourceStream(getResources(), null, inputStream , new Rect(), null); 
    if(save) {
      bitmaps.add(b);
    }
    return b;
  }

  @Override
  public Bitmap createBitmap(int width, int height, Bitmap.Config config, boolean save) {
    Bitmap b = Bitmap.createBitmap(width, height, config);
    if(save) {
      bitmaps.add(b);
    }
    return b;
  }
  
  @Override
  public Bitmap decodeResource(Resources res, int id, boolean save) {
    Bitmap b = BitmapFactory.decodeResource(res, id);
    if(save) {
      bitmaps.add(b);
    }
    return b;
  }
  
  @Override
  public Bitmap decodeByteArray(byte[] data, int offset, int length, boolean save) {
    DisplayMetrics metrics = new DisplayMetrics();
    thisActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    
    Bitmap b;
    try {
      // If decoding through resources throws a NullPointerException, the same bytes are decoded
      // again with plain decodeStream.
      b = BitmapFactory.decodeResourceStream(getResources(), null, new ByteArrayInputStream(data, offset, length), new Rect(), null);
    } catch(NullPointerException e) {
      b = BitmapFactory.decodeStream(new ByteArrayInputStream(data, offset, length));
    }
    if(save) {
      bitmaps.add(b);
    }
    return b;
  }
  
  @Override
  public Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix m, boolean filter, boolean save) {
    Bitmap b = Bitmap.createBitmap(source, x, y, width, height, m, filter);
    if(save) {
      bitmaps.add(b);
    }
    return b;
  }

  @Override
  public void recycleImage(Bitmap b) {
    // A bitmap that isn't tracked is still recycled; only tracked ones are removed from the list
    // first.
    int pos = bitmaps.getPos(b);
    if(pos >= 0) {
      bitmaps.removeFast(pos);
    }
    b.recycle();
  }
  
  @Override
  public void webActivityReturn(int resultCode, boolean success) {
	//No implementation currently
  }


  ////////////////////////////////////////////////////////////////////////////
  ////////////////////////QR Code Stuff///////////////////////////////////////
  ////////////////////////////////////////////////////////////////////////////
  
  public void reloadError() {
    enableButtons();
    // Sets the global quit flag, so finish skips any prompt and every other activity finishes on
    // its next start or resume.
    getGBApplication().getGlobalVars().quitingApp = true;
    ToastFactory.showMessage(this, "This app encountered a problem.", Toast.LENGTH_LONG);
    finish();
  }

  private void startQRScannerQuery(String contents, String formatName) {
    this.qrLoaderStarted();
    // This activity is both context and callback, so the result arrives in querySuccess or
    // queryError with the barcode callback code.
    ProcessScannedBarcodeQuery processScannedBarcodeQuery = new ProcessScannedBarcodeQuery(this, this, getProcessScannedBarcodeRequest(contents, formatName));
    processScannedBarcodeQuery.start();
  }
  
  private ProcessScannedBarcodeRequest getProcessScannedBarcodeRequest(String contents, String formatName) {
    ProcessScannedBarcodeRequest request = new ProcessScannedBarcodeRequest(this);
    request.setScannedBarcodeType(formatName);
    request.setScannedBarcodeCode(contents);
    
    // The games ID is fetched with "-1" as the fallback argument and parsed as an int; a
    // non-numeric ID throws NumberFormatException.
    int gbId = Integer.parseInt(GamesController.getId(this, "-1"));
    request.setGameUserId(gbId);

    return request;

  }

  ////////////////////////////////////////////////////////////////////////////
  ///////////////////////Intent Commands//////////////////////////////////////
  ////////////////////////////////////////////////////////////////////////////

  protected void startSearch() {
    Intents intent = new Intents(this);
    intent.startSearch();
  }
  
  private void startInit() {
    Intents intent = new Intents(thisActivity);
    // Always passes IS_NOT_FIRST_INIT and the reinit message from the settings.
    intent.startInit(IS_NOT_FIRST_INIT, true, getGBApplication().getAppSettings().getReinitMessage());
  }
  
  protected void startMap() {
    Intents intent = new Intents(thisActivity);
    GeoPoint center = getCenterGeoPoint();
    int zoom = getZoom();
    // Converts the microdegree centre to degrees for the map screen.
    intent.startMap(((double) center.getLatitudeE6()) / 1000000.0, ((double) center.getLongitudeE6()) / 1000000.0, zoom, getBrandId(), false);
  }
  
  private void startStatus() {
    Intents intent = new Intents(thisActivity);
    intent.startStatus(this);
  }

  protected void openMessageListScreen() {
    // Posted so the message list opens after the current onResume has returned.
    getHandler().post(new Runnable() {
      @Override
      public void run() {
        Intents intent =  new Intents(thisActivity);
        intent.startMessages();
      }
    });
  }
  
  public void startManualInput(CaptureActivity captureActivity) {
    SafeDialogFactory.createScannerManualInputDialog(this, captureActivity).show();
  }


  ////////////////////////////////////////////////////////////////////////////
  ////////////////////Reinit No Matter What///////////////////////////////////
  ////////////////////////////////////////////////////////////////////////////
  
  public void runReinit(StandardJSONLoader reinitReload) {
    // Parked until the init screen returns, when reinitResult reloads it.
    this.reinitReload = reinitReload;
    startInit();
  }

  public void runReinit(BaseQuery<? extends BasePayload, ? extends BaseRequest> failedQuery) {
    this.failedQuery = failedQuery;
    startInit();
  }
  
  ////////////////////////////////////////////////////////////////////////////
  ////////////////////Thread Stuff////////////////////////////////////////////
  ////////////////////////////////////////////////////////////////////////////
  
  protected void delayFinish(int time) {  
    // Only sleeps the calling thread for the given milliseconds; it does not call finish.
    sleep(time);
  }
  
  protected void sleep (int time) {
    try {
      // An interrupt ends the sleep early, and catching it clears the thread's interrupt status.
      Thread.sleep(time);
    } catch (InterruptedException e) {
    }
  }
  
  // Checks that an init response with a payload is available, fetching the application if it isn't set yet.
  public boolean isInitPayloadValid() {
    if(application == null) {
      application = GBApplication.getInstance();
    }
    return application.getGlobalVars() != null && application.getGlobalVars().initResponse != null && application.getGlobalVars().initResponse.getPayload() != null;
  }

  public DisplayMetrics getMetrics() {
    return metrics;
  }

  public SafeDialog getProgressDialog() {
    return progressDialog;
  }
  
  public void dismissProgressDialog() {
	// Only a showing dialog is dismissed, and exceptions from dismiss are ignored; the field keeps
	// the dialog.
	if (progressDialog != null && progressDialog.isShowing()) {
      try {
        progressDialog.dismiss();
      } catch(Exception e) {
        
      }
    } 
  }
  
  public void showInternetConnectionErrorDialog() {
    ToastFactory.showMessage(this, "internet_error", getGBApplication().getAppSettings().getDefaultBrand());      
  }

  public void setMaxBrightness() {
	// 1.0f is full brightness; it applies only to this activity's window.
	setBrightness(1.0f);
  }
  

  public void setBrightness(float brightness) {
	WindowManager.LayoutParams layout = getWindow().getAttributes();
	layout.screenBrightness = brightness;
	getWindow().setAttributes(layout);
  }

  public int getAppSectionId() {
	  return -1000;
  }
  
  public void currentSectionClicked(int id) {

  }

  ////////////////////////////////////////////////////////////////////////////
  //////////////////////////Getters and Setters//////////////////////////////////
  ////////////////////////////////////////////////////////////////////////////
  

public SearchBar getMainSearchBar() {
	return mainSearchBar;
}

public void setMainSearchBar(SearchBar mainSearchBar) {
	this.mainSearchBar = mainSearchBar;
}

public Handler getHandler() {
	// Created lazily for callers that run before setVariables.
	if (handler == null) {
      handler = new Handler();
    }
    return handler;
}

public void setHandler(Handler handler) {
	this.handler = handler;
}

public void setBrand (int brand) {
	this.brand = brand;
}

public int getBrand() {
	return brand;
}

public void closeDrawer() {
	drawerController.close();	
}

public void openDrawer() {
	drawerController.open();
}

public DrawerController getDrawerController() {
	return drawerController;
}

public Menu getActionBarMenu() {
	return actionBarMenu;
}

public void setActionBarMenu(Menu actionBarMenu) {
	this.actionBarMenu = actionBarMenu;
}

public AppSectionController getAppSectionController() {
	return appSectionController;
}

public void setAppSectionController(
		AppSectionController appSectionController) {
	this.appSectionController = appSectionController;
}

public boolean isInForeground() {
	return isInForeground;
}

public void setInForeground(boolean isInForeground) {
	this.isInForeground = isInForeground;
}

@Override
public Location getLocation() {
  // Reads the last known location from the shared client, together with the preferences.
  return LocationUtilities.getLastLocation(getGBApplication().getLocationClient(), this.prefs);
}

public Location getLocationWithTimeout(int maxTimeout) {
  Location location = null;
  // With the GPS preference off, null is returned at once.
  if (!this.prefs.getGpsRegistry()) {
    return location;
  }
  
  int timeToGetLocation = 0;
  location = getLocation();

  // Polls every 100 ms and blocks the caller. For example, with maxTimeout 250 it tries at 0, 100,
  // 200 and 300 ms, then returns, possibly null; an interrupt doesn't advance the timer.
  while (location == null && timeToGetLocation < maxTimeout) {
    try {
      Thread.sleep(100);
      timeToGetLocation += 100;
      location = getLocation();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  return location;
}

public Location getLocation(Location backupLocation) {
  // The backup location is used only when the current lookup returns null.
  Location returnLocation = getLocation();

  if (returnLocation == null) {
    returnLocation = backupLocation;
  } 

  return returnLocation;
}

@Override
public void onConnected(Bundle bundle) {
 // The client was created with this activity as its connection callbacks, so updates start once it
 // connects.
 setLocationUpdates();
}

public void setLocationUpdates() {
  if(getGBApplication() != null) {
    LocationClient locationClient = getGBApplication().getLocationClient();
    // Called from onResume and onConnected; a client that isn't connected is skipped, and an
    // IllegalStateException is ignored.
    if (locationClient != null && locationClient.isConnected()) {
      try {
        locationClient.requestLocationUpdates(getLocationRequest(), this);
      } catch (IllegalStateException ise) {
      }
    }
  }
}

public LocationRequest getLocationRequest() {
  LocationRequest mLocationRequest = new LocationRequest();
  // Updates are sent only after at least 100 metres of movement; the interval is in milliseconds.
  mLocationRequest.setSmallestDisplacement(100);
  mLocationRequest.setInterval(5);
  mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
  return mLocationRequest;
}

@Override
public void onDisconnected() {
  // Asks the application to reconnect the shared client.
  getGBApplication().connectLocation();
}

@Override
public void startupComplete() {
  // Reruns the full field setup, including new controllers, a new bitmap list and the subclass
  // setVariables(extras).
  setVariables();
}

@Override
public void onConnectionFailed(ConnectionResult connectionResult) {
  // Only failures that have a resolution start it; others are ignored.
  if (connectionResult.hasResolution()) {
      try {
          connectionResult.startResolutionForResult(this, PLAY_SERVICES_RESOLUTION_REQUEST);
      } catch (IntentSender.SendIntentException e) {
          e.printStackTrace();
      }
  }
}

public GBPreferenceManager getPrefs() {
  // Created lazily for callers that run before setVariables.
  if(prefs == null) {
    prefs = new GBPreferenceManager(this);
  }
  return prefs;
}

public void setPrefs(GBPreferenceManager prefs) {
  this.prefs = prefs;
}

public GBApplication getGBApplication() {
  // Created lazily so calls before setVariables, such as the reinit check, still get the
  // application.
  if(application == null) {
    application = GBApplication.getInstance();
  }
  return application;
}

public void setGBApplication(GBApplication application) {
  this.application = application;
}

/**
 * Updates are received but not used here; getLocation reads the last known location instead.
 */
@Override
public void onLocationChanged(Location location) {}

}
