/*
 * Builds the home screen in code: a vertical LinearLayout holds the logo on top and a three-column
 * GridView below it. createButtonModels fills the buttons list from the drawer order before
 * ButtonAdapter is set, and the adapter turns each model into a MainScreenButton. Each new button
 * view is kept in buttonViews, so updateBadges can later set the badge text held in GlobalVars.
 * The background and logo bitmaps follow a fixed cycle: decode, attach, detach and then recycle on
 * the handler, with the recycled fields nulled so the next decode starts fresh.
 */
package com.solbetor.finder.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solbetor.finder.R;
import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.application.GlobalVars;
import com.solbetor.finder.controllers.cache.HomeGridPreloader;
import com.solbetor.finder.entities.unsorted.WebViewDescription;
import com.solbetor.finder.objects.models.AppSections;
import com.solbetor.finder.objects.models.MainScreenAdapterModel;
import com.solbetor.finder.objects.models.drawer.DrawerSection;
import com.solbetor.finder.objects.models.drawer.DrawerSectionFactory;
import com.solbetor.finder.ui.lists.views.MainScreenButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Home as a grid: the logo above one MainScreenButton per section of the drawer order (web view
 * sections give one button per drawer web view). A button's view id is its section id, so the
 * activity's AppSectionController opens it.
 */
public class HomeGridFragment extends HomeFragment {

	/**
	 * With STRETCH_COLUMN_WIDTH set, the three columns share the full grid width.
	 */
	private static final int COLUMNS = 3;
	/** Web views shown in the drawer are the ones the grid lists too. */
	private static final int WEBVIEW_DISPLAY_LOCATION = 6;

	private LinearLayout rootLayout;
	private ImageView logo;
	private GridView grid;
	/**
	 * These models are kept in grid order, and ButtonAdapter reads them by position. The list must
	 * be filled before the adapter is attached.
	 */
	private final List<MainScreenAdapterModel> buttons = new ArrayList<MainScreenAdapterModel>();
	/**
	 * This holds every button view the adapter has created. Views are added and never removed, so
	 * updateBadges also reaches views the grid recycles.
	 */
	private final List<MainScreenButton> buttonViews = new ArrayList<MainScreenButton>();

