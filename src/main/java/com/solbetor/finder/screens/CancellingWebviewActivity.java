/*
 * The static showCancellingWebView overloads turn path URLs into full ones, pack the options into
 * intent extras and start this screen for a result. The WebActivity listener is kept in a static
 * weak reference. onCreate builds the layout in code, then loads or posts the URL. The web view
 * client checks each URL against the success and error parts, and finishWithResult reports to both
 * the Android result and the listener.
 */
package com.solbetor.finder.screens;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.solbetor.finder.controllers.GamesController;
import com.solbetor.finder.entities.queries.requests.BaseRequest;
import com.solbetor.finder.loaders.GamesLoader;
import com.solbetor.finder.objects.models.WebServiceAddresses;
import com.solbetor.finder.queries.BaseQuery;
import com.solbetor.finder.utils.StagingUtils;
import com.solbetor.finder.utils.VerifyFields;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

/**
 * A web view that loads a URL, or posts a request to it as JSON. It closes with RESULT_OK when a
 * page URL contains the success part and with RESULT_CANCELED when it contains the error part or
 * the user leaves. The opener's WebActivity hears the result through webActivityReturn.
 */
public class CancellingWebviewActivity extends Activity {

	public static final String NO_SUCCESS_STRING = "";
	public static final String NO_ERROR_STRING = "";

	/**
	 * Passed to startActivityForResult, so the opener's onActivityResult receives this code.
	 */
	public static final int REQUEST_CODE = 4440;

	public static final String URL = "url";
	public static final String SUCCESS_URL_PART = "success_url_part";
	public static final String ERROR_URL_PART = "error_url_part";
	public static final String POST_DATA = "post_data";
	public static final String TITLE = "title";
	public static final String NAVIGATION_SHOULD_STACK = "navigation_should_stack";
	public static final String SHOW_PROGRESS = "show_progress";
	public static final String SHOW_TITLE_BAR = "show_title_bar";
	/**
	 * The show methods here never set AGREEMENT_BUTTONS or RESULT_OK_ON_BACK. A caller must put
	 * them in the intent it hands to showWebView; when absent, onCreate reads them as false.
	 */
	public static final String AGREEMENT_BUTTONS = "agreement_buttons";
	public static final String RESULT_OK_ON_BACK = "result_ok_on_back";
	/** The version of the games terms shown; Agree then records the agreement with the server. */
	public static final String TERMS_VERSION = "terms_version";
	/** A success URL with this parameter names the social network chosen for the games. */
	public static final String SOCIAL_NETWORK_ID = "SocialNetworkId";

	/**
	 * Static, so only one listener can be pending at a time, and a second show replaces the first.
	 * The weak reference does not keep the listener alive.
	 */
	private static WeakReference<WebActivity> pendingWebActivity;

	private WebView webView;
	private ProgressBar progressBar;
	private String successUrlPart;
	private String errorUrlPart;
	private boolean navigationShouldStack;
	private boolean showProgress;
	private boolean resultOkOnBack;
	/**
	 * Ensures the result and the listener call happen at most once per screen.
	 */
	private boolean resultSent = false;

	public static void showCancellingWebView(String url, String successUrlPart, String errorUrlPart, BaseRequest request,
			boolean navigationShouldStack, boolean showProgress, boolean showTitleBar, Activity activity, WebActivity webActivity) {
		// This overload passes no title and never opens externally.
		showCancellingWebView(url, successUrlPart, errorUrlPart, request, null, navigationShouldStack, false, showProgress,
			showTitleBar, activity, webActivity);
	}

	public static void showCancellingWebView(String url, String successUrlPart, String errorUrlPart, BaseRequest request,
			boolean navigationShouldStack, boolean showProgress, boolean showTitleBar, String title, Activity activity,
			WebActivity webActivity) {
		// Same as the overload above, but with a title.
		showCancellingWebView(url, successUrlPart, errorUrlPart, request, title, navigationShouldStack, false, showProgress,
			showTitleBar, activity, webActivity);
	}

