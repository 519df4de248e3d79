/*
 * Runs app startup initialization and reports the result to an InitListener. startInitialization
 * either replays the last saved init response from preferences or goes to the web. The web route
 * is taken when no saved response is recent enough, the main screen is not running, or a reinit is
 * forced, and it can still end at once when an earlier init still counts. A received init response
 * publishes the slides, tracks the language, and stores cache, device, configuration, beacon and
 * translation data. It then calls initSuccess or initFailed, unless an init action dialog blocks
 * and leaves that to its buttons. Successful raw responses are saved for the next local replay.
 */
package com.solbetor.finder.controllers.startup;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.solbetor.finder.GBPreferenceManager;
import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.controllers.ToastFactory;
import com.solbetor.finder.controllers.commands.AppSectionController;
import com.solbetor.finder.entities.filters.DetectionFilters;
import com.solbetor.finder.entities.queries.requests.BaseRequest;
import com.solbetor.finder.entities.queries.responses.BaseResponse;
import com.solbetor.finder.entities.queries.responses.payloads.BasePayload;
import com.solbetor.finder.entities.queries.responses.payloads.RetrieveStringsPayload;
import com.solbetor.finder.entities.queries.responses.wrappers.InitResponse;
import com.solbetor.finder.entities.slides.Slides;
import com.solbetor.finder.entities.unsorted.Beacons;
import com.solbetor.finder.interfaces.QueryCallback;
import com.solbetor.finder.objects.models.AppSections;
import com.solbetor.finder.objects.models.events.InitSlidesEvent;
import com.solbetor.finder.queries.BaseQuery;
import com.solbetor.finder.queries.InitQuery;
import com.solbetor.finder.queries.RetrieveStringsQuery;
import com.solbetor.finder.screens.StandardActivity;
import com.solbetor.finder.screens.home.MainScreen;
import com.solbetor.finder.services.BeaconsDetectorService;
import com.solbetor.finder.ui.dialogs.CustomDialog;
import com.solbetor.finder.ui.dialogs.SafeDialog;
import com.solbetor.finder.utils.LanguageUtils;
import com.solbetor.finder.utils.LogUtils;
import com.solbetor.finder.utils.UIUtils;
import com.solbetor.finder.utils.VerifyFields;
import com.solbetor.finder.utils.cache.CacheManagement;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.io.Reader;
import java.io.StringReader;
import java.util.Calendar;

public class InitController implements QueryCallback {

	public interface InitListener {
		void initSuccess();

		void initFailed();
	}

	/**
	 * The payload's action string is parsed to one of these codes. Any other value reaches the
	 * default branch of triggerPostInitAction.
	 */
	private static final int INIT_ACTION_SHOW_MESSAGE_AND_CONTINUE = 0;
	private static final int INIT_ACTION_SHOW_MESSAGE_AND_QUIT = 1;

	private final InitListener listener;
	private final StandardActivity standardActivity;

	private ConfigurationsController configurationsController;

	private InitQuery initQuery;

	private GBPreferenceManager prefs;
	private GBApplication application;

	/**
	 * This starts as true when the main screen is already running, which lets
	 * startInitializingApplication skip the query.
	 */
	private boolean wasSuccessfullyInited = false;
	/**
	 * This is set only when the web route is skipped, and it makes processInit ignore any later
	 * init response.
	 */
	private boolean hasFinished = false;
	private boolean isForcedReinit = false;
	private boolean isInitializing = false;

	private InitResponse initResponse;

	public InitController(InitListener listener, Bundle savedInstanceState, StandardActivity standardActivity) {
		this.listener = listener;
		this.standardActivity = standardActivity;

		setVariables(savedInstanceState);
	}

