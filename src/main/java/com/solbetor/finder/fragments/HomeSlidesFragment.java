/*
 * Shows the home slides in a ListView through SlidesListAdapter, starting from the Slides held in
 * GlobalVars. Event handlers and refresh requests are posted to the fragment's handler.
 * refreshSlides starts a SlidesHomeQuery only when no query is running, and it records which
 * schedule ids the query is for. querySuccess then stores the new Slides globally. It replaces the
 * whole adapter list when pendingScheduleIds is null and updates only those ids otherwise. The
 * background bitmap follows the same decode, attach, detach and recycle cycle as the grid home.
 */
package com.solbetor.finder.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solbetor.finder.R;
import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.controllers.cache.HomeSlidesPreloader;
import com.solbetor.finder.entities.queries.requests.BaseRequest;
import com.solbetor.finder.entities.queries.responses.BaseResponse;
import com.solbetor.finder.entities.queries.responses.payloads.BasePayload;
import com.solbetor.finder.entities.queries.responses.payloads.SlidesPayload;
import com.solbetor.finder.entities.slides.Slide;
import com.solbetor.finder.entities.slides.Slides;
import com.solbetor.finder.interfaces.QueryCallback;
import com.solbetor.finder.objects.models.events.InitSlidesEvent;
import com.solbetor.finder.objects.models.events.RefreshSlidesEvent;
import com.solbetor.finder.queries.BaseQuery;
import com.solbetor.finder.queries.SlidesHomeQuery;
import com.solbetor.finder.ui.lists.adapters.SlidesListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Home as slides: the init payload's slides in a list of SlideViews over the home background. A
 * new init (InitSlidesEvent) replaces them; a stale-slides refresh (RefreshSlidesEvent) or the
 * refresh menu asks the server for the home slides again and rebuilds the slides that changed.
 */
public class HomeSlidesFragment extends HomeFragment implements QueryCallback {

	private ListView listView;
	private SlidesListAdapter adapter;
	private Bitmap background;
	/**
	 * This is set when a query starts and cleared by each of the three query callbacks. While it
	 * is true, further refresh requests are dropped, not queued.
	 */
	private boolean isLoading = false;
	/** Schedule ids to rebuild when the running refresh returns; null rebuilds all. */
	private ArrayList<Integer> pendingScheduleIds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageCache.preloadImages(new HomeSlidesPreloader());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = new ListView(getActivity());
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(null);
		listView.setSelector(android.R.color.transparent);

		// The slides last stored in GlobalVars are the starting point; querySuccess also updates
		// them.
		Slides slides = GBApplication.getInstance().getGlobalVars().slides;
		adapter = new SlidesListAdapter(getSlideList(slides), getStandardActivity());
		adapter.setParentLayout(listView);
		listView.setAdapter(adapter);

