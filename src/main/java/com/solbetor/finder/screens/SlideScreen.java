package com.solbetor.finder.screens;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.solbetor.finder.R;
import com.solbetor.finder.controllers.ToastFactory;
import com.solbetor.finder.entities.queries.responses.BaseResponse;
import com.solbetor.finder.entities.queries.responses.payloads.BasePayload;
import com.solbetor.finder.entities.queries.responses.payloads.SlidesPayload;
import com.solbetor.finder.fragments.SlideFragment;
import com.solbetor.finder.queries.SlidesScreenQuery;

/**
 * Shows a slide screen loaded by its id in a SlideFragment.
 */
public class SlideScreen extends StandardActivity {
	
	//constants
	private static final String ID = "SlideScreen";
	
	
	//instance/context variables and data
	private String title;
	private SlideFragment slideFragment;
	
	/** Returned Id for the screen. Passed as a parameter, which is the actual SlideScreen id*/
	private int screenId;

	public SlideScreen() {
		// -1 means no id was given. createScreenSpecific finishes for any negative id.
		screenId = -1;
	}

	@Override
	protected void setVariables(Bundle extras) {
		// A missing bundle finishes the screen. Bundle.getInt returns 0 for an absent "screen_id",
		// so that loads screen 0 rather than finishing.
		if (extras == null) {
			// something wrong...
			finish();
		} else {
			screenId = extras.getInt("screen_id");
			title = extras.getString("title");
		}
	}

	@SuppressWarnings("deprecation")
	protected void setTitle() {
		topLayout.setBackgroundColor(Color.WHITE);
		topLayout.setWillNotDraw(false);
		// scrolly is removed so the fragment can fill topLayout. The id set below is the container
		// that addFragmentToTopLayout targets.
		topLayout.removeView(scrolly);
		// id of the container the fragment is added to
		topLayout.setId(75550);
		topLayout.setTitle(title, getID(), brand, null);
	}

	@Override
	protected void createScreenSpecific(Bundle extras) {
		if (screenId > -1) {
			loadSlideScreenById();
		} else {
			// something is wrong
			finish();
		}
	}

	private void loadSlideScreenById() {
		// The dialog is dismissed in querySuccess whatever the callback code.
		loadDialog("Loading...");
		startLoadingSlideScreen(screenId);
	}
	
	/**
	 * Add the SlideFragment to the layout
	 * 
	 * @param slidesPayload Payload for loading the fragment
	 */
	private void addSlidesFragment(SlidesPayload slidesPayload) {
		// This local shadows the field. The field is set only in addFragmentToTopLayout, once the
		// commit is made.
		SlideFragment slideFragment = new SlideFragment();
		slideFragment.setSlidesPayload(slidesPayload);
		slideFragment.setScreenId(screenId);
		addFragmentToTopLayout(slideFragment, "SlideFragment");
	}
	
	private void addFragmentToTopLayout(SlideFragment fragment, String tag) {
		FragmentManager fragmentManager = getFragmentManager();
		// The commit happens only in the foreground, because a commit after the state is saved
		// throws IllegalStateException. Otherwise the screen finishes.
		if (fragmentManager != null && isInForeground()) {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(topLayout.getId(), fragment, tag);
			fragmentTransaction.commit();
			slideFragment = fragment;
		} else {
			finish();
		}
	}
	
	public void querySuccess(int callbackCode, BaseResponse<? extends BasePayload> baseResponse) {		
		if (callbackCode == SlidesScreenQuery.CALLBACK_CODE) {
			updateSlideScreen((SlidesPayload) baseResponse.getPayload());
		}
		super.querySuccess(callbackCode, baseResponse);
	}
	
	@Override
	public void queryError(int callbackCode, BaseResponse<? extends BasePayload> baseResponse) {
		super.queryError(callbackCode, baseResponse);
		// An unknown screen id or a failed load shows the server's message and finishes.
		if (callbackCode == SlidesScreenQuery.CALLBACK_CODE) {
			ToastFactory.showMessage(this, baseResponse.getMessage(), brand);
			finish();
		}
	}
	
	private void updateSlideScreen(SlidesPayload slidesPayload) {
		addSlidesFragment(slidesPayload);
		// This runs after the fragment is added, so the count and title update the finished
		// layout.
		updateMessageCount(slidesPayload.getMessageCount());
		topLayout.setTitle(title, getID(), brand, null);
		setActionBarTitleColor();
	}
	
	private void startLoadingSlideScreen(int id) {
		SlidesScreenQuery slidesScreenQuery = new SlidesScreenQuery(this,this, id);
		slidesScreenQuery.start();
	}
	
	protected boolean onSFClick(View v) {
		boolean result;
		// A click the fragment handles returns false and never reaches super.
		if (slideFragment != null && slideFragment.onSFClick(v)) { 
			result = false;
		} else {
			result = super.onSFClick(v);
		}
		return result;
	}
	
	public boolean isTrackScroll() {
		return true;
	}
	
	public int getMenuId() {
		return R.menu.main_screen_menu_slides;
	}
	
	public boolean onOptionsItemSelected (MenuItem item) {
		boolean result;
		// Refresh goes to the fragment only once it exists. Before that the menu is handled by
		// super.
		if (item.getItemId() == R.id.menu_refresh && slideFragment != null) {
			result = slideFragment.onOptionsItemSelected(item);
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	public String getID() {
		return ID;
	}
	
	/**
	 * The SlideScreenId is the actual Id of the SlideScreen
	 * 
	 * @param screenId
	 */
	public void setScreenId(int screenId) {
		this.screenId = screenId;
	}
	
	/**
	 * The SlideScreenId is the actual Id of the SlideScreen
	 * 
	 * @return SlideScreen id
	 */
	public int getScreenId() {
		return screenId;
	}
	
	@Override	
	protected String getScreenName() {
		return "Slide Screen";
	}
	
}