	protected void setVariables(Bundle savedInstanceState) {
		application = GBApplication.getInstance();

		prefs = new GBPreferenceManager(standardActivity);
		configurationsController = new ConfigurationsController();

		wasSuccessfullyInited = MainScreen.isRunning;

		// A missing bundle or key counts as false for both the forced reinit flag and the start
		// messages flag.
		isForcedReinit = savedInstanceState != null && savedInstanceState.getBoolean("forced_reinit");

		prefs.setStartMessages(savedInstanceState != null && savedInstanceState.getBoolean(
			"start messages"));
		application.getGlobalVars().failedInit = false;
		application.getGlobalVars().quitingApp = false;

		resetBadTokenCount();
	}

	private void resetBadTokenCount() {
		if (!isForcedReinit) {
			// The bad-token counter is set back to -1 on a normal start, but a forced reinit keeps
			// its current count.
			application.getAppSettings().addSetting("BadTokenNumber", -1);
		}
	}

	public void startInitialization() {
		isInitializing = true;

		if (isWebInitializationNeeded()) {
			startWebInitialization();
		}
		else {
			startLocalInitialization();
		}
	}

	private void startWebInitialization() {
		startInitializingApplication();
	}

	/**
	 * Replays the saved raw response through InitQuery.finish, as a web answer arrives. Any parse
	 * failure falls back to a web init.
	 */
	private void startLocalInitialization() {
		String initResponseString = prefs.getLastInitResponse();
		Gson gson = BaseQuery.getGsonInstance();
		Reader reader = new StringReader(initResponseString);

		try {
			InitResponse initResponse = gson.fromJson(reader, new TypeToken<InitResponse>() {
			}.getType());
			new InitQuery(standardActivity, this).finish(initResponse);
		}
		catch (Exception e) {
			startWebInitialization();
		}
	}

	/**
	 * Verify that the max sleep time has been exceeded
	 *
	 * @return True if the max sleep time has been exceeded
	 */
	private boolean sleepTimeExceeded() {
		// This is true only when a sleep time is set and more than the maximum sleep time has
		// passed since it. For example, sleepTime 1000, max 500 and now 2000 give 1500 > 1000, so
		// the check passes.
		return application.getGlobalVars().sleepTime > 0 && Calendar.getInstance().getTimeInMillis()
			- application.getAppSettings().getMaxSleepTime()
			> application.getGlobalVars().sleepTime;
	}

	private void resetSleepTimeout() {
		// The value -1 turns the check off until a new sleep time is recorded, because
		// sleepTimeExceeded requires a value above 0.
		application.getGlobalVars().sleepTime = -1;
	}

	private void clearCache() {
		if (CacheManagement.isCacheExpired(prefs)) {
			CacheManagement.clearCache(standardActivity, prefs);
		}
	}

	private void setImageCacheVersion() {
		CacheManagement.setImageCacheVersion(prefs);
	}

	private void setImageCacheKeyPrefix(String imageCacheKeyPrefix) {
		prefs.setImageCacheKeyPrefix(imageCacheKeyPrefix);
	}

	private void handleInitActions() {
		// The action arrives as a numeric string and is truncated after parsing, so "1.0" becomes
		// 1.
		int action = (int) Double.parseDouble(initResponse.getPayload().getAction());
		// A message is shown for action 0 with a non-empty message, for action 1, or whenever the
		// app store link is enabled.
		if (hasInitAction(action, initResponse.getPayload().getActionMessage()) || initResponse.getPayload().isActionAppStoreLinkEnabled()) {
			showInitMessage();
		}
	}

	/**
	 * Dialog callbacks call this to finish an init that doesBlock held back in processInit.
	 */
	private void continueInit(int action) {
		triggerPostInitAction(action);
		setInitSuccess();
		application.getAppSettings().afterInit(standardActivity);
		listener.initSuccess();
	}

	public void startInitializingApplication() {

		// An earlier init that is still fresh and not forced succeeds without a query. hasFinished
		// then stops processInit from reporting a second time.
		if (wasSuccessfullyInited && !(sleepTimeExceeded()) && !isForcedReinit) {
			listener.initSuccess();
			hasFinished = true;
		}
		else if (!standardActivity.checkConnection()) {
			listener.initFailed();
		}
		else {
			setDefaultPreferences();
			startInitLoader();
		}

		// This runs after every branch, so a sleep timeout is used at most once.
		resetSleepTimeout();
	}

