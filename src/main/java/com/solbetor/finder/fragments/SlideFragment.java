/*
 * Shows the slides of one payload in a ListView and reloads them with SlidesScreenQuery for
 * screenId. The setters must run before onCreateView, because the adapter is built from
 * getSlideList at that point. reload posts its work to the fragment's handler, so isLoading is
 * read and set on that handler's thread. Each of the three query callbacks clears isLoading. A
 * successful answer replaces slidesPayload and gives the adapter a fresh copy of its slides.
 */
package com.solbetor.finder.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solbetor.finder.R;
import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.entities.queries.requests.BaseRequest;
import com.solbetor.finder.entities.queries.responses.BaseResponse;
import com.solbetor.finder.entities.queries.responses.payloads.BasePayload;
import com.solbetor.finder.entities.queries.responses.payloads.SlidesPayload;
import com.solbetor.finder.entities.slides.Slide;
import com.solbetor.finder.interfaces.QueryCallback;
import com.solbetor.finder.objects.models.events.RefreshSlidesEvent;
import com.solbetor.finder.queries.BaseQuery;
import com.solbetor.finder.queries.SlidesScreenQuery;
import com.solbetor.finder.ui.lists.adapters.SlidesListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The slides of one slide screen (SlideScreen). Refresh, from the menu or when one of its slides
 * goes stale, loads the screen again by its id. While it exists it is listed in
 * GlobalVars.slideFragments, so a change of the data its slides depend on finds them.
 */
public class SlideFragment extends StandardFragment implements QueryCallback {

	/**
	 * Null until it is set or loaded; getSlideList then returns an empty list.
	 */
	private SlidesPayload slidesPayload;
	/**
	 * Sent with every reload; it stays 0 if setScreenId is never called.
	 */
	private int screenId;
	private ListView listView;
	private SlidesListAdapter adapter;
	/**
	 * Stops a second query from starting while one is still outstanding.
	 */
	private boolean isLoading = false;

	public void setSlidesPayload(SlidesPayload slidesPayload) {
		this.slidesPayload = slidesPayload;
	}

	public void setScreenId(int screenId) {
		this.screenId = screenId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the removal in onDestroy, so the shared list holds this fragment only while
		// it lives.
		GBApplication.getInstance().getGlobalVars().slideFragments.add(this);
	}

	@Override
	public void onDestroy() {
		GBApplication.getInstance().getGlobalVars().slideFragments.remove(this);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = new ListView(getActivity());
		// Turns off the cache hint, divider and selector highlight, so only the slide views
		// themselves are drawn.
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(null);
		listView.setSelector(android.R.color.transparent);
		// The adapter gets its own copy of the slides, so a later payload reaches it only through
		// setObjectList.
		adapter = new SlidesListAdapter(getSlideList(), getStandardActivity());
		adapter.setParentLayout(listView);
		listView.setAdapter(adapter);
		return listView;
	}

	public List<Slide> getSlideList() {
		// A missing payload, slides object or slide list each gives an empty list instead of a
		// NullPointerException; callers always get a new copy.
		if (slidesPayload != null && slidesPayload.getSlides() != null && slidesPayload.getSlides().getSlides() != null) {
			return new ArrayList<Slide>(slidesPayload.getSlides().getSlides());
		}
		return new ArrayList<Slide>();
	}

	/**
	 * Reloads when one of this screen's slides is among the stale ones.
	 */
	public void onEvent(RefreshSlidesEvent event) {
		List<Integer> ids = event.getSlideScheduleDependencies();
		// An event without dependency ids concerns no slide.
		if (ids == null) {
			return;
		}
		for (Slide slide : getSlideList()) {
			// One match is enough: with ids [3, 7] and slides whose schedule ids are 5 and 7, the
			// second slide triggers reload and the loop ends.
			if (ids.contains(slide.getSlideScheduleId())) {
				reload();
				return;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_refresh) {
			// Only a menu refresh shows the dialog; event-driven reloads run without one.
			getStandardActivity().loadDialog("Loading...");
			reload();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void reload() {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				// Checked when the post runs, not when reload is called; it skips the query while
				// one is in flight or once the fragment has no activity.
				if (isLoading || getStandardActivity() == null) {
					return;
				}
				isLoading = true;
				// This fragment is passed as the callback, so the answer arrives in querySuccess
				// or queryError.
				new SlidesScreenQuery(getStandardActivity(), SlideFragment.this, screenId).start();
			}
		});
	}

	@Override
	public void querySuccess(int callbackCode, BaseResponse<? extends BasePayload> response) {
		isLoading = false;
		dismissDialog();
		// Other callback codes, or an answer without a payload, keep the current slides, though
		// the flag and the dialog are still cleared.
		if (callbackCode == SlidesScreenQuery.CALLBACK_CODE && response.getPayload() != null) {
			slidesPayload = (SlidesPayload) response.getPayload();
			// Before onCreateView there is no adapter; the new payload is then used when the view
			// is built.
			if (adapter != null) {
				adapter.setObjectList(getSlideList());
			}
		}
	}

	@Override
	public void queryError(int callbackCode, BaseResponse<? extends BasePayload> response) {
		isLoading = false;
		dismissDialog();
		showQueryError(response);
	}

	@Override
	public void queryInvalidRequestSigningHash(int callbackCode, BaseResponse<? extends BasePayload> response,
			BaseQuery<? extends BasePayload, ? extends BaseRequest> query) {
		// Cleared first so a later reload is not blocked; the activity runs the retry.
		isLoading = false;
		reinitAndRetry(callbackCode, response, query);
	}

	@Override
	public boolean onSFClick(View v) {
		// Slide cells open their target; any other click returns false so the activity handles it.
		return openSlideCell(v);
	}

	@Override
	public String getScreenName() {
		return "Slide Screen";
	}
}