	/**
	 * A page opened externally goes to the browser and reports nothing back.
	 */
	public static void showCancellingWebView(String url, String successUrlPart, String errorUrlPart, BaseRequest request,
			String title, boolean navigationShouldStack, boolean openExternally, boolean showProgress, boolean showTitleBar,
			Activity activity, WebActivity webActivity) {
		// For example, "/terms" becomes StagingUtils.getURL() + "/terms". A null URL is left as it
		// is.
		if (url != null && url.startsWith("/")) {
			// The service gives its own pages as paths.
			url = StagingUtils.getURL() + url;
		}
		// The external branch returns before pendingWebActivity is touched, so any earlier
		// listener stays registered.
		if (openExternally) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return;
		}
		Intent intent = new Intent(activity, CancellingWebviewActivity.class);
		intent.putExtra(URL, url);
		intent.putExtra(SUCCESS_URL_PART, successUrlPart);
		intent.putExtra(ERROR_URL_PART, errorUrlPart);
		if (request != null) {
			// The request is turned into JSON text by BaseQuery's shared Gson. onCreate later
			// posts that text as the UTF-8 body.
			intent.putExtra(POST_DATA, BaseQuery.getGsonInstance().toJson(request));
		}
		intent.putExtra(TITLE, title);
		intent.putExtra(NAVIGATION_SHOULD_STACK, navigationShouldStack);
		intent.putExtra(SHOW_PROGRESS, showProgress);
		intent.putExtra(SHOW_TITLE_BAR, showTitleBar);
		showWebView(intent, activity, webActivity);
	}

	/**
	 * Starts a prepared intent for this screen; the result goes to webActivity.
	 */
	public static void showWebView(Intent intent, Activity activity, WebActivity webActivity) {
		// Set before starting, so the result can find its listener. Passing a null webActivity
		// clears any previous listener.
		pendingWebActivity = webActivity != null ? new WeakReference<WebActivity>(webActivity) : null;
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Boolean extras that are missing read as false, and string extras that are missing read
		// as null.
		Bundle extras = getIntent().getExtras();

		successUrlPart = extras.getString(SUCCESS_URL_PART);
		errorUrlPart = extras.getString(ERROR_URL_PART);
		navigationShouldStack = extras.getBoolean(NAVIGATION_SHOULD_STACK);
		showProgress = extras.getBoolean(SHOW_PROGRESS);
		resultOkOnBack = extras.getBoolean(RESULT_OK_ON_BACK);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		// A horizontal indeterminate bar that stays hidden until onPageStarted shows it.
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.GONE);
		layout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT));

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new CancellingWebViewClient());
		// A height of 0 with weight 1 makes the web view fill the space left between the progress
		// bar and the buttons.
		layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		if (extras.getBoolean(AGREEMENT_BUTTONS)) {
			addAgreementButtons(layout);
		}
		setContentView(layout);
		// Runs after setContentView, once the window and its action bar exist.
		setTitleBar(extras.getBoolean(SHOW_TITLE_BAR), extras.getString(TITLE));

		String url = extras.getString(URL);
		String postData = extras.getString(POST_DATA);
		// With post data the URL is loaded by POST with the JSON body; without it, a plain GET is
		// used.
		if (postData != null) {
			try {
				webView.postUrl(url, postData.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				webView.loadUrl(url);
			}
		} else {
			webView.loadUrl(url);
		}
	}

	private void setTitleBar(boolean showTitleBar, String title) {
		// getActionBar returns null when the theme has no action bar; the title settings are then
		// ignored.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			if (showTitleBar) {
				if (!VerifyFields.isNull(title)) {
					actionBar.setTitle(title);
				}
				actionBar.show();
			} else {
				actionBar.hide();
			}
		}
	}

	private void addAgreementButtons(LinearLayout layout) {
		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);

		Button decline = new Button(this);
		decline.setText("Decline");
		decline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Declining reports RESULT_CANCELED with success false.
				finishWithResult(RESULT_CANCELED, false);
			}
		});
		Button agree = new Button(this);
		agree.setText("Agree");
		agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The agreement is sent only when a terms version was given. The loader starts
				// before finish and is not awaited.
				if (getIntent().hasExtra(TERMS_VERSION)) {
					new GamesLoader(CancellingWebviewActivity.this, WebServiceAddresses.GAMES_TERMS_AGREE, "&TermsVersion="
						+ getIntent().getIntExtra(TERMS_VERSION, 0), null).start();
				}
				finishWithResult(RESULT_OK, true);
			}
		});
		buttons.addView(decline, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(agree, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * True when the URL reached one of the given parts and the screen is closing.
	 */
	private boolean checkUrl(String url) {
		if (url == null) {
			return false;
		}
		// For example, a success URL ending in "?SocialNetworkId=3" saves network 3 and reports
		// RESULT_SIGNED_IN. Without that parameter, the result is RESULT_OK.
		if (!VerifyFields.isNull(successUrlPart) && url.contains(successUrlPart)) {
			String network = Uri.parse(url).getQueryParameter(SOCIAL_NETWORK_ID);
			if (network != null) {
				GamesController.saveSocialNetwork(this, Integer.parseInt(network));
			}
			finishWithResult(network != null ? GamesController.RESULT_SIGNED_IN : RESULT_OK, true);
			return true;
		}
		// Success is checked first, so a URL containing both parts counts as success.
		if (!VerifyFields.isNull(errorUrlPart) && url.contains(errorUrlPart)) {
			finishWithResult(RESULT_CANCELED, false);
			return true;
		}
		return false;
	}

	private void finishWithResult(int resultCode, boolean success) {
		// checkUrl can see the same URL in both shouldOverrideUrlLoading and onPageStarted, and
		// this guard keeps that to one report.
		if (resultSent) {
			return;
		}
		resultSent = true;
		setResult(resultCode);
		WebActivity webActivity = pendingWebActivity != null ? pendingWebActivity.get() : null;
		// Cleared so that a later screen cannot report to this listener.
		pendingWebActivity = null;
		if (webActivity != null) {
			webActivity.webActivityReturn(resultCode, success);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back steps through page history only when stacking is on and there is a previous page;
		// otherwise it closes the screen with a result.
		if (navigationShouldStack && webView.canGoBack()) {
			webView.goBack();
		} else if (resultOkOnBack) {
			finishWithResult(RESULT_OK, true);
		} else {
			finishWithResult(RESULT_CANCELED, false);
		}
	}

	@Override
	protected void onDestroy() {
		// Loading is stopped before the view is destroyed, and both happen before super.onDestroy.
		webView.stopLoading();
		webView.destroy();
		super.onDestroy();
	}

	private class CancellingWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true when the screen is closing keeps the web view from loading the
			// success or error page.
			return checkUrl(url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The initial loadUrl or postUrl never passes through shouldOverrideUrlLoading, so
			// this call also catches a first URL that already matches a part.
			if (!checkUrl(url) && showProgress) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The bar is hidden on every finished page, whatever the value of showProgress.
			progressBar.setVisibility(View.GONE);
			// Without stacking, back leaves the screen instead of walking the page history.
			if (!navigationShouldStack) {
				view.clearHistory();
			}
		}
	}
}