	public void cancel() {
		if (isInitializing && initQuery != null) {
			initQuery.cancel();
			LogUtils.e(getClass().getSimpleName(), "Init Cancelled");
		}
		// The flag is cleared even when no query was running, which makes repeated calls harmless.
		isInitializing = false;
	}

	private void startInitLoader() {
		standardActivity.getDrawerController().reset();
		initQuery = new InitQuery(standardActivity, this);

		//Send the language used when it has already been inited once
		if (wasSuccessfullyInited){
			initQuery.setLanguage(new GBPreferenceManager(application).getLanguageUsed());
		} else {
			initQuery.setLanguage(LanguageUtils.getResolvedLanguage());
		}

		initQuery.start();
	}

	private void showInitMessage() {

		String message = initResponse.getPayload().getActionMessage();
		boolean shouldShowUpdateAppButton = initResponse.getPayload().isActionAppStoreLinkEnabled();
		int action = (int) Double.parseDouble(initResponse.getPayload().getAction());

		// The update button or a quitting action needs a dialog; otherwise, for action 0 with a
		// message, a toast is enough.
		if (shouldShowUpdateAppButton || action == INIT_ACTION_SHOW_MESSAGE_AND_QUIT) {
			showInitActionRuleDialog(action, message, shouldShowUpdateAppButton);
		}
		else {
			ToastFactory.showMessage(standardActivity, message, 1);
		}

	}

	private void showInitActionRuleDialog(final int action, final String message, final boolean shouldShowUpdateAppButton) {

		// The dialog is built inside a runnable posted to the activity's handler, not on the
		// thread that received the response.
		standardActivity.getHandler().post(new Runnable() {
			@Override
			public void run() {
				SafeDialog dialog = buildInitActionRuleDialog(action, message, shouldShowUpdateAppButton).create();
				dialog.show();
			}
		});
	}

