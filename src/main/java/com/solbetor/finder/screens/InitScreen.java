package com.solbetor.finder.screens;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solbetor.finder.Intents;
import com.solbetor.finder.R;
import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.controllers.startup.InitController;
import com.solbetor.finder.ui.dialogs.CustomDialog;
import com.solbetor.finder.ui.dialogs.SafeDialog;
import com.solbetor.finder.ui.dialogs.SafeDialogListener;
import com.solbetor.finder.utils.VerifyFields;

/**
 * Launcher screen. It runs InitController and then opens MainScreen on a first init, or returns
 * RESULT_OK to the screen that started it for a re-init (request code 10). A failed init offers
 * retry or quit.
 */
public class InitScreen extends StandardActivity implements InitController.InitListener {

	private static final String ID = "InitScreen";

	private InitController initController;
	private boolean firstInit;
	private String message;
	private SafeDialog failedDialog;

	@Override
	protected void setVariables(Bundle extras) {
		isInit = true;
		// Launched from the home screen there are no extras: that is a first init.
		firstInit = extras == null || extras.getBoolean(Intents.FIRST_INIT, true);
		message = extras != null ? extras.getString(Intents.INIT_MESSAGE) : null;
	}

	/**
	 * The init screen is what fills the init response, so it never asks for a re-init itself.
	 */
	@Override
	protected boolean isInitPayloadInvalid() {
		return false;
	}

	/**
	 * The messages list a tapped notification asks for opens over MainScreen, which consumes the
	 * "start messages" flag; opened from here, MainScreen would cover it.
	 */
	@Override
	protected boolean shouldStartMessagesListScreen() {
		return false;
	}

	@Override
	protected void setTitle() {
		topLayout.setTitle(getID(), brand);
	}

	@Override
	protected void createScreenSpecific(Bundle extras) {
		disableDrawer();
		topLayout.setBackgroundColor(Color.WHITE);

		LinearLayout logoLayout = new LinearLayout(this);
		logoLayout.setGravity(Gravity.CENTER);
		ImageView logo = new ImageView(this);
		logo.setImageResource(R.drawable.home_logo_big);
		logoLayout.addView(logo);
		scrolly.addView(logoLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		loadDialog(VerifyFields.isNull(message) ? "Loading..." : message);
		startInitialization();
	}

	private void startInitialization() {
		initController = new InitController(this, getIntent().getExtras(), this);
		initController.startInitialization();
	}

	@Override
	public void initSuccess() {
		dismissProgressDialog();
		getGBApplication().getGlobalVars().failedInit = false;
		if (!firstInit) {
			setResult(RESULT_OK);
			finish();
		} else {
			// Posted: a replayed init succeeds before the loading dialog shows, which would then
			// cover the no-connection dialog.
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					dismissProgressDialog();
					if (updatePushRegistration()) {
						openMain();
					}
				}
			});
		}
	}

	/**
	 * At each start the device's push token follows the app's notification setting: registered
	 * while notifications are allowed, cleared otherwise. Returns false when a no-connection
	 * dialog shows instead; closing it opens main.
	 */
	private boolean updatePushRegistration() {
		if (!((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).areNotificationsEnabled()) {
			GBApplication.unregisterForGcm(this);
			return true;
		}
		return GBApplication.registerForGcm(this, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				openMain();
			}
		}, null);
	}

	private void openMain() {
		new Intents(this).startMain();
		finish();
	}

	@Override
	public void initFailed() {
		getGBApplication().getGlobalVars().failedInit = true;
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog();
				showFailedInitDialog();
			}
		});
	}

	private void showFailedInitDialog() {
		if (isFinishing() || (failedDialog != null && failedDialog.isShowing())) {
			return;
		}
		failedDialog = new CustomDialog.Builder(this)
			.setMessage("We could not start the app. Please check your internet connection and try again.")
			.noTitleBar()
			.setPositiveButton("Retry", new SafeDialogListener() {
				@Override
				public void afterDismiss() {
					loadDialog(VerifyFields.isNull(message) ? "Loading..." : message);
					startInitialization();
				}
			})
			.setNegativeButton("Quit", new SafeDialogListener() {
				@Override
				public void afterDismiss() {
					getGBApplication().getGlobalVars().quitingApp = true;
					finish();
				}
			})
			.setID(brand, "InitFailedDialog").create();
		failedDialog.show();
	}

	@Override
	public void onBackPressed() {
		if (initController != null) {
			initController.cancel();
		}
		getGBApplication().getGlobalVars().quitingApp = true;
		finish();
	}

	/**
	 * A loader that needs a re-init while the init itself runs cannot be retried: the init is
	 * reported as failed.
	 */
	@Override
	public void reloadError() {
		enableButtons();
		initFailed();
	}

	@Override
	protected void onDestroy() {
		if (failedDialog != null && failedDialog.isShowing()) {
			failedDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected boolean hasHomeButton() {
		return false;
	}

	@Override
	protected int getMenuId() {
		return NO_MENU;
	}

	@Override
	public String getID() {
		return ID;
	}

	@Override
	protected String getScreenName() {
		return "Init";
	}
}
