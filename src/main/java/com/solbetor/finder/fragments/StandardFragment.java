package com.solbetor.finder.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.solbetor.finder.Intents;
import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.application.ImageCache;
import com.solbetor.finder.controllers.ToastFactory;
import com.solbetor.finder.entities.queries.requests.BaseRequest;
import com.solbetor.finder.entities.queries.responses.BaseResponse;
import com.solbetor.finder.entities.queries.responses.payloads.BasePayload;
import com.solbetor.finder.entities.slides.SlideCell;
import com.solbetor.finder.queries.BaseQuery;
import com.solbetor.finder.screens.CancellingWebviewActivity;
import com.solbetor.finder.screens.StandardActivity;
import com.solbetor.finder.ui.slides.SlideView;
import com.solbetor.finder.utils.VerifyFields;

import de.greenrobot.event.EventBus;

/**
 * Base of the fragments shown inside a StandardActivity. It stays registered on the EventBus from
 * onCreate to onDestroy, so memory and slide events reach it while its activity is in the
 * background too. Subclasses must declare at least one onEvent method.
 */
public abstract class StandardFragment extends Fragment {

	protected ImageCache imageCache;
	private Handler handler;

	public abstract String getScreenName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageCache = GBApplication.getInstance().getImageCache();
		handler = new Handler();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Called by the activity from its onStart.
	 */
	public void onActivityStarted() {
	}

	/**
	 * Called when the message counts change.
	 */
	public void updateBadges() {
	}

	/**
	 * Clicks the activity hands over first; true when the fragment handled the click.
	 */
	public boolean onSFClick(View v) {
		return false;
	}

	/**
	 * A tapped slide cell (SlideView.SLIDE_VIEW_ID, tagged with its SlideCell) opens its URL in the
	 * web view, or else the slide screen it names, or else its app section.
	 */
	protected boolean openSlideCell(View v) {
		if (v.getId() != SlideView.SLIDE_VIEW_ID || !(v.getTag() instanceof SlideCell)) {
			return false;
		}
		SlideCell cell = (SlideCell) v.getTag();
		StandardActivity activity = getStandardActivity();
		if (!VerifyFields.isNull(cell.getUrl())) {
			CancellingWebviewActivity.showCancellingWebView(cell.getUrl(), CancellingWebviewActivity.NO_SUCCESS_STRING,
				CancellingWebviewActivity.NO_ERROR_STRING, null, true, true, true, activity, activity);
			return true;
		}
		if (cell.getSlideScreenId() > 0) {
			new Intents(activity).startSlideScreen(cell.getSlideScreenId(), cell.getSlideScreenTitle());
			return true;
		}
		return activity.getAppSectionController().openSection(cell.getAppSectionId(), null);
	}

	public Handler getHandler() {
		if (handler == null) {
			handler = new Handler();
		}
		return handler;
	}

	public StandardActivity getStandardActivity() {
		return (StandardActivity) getActivity();
	}

	protected void dismissDialog() {
		if (getStandardActivity() != null) {
			getStandardActivity().dismissProgressDialog();
		}
	}

	/**
	 * The server's message for a failed query, or the internet error when it sent none.
	 */
	protected void showQueryError(BaseResponse<? extends BasePayload> response) {
		if (getActivity() != null) {
			ToastFactory.showMessage(getActivity(), response != null && response.getMessage() != null ? response.getMessage()
				: "internet_error", GBApplication.getInstance().getAppSettings().getDefaultBrand());
		}
	}

	/**
	 * A query refused for its signature: the activity reinits and retries it.
	 */
	protected void reinitAndRetry(int callbackCode, BaseResponse<? extends BasePayload> response,
			BaseQuery<? extends BasePayload, ? extends BaseRequest> query) {
		dismissDialog();
		if (getStandardActivity() != null) {
			getStandardActivity().queryInvalidRequestSigningHash(callbackCode, response, query);
		}
	}
}