	/**
	 * The decoded images are kept in fields so they can be detached from the views and recycled
	 * when the screen leaves the foreground.
	 */
	private Bitmap background;
	private Bitmap logoBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageCache.preloadImages(new HomeGridPreloader());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootLayout = new LinearLayout(getActivity());
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		logo = new ImageView(getActivity());
		logo.setAdjustViewBounds(true);
		rootLayout.addView(logo, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT));

		grid = new GridView(getActivity());
		grid.setNumColumns(COLUMNS);
		grid.setGravity(Gravity.CENTER);
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		// A height of 0 with weight 1 gives the grid all the height left below the logo.
		rootLayout.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		// The models are built before setAdapter, because getCount reads buttons.size().
		createButtonModels();
		grid.setAdapter(new ButtonAdapter());

		// The bitmaps are decoded first, because setLargeBitmaps only hands the current fields to
		// the views.
		createLargeBitmaps();
		setLargeBitmaps();
		return rootLayout;
	}

	private void createButtonModels() {
		GBApplication application = GBApplication.getInstance();
		// Clearing first stops a recreated view from adding duplicate buttons.
		buttons.clear();
		for (Integer sectionId : application.getAppSettings().getDrawerButtonOrder()) {
			// The home section gets no button, since this grid is the home screen.
			if (sectionId == AppSections.HOME) {
				continue;
			}
			// The WEBVIEW id expands into one button per matching web view. For example, three
			// drawer web views give three buttons with the same section id, each with a different
			// tag.
			if (sectionId == AppSections.WEBVIEW) {
				addWebViewButtons(application);
			} else {
				DrawerSection section = DrawerSectionFactory.getSectionForId(sectionId, application.getAppSettings());
				// Section ids for which the factory returns null get no button.
				if (section != null) {
					addButton(sectionId, section, section.getTitle(), null);
				}
			}
		}
	}

	private void addWebViewButtons(GBApplication application) {
		GlobalVars globalVars = application.getGlobalVars();
		// A missing level of the init response means no web view buttons at all, not an error.
		if (globalVars.initResponse == null || globalVars.initResponse.getPayload() == null
			|| globalVars.initResponse.getPayload().getWebViews() == null) {
			return;
		}
		for (WebViewDescription webView : globalVars.initResponse.getPayload().getWebViews()) {
			if (webView.getDisplayLocation() == WEBVIEW_DISPLAY_LOCATION) {
				// All web view buttons share the WEBVIEW section's style and image; only the title
				// and tag differ.
				DrawerSection section = DrawerSectionFactory.getSectionForId(AppSections.WEBVIEW, application.getAppSettings());
				addButton(AppSections.WEBVIEW, section, webView.getTitle(), webView);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void addButton(int sectionId, DrawerSection section, String title, Object tag) {
		// The style name is "MainScreenButton" followed by the section's style id, so a style id
		// of 3 gives "MainScreenButton3".
		buttons.add(new MainScreenAdapterModel(sectionId, "MainScreenButton" + section.getStyleId(), title,
			getResources().getDrawable(section.getImageId()), tag));
	}

	@Override
	public void updateBadges() {
		GlobalVars globalVars = GBApplication.getInstance().getGlobalVars();
		for (MainScreenButton button : buttonViews) {
			int id = button.getId();
			// Deals show their own badge text, while messages and more share the more badge. Other
			// buttons keep their current badge.
			if (id == AppSections.DEALS) {
				button.setBadgeNumber(globalVars.getDealsBadgeText());
			} else if (id == AppSections.MESSAGES || id == AppSections.MORE) {
				button.setBadgeNumber(globalVars.getMoreBadgeText());
			}
		}
	}

	@Override
	public void onActivityStarted() {
		// Badges are brought in line with GlobalVars each time the activity starts.
		updateBadges();
	}

	/**
	 * The grid has nothing to reload; refresh redraws the badges.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_refresh) {
			updateBadges();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void createLargeBitmaps() {
		// Decoding happens only when no usable bitmap is held. Repeat calls then cost nothing, and
		// a bitmap cleared by recycleLargeBitmaps is decoded again.
		if (background == null || background.isRecycled()) {
			background = BitmapFactory.decodeResource(getResources(), R.drawable.background_image_home);
		}
		if (logoBitmap == null || logoBitmap.isRecycled()) {
			logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.home_logo_big);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setLargeBitmaps() {
		// Before onCreateView, rootLayout is null and there is nothing to attach to.
		if (rootLayout != null) {
			rootLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), background));
			logo.setImageBitmap(logoBitmap);
		}
	}

	/**
	 * Without force the views keep their images while the screen is in front.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void clearLargeViewDrawables(boolean force) {
		// Detaching the drawables first lets the bitmaps be recycled afterwards without a view
		// still drawing them.
		if (rootLayout != null && (force || !getStandardActivity().isInForeground)) {
			rootLayout.setBackgroundDrawable(null);
			logo.setImageDrawable(null);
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
				// The foreground check runs when the task runs, not when it is posted. A screen
				// that came back in between keeps its images.
				if (force || !getStandardActivity().isInForeground) {
					if (background != null) {
						background.recycle();
						// The field is nulled after recycling, so createLargeBitmaps decodes a
						// fresh copy.
						background = null;
					}
					if (logoBitmap != null) {
						logoBitmap.recycle();
						logoBitmap = null;
					}
				}
			}
		});
	}

	@Override
	public String getScreenName() {
		return "Home Grid";
	}

	private class ButtonAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return buttons.size();
		}

		@Override
		public Object getItem(int position) {
			return buttons.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is the section id, so it repeats across web view buttons.
			return buttons.get(position).getButtonId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MainScreenButton button;
			// A view the grid passes back is reused. Otherwise a new button is created and
			// remembered for badge updates.
			if (convertView instanceof MainScreenButton) {
				button = (MainScreenButton) convertView;
			} else {
				button = new MainScreenButton("MainScreenButton", getActivity());
				buttonViews.add(button);
			}
			// A reused view is restyled with the model that is now at this position.
			button.updateViewWithStyle(buttons.get(position), getStandardActivity());
			// All known buttons get their badges refreshed after this one is styled, so a reused
			// view shows the badge of its current section.
			updateBadges();
			return button;
		}
	}
}