		createLargeBitmaps();
		setLargeBitmaps();
		return listView;
	}

	private List<Slide> getSlideList(Slides slides) {
		// This always returns a new list, so the adapter never shares the list inside a Slides
		// object. A null Slides or a null inner list gives an empty list.
		return slides != null && slides.getSlides() != null ? new ArrayList<Slide>(slides.getSlides()) : new ArrayList<Slide>();
	}

	public void onEvent(final InitSlidesEvent event) {
		// The change is posted so the adapter is updated on the handler's thread. The adapter is
		// null until onCreateView has run.
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				if (adapter != null) {
					adapter.setObjectList(getSlideList(event.getSlides()));
				}
			}
		});
	}

	/**
	 * Refreshes the home slides among the stale ones; the others belong to open slide screens.
	 */
	public void onEvent(RefreshSlidesEvent event) {
		// Example: dependencies [4, 7] and home slides with schedule ids 7 and 9 give staleIds
		// [7]. No match, or a null dependency list, starts no query.
		List<Integer> ids = event.getSlideScheduleDependencies();
		ArrayList<Integer> staleIds = new ArrayList<Integer>();
		for (Slide slide : getSlideList(GBApplication.getInstance().getGlobalVars().slides)) {
			if (ids != null && ids.contains(slide.getSlideScheduleId())) {
				staleIds.add(slide.getSlideScheduleId());
			}
		}
		if (!staleIds.isEmpty()) {
			refreshSlides(staleIds);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_refresh) {
			// A manual refresh shows a dialog and passes null, so all slides are rebuilt and any
			// error is shown.
			getStandardActivity().loadDialog("Loading...");
			refreshSlides(null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The home slides come with the init response; a refresh asks for them alone, signed with the
	 * current token.
	 */
	private void refreshSlides(final ArrayList<Integer> scheduleIds) {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				// A refresh that arrives during a running one is dropped together with its
				// schedule ids. Without an activity, nothing starts.
				if (isLoading || getStandardActivity() == null) {
					return;
				}
				isLoading = true;
				// The ids are kept for querySuccess and queryError, which use them to tell a full
				// refresh from a partial one.
				pendingScheduleIds = scheduleIds;
				new SlidesHomeQuery(getStandardActivity(), HomeSlidesFragment.this).start();
			}
		});
	}

	@Override
	public void querySuccess(int callbackCode, BaseResponse<? extends BasePayload> response) {
		// The flag is cleared first, so a later refresh can start even when the payload is
		// missing.
		isLoading = false;
		dismissDialog();
		// Another callback code or a null payload leaves the stored slides and the adapter as they
		// were.
		if (callbackCode == SlidesHomeQuery.CALLBACK_CODE && response.getPayload() != null) {
			Slides slides = ((SlidesPayload) response.getPayload()).getSlides();
			// The slides are stored globally, so a recreated view and later RefreshSlidesEvent
			// checks see the new ones.
			GBApplication.getInstance().getGlobalVars().slides = slides;
			if (adapter != null) {
				if (pendingScheduleIds == null) {
					adapter.setObjectList(getSlideList(slides));
				} else {
					// Only slides whose schedule ids are pending are rebuilt from the new list.
					adapter.updateObjectList(getSlideList(slides), pendingScheduleIds);
				}
			}
		}
	}

	@Override
	public void queryError(int callbackCode, BaseResponse<? extends BasePayload> response) {
		isLoading = false;
		dismissDialog();
		// Only the full refresh from the menu reports errors; a partial refresh fails silently.
		if (pendingScheduleIds == null) {
			showQueryError(response);
		}
	}

	@Override
	public void queryInvalidRequestSigningHash(int callbackCode, BaseResponse<? extends BasePayload> response,
			BaseQuery<? extends BasePayload, ? extends BaseRequest> query) {
		// The flag is cleared before reinitAndRetry, so the guard does not block later refreshes.
		isLoading = false;
		reinitAndRetry(callbackCode, response, query);
	}

	@Override
	public boolean onSFClick(View v) {
		return openSlideCell(v);
	}

	@Override
	public void createLargeBitmaps() {
		// Decoding happens only when the bitmap is missing or was recycled.
		if (background == null || background.isRecycled()) {
			background = BitmapFactory.decodeResource(getResources(), R.drawable.background_image_home);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setLargeBitmaps() {
		if (listView != null) {
			listView.setBackgroundDrawable(new BitmapDrawable(getResources(), background));
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void clearLargeViewDrawables(boolean force) {
		// Without force, the background stays attached while the activity is in the foreground.
		if (listView != null && (force || !getStandardActivity().isInForeground)) {
			listView.setBackgroundDrawable(null);
		}
	}

	/**
	 * Runs after the posted clearLargeViewDrawables, so no view still draws a recycled bitmap.
	 */
	@Override
	public void recycleLargeBitmaps(final boolean force) {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				// The check runs when the task runs. Nulling the field lets createLargeBitmaps
				// decode the background again.
				if (background != null && (force || !getStandardActivity().isInForeground)) {
					background.recycle();
					background = null;
				}
			}
		});
	}

	@Override
	public String getScreenName() {
		return "Home Slides";
	}
}