	private CustomDialog.Builder buildInitActionRuleDialog(final int action, final String message, final boolean shouldShowUpdateAppButton) {
		CustomDialog.Builder builder = new CustomDialog.Builder(standardActivity);
		builder.setMessage(message);

		// The positive button has an empty label. For the quit action it opens the rate section
		// and finishes the activity; otherwise it first continues the init and then opens that
		// section.
		if (shouldShowUpdateAppButton) {
			builder.setPositiveButton("", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					if (action == INIT_ACTION_SHOW_MESSAGE_AND_QUIT) {
						new AppSectionController(standardActivity).clickedId(AppSections.RATE, null);
						standardActivity.finish();
					}
					else {
						continueInit(action);
						new AppSectionController(standardActivity).clickedId(AppSections.RATE, null);
					}
				}
			});
		}
		else {
			builder.setPositiveButtonVisible(false);
		}

		if (action == INIT_ACTION_SHOW_MESSAGE_AND_CONTINUE) {
			builder.setNegativeButton("Continue", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					continueInit(action);
				}
			});
		}
		else if (action == INIT_ACTION_SHOW_MESSAGE_AND_QUIT) {
			builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					standardActivity.finish();
				}
			});
		}
		// Dismissing the dialog counts as a choice: the quit action closes the activity, and any
		// other action continues the init.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				if (action == INIT_ACTION_SHOW_MESSAGE_AND_QUIT) {
					standardActivity.finish();
				}
				else {
					continueInit(action);
				}
			}
		});

		builder.setID(UIUtils.NO_BRAND, "InitPopup");

		return builder;
	}

	private void triggerPostInitAction(int action) {
		// Action 0 needs nothing more, action 1 marks the app as quitting and closes the activity,
		// and unknown codes show an error toast for the default brand.
		switch (action) {
			case INIT_ACTION_SHOW_MESSAGE_AND_CONTINUE: {
				// Show Message and Continue
				break;
			}
			case INIT_ACTION_SHOW_MESSAGE_AND_QUIT: {
				// Required update: quit the app
				application.getGlobalVars().quitingApp = true;
				standardActivity.finish();
				break;
			}
			default: {
				ToastFactory.showMessage(standardActivity, "initscreen|intial_screen_error", application.getAppSettings()
					.getDefaultBrand());
				break;
			}
		}
	}

	private boolean hasInitAction(int action, String message) {
		return (action == INIT_ACTION_SHOW_MESSAGE_AND_CONTINUE && !VerifyFields.isNull(message)) || action
			== INIT_ACTION_SHOW_MESSAGE_AND_QUIT;
	}

	/**
	 * A blocking action leaves the listener call to the dialog's buttons. For example, action 0
	 * with the store link blocks, while action 0 with only a message shows a toast and does not
	 * block.
	 */
	private boolean doesInitActionBlock() {
		int action = (int) Double.parseDouble(initResponse.getPayload().getAction());
		if (action == INIT_ACTION_SHOW_MESSAGE_AND_QUIT) {
			return true;
		}
		else if (action == INIT_ACTION_SHOW_MESSAGE_AND_CONTINUE && initResponse.getPayload().isActionAppStoreLinkEnabled()) {
			return true;
		}
		return false;
	}

	private void storeBeaconsDetectionFilters() {
		Beacons beacons = initResponse.getPayload().getBeacons();
		if (beacons != null) {
			DetectionFilters filters = beacons.getDetectionFilters();
			if (filters != null) {
				prefs.setBeaconsDetectionFiltersUuids(filters.getUuids());
				prefs.setBeaconsDetectionFiltersMajors(filters.getMajors());
				// The beacon detector service starts only when the payload carries detection
				// filters, after those filters have been saved.
				standardActivity.startService(new Intent(standardActivity, BeaconsDetectorService.class));
			}
		}
	}

	private void setDefaultPreferences() {
		// Success is cleared before the query starts, so an init that is cut off reads as not
		// succeeded.
		prefs.setDiscount(-1);
		prefs.setInitSucceeded(false);
	}

	@Override
	public void querySuccess(final int callbackCode, final BaseResponse<? extends BasePayload> response) {

		// The activity sees every callback first, before it is handled here.
		standardActivity.querySuccess(callbackCode, response);

		if (callbackCode == InitQuery.CALLBACK_CODE) {
			initResponse = (InitResponse) response;

			if (initResponse.getPayload() != null) {
				// Slides are posted and stored before processInit, so they are available even if
				// processing the rest of the payload fails.
				EventBus.getDefault().post(new InitSlidesEvent(initResponse.getPayload().getSlides()));
				updateSlides(initResponse.getPayload().getSlides());

				String newLanguage = initResponse.getPayload().getAppliedLanguageCode();
				if (!newLanguage.equals(prefs.getLanguageUsed())) {
					prefs.setLanguageUsed(newLanguage);
					// A language change sets the translation version to 0. processInitResponse
					// then skips the strings query and just records the new version.
					prefs.setTranslationVersion(0);
				}
			}

			// A response is saved for replay even when processInit reported failure;
			// saveInitInSharedPreferences checks only the response code and the raw text.
			processInit();
			saveInitInSharedPreferences(response);
			isInitializing = false;
		}
		else if (callbackCode == RetrieveStringsQuery.CALLBACK_CODE) {// Multi-language strings
			RetrieveStringsPayload retrieveResponse = (RetrieveStringsPayload) response.getPayload();
			ConfigurationsController configController = new ConfigurationsController();

			//Store the strings and their version
			configController.storeVersion(retrieveResponse.getStrings(), ConfigurationsController.STRINGS_KEY);
			configController.storeConfigurationData(retrieveResponse.getStrings());
		}

	}

	@Override
	public void queryError(int callbackCode, BaseResponse<? extends BasePayload> response) {
		setInitFailed();
		listener.initFailed();
		isInitializing = false;
	}

	@Override
	public void queryInvalidRequestSigningHash(int callbackCode,
											   BaseResponse<? extends BasePayload> response, BaseQuery<? extends BasePayload, ? extends BaseRequest> query) {
		standardActivity.queryInvalidRequestSigningHash(callbackCode, response, query);
		isInitializing = false;
	}

	@Override
	public Handler getHandler() {
		return standardActivity.getHandler();
	}

	private void updateSlides(Slides slides) {
		standardActivity.getGBApplication().getGlobalVars().slides = slides;

		// The first slide style's version is applied to every slide template id.
		if (slides != null && slides.getSlideStyles() != null && slides.getSlideStyles().size() > 0) {
			int version = slides.getSlideStyles().get(0).getVersion();
			standardActivity.getPrefs().setSlideStyleCacheVersions(slides.getSlideTemplateIds(), version);
		}
	}

	/**
	 * Save the last init response in the user preferences
	 *
	 * @param response Init response
	 */
	private void saveInitInSharedPreferences(final BaseResponse<? extends BasePayload> response) {
		// Only a response with code 1 and a non-empty raw body is saved. The date is written at
		// once, while the raw text is written on a separate thread.
		if (response != null && response.getResponseCode() == 1 && !VerifyFields.isNull(response.getRawResponse())) {
			prefs.setLastInitDate(System.currentTimeMillis());
			Thread t = new Thread(new Runnable() {
				public void run() {
					prefs.setLastInitResponse(response.getRawResponse());
				}
			});
			t.start();
		}
	}

	private void processInit() {
		// After the skipped web route or a quitting action, a late response does not reach the
		// listener.
		if (!hasFinished && !application.getGlobalVars().quitingApp) {
			isInitializing = false;
			if (!wasInitSuccessful()) {
				setInitFailed();
				listener.initFailed();
			}
			else if (!doesInitActionBlock()) {
				setInitSuccess();
				listener.initSuccess();
			}
		}
	}

	/**
	 * Any exception in the processing steps counts as failure, even if earlier steps had already
	 * written their data.
	 */
	private boolean wasInitSuccessful() {
		boolean success = false;
		try {
			processInitResponse();
			success = true;
		}
		catch (Exception e) {
		}
		return success;
	}

	private void processInitResponse() {
		application.getGlobalVars().initResponse = initResponse;

		clearCache();

		setDeviceId();

		configurationsController.processPayload(initResponse.getPayload());

		setImageCacheVersion();
		setImageCacheKeyPrefix(initResponse.getPayload().getImageCacheKeyPrefix());

		storeBeaconsDetectionFilters();

		handleInitActions();

		application.getAppSettings().afterInit(standardActivity);

		// Get multi-language strings if necessary
		int prevVersion = prefs.getTranslationVersion();
		int currentVersion = application.getAppSettings().getLanguages().getLanguage(prefs.getLanguageUsed()).getTranslationVersionNumber();

		// Strings are fetched only when an earlier version is known and differs, for example 3 to
		// 4. A stored 0 never triggers a fetch.
		if (prevVersion != 0 && prevVersion != currentVersion) {
			RetrieveStringsQuery query = new RetrieveStringsQuery(standardActivity, this, new BaseRequest());
			query.start();
		}
		prefs.setTranslationVersion(currentVersion);
	}

	public void setDeviceId() {
		prefs.setDeviceId(initResponse.getPayload().getDeviceId());
		application.getGlobalVars().deviceID = initResponse.getPayload().getDeviceId();
	}

	public void setInitSuccess() {
		prefs.setHasInited(true);
		prefs.setInitSucceeded(true);
	}

	public void setInitFailed(){
		prefs.setInitSucceeded(false);
	}

	public boolean isWebInitializationNeeded() {
		long sleepThreshold = Calendar.getInstance().getTimeInMillis()
				- GBApplication.getInstance().getAppSettings().getMaxSleepTime();
		long lastInit = prefs.getLastInitDate();
		// The web route is taken for a missing date, a stale date, a main screen that is not
		// running, or a forced reinit. For example, now 10000 and max 3000 give a threshold of
		// 7000, so a last init at 6000 goes to the web.
		return lastInit < 1 || sleepThreshold > lastInit || !MainScreen.isRunning || isForcedReinit;
	}

}
