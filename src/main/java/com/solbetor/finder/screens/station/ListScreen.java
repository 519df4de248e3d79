/*
 * Shows a paged list of stations for a StationListRequest read from the launching extras under
 * "request". createScreenSpecific builds the search bar, filter header, list view and footer, then
 * starts a StationListQuery. querySuccess keeps the payload in newStationList and either populates
 * the list at once or first loads an amenity sprite image, whose load reports back through
 * callback. Population appends the new page to currentStationList, passes the result to the
 * adapter and refreshes the header and footer on the handler. The "show more" footer raises the
 * request's page number and sets a loading flag; success or error clears the flag, and error or no
 * connection lowers the page again. Favorites editing runs through an ActionMode and is saved on
 * pause, on any click and when that mode closes.
 */
package com.solbetor.finder.screens.station;

import BradeVik.StyledLinearLayout;
import BradeVik.StyledListView;
import BradeVik.StyledTextView;
import BradeVik.ViewStyler;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solbetor.finder.Intents;
import com.solbetor.finder.R;
import com.solbetor.finder.application.Analytics;
import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.application.GlobalVars;
import com.solbetor.finder.controllers.ToastFactory;
import com.solbetor.finder.entities.filters.FeatureFilter;
import com.solbetor.finder.entities.filters.FilterGroup;
import com.solbetor.finder.entities.queries.requests.StationListRequest;
import com.solbetor.finder.entities.queries.responses.BaseResponse;
import com.solbetor.finder.entities.queries.responses.payloads.BasePayload;
import com.solbetor.finder.entities.queries.responses.payloads.StationDetailsPayload;
import com.solbetor.finder.entities.queries.responses.payloads.StationListPayload;
import com.solbetor.finder.interfaces.Callback;
import com.solbetor.finder.objects.FavoritesHolder;
import com.solbetor.finder.objects.SearchAutoCompleteHolder;
import com.solbetor.finder.objects.models.AppSections;
import com.solbetor.finder.queries.StationListQuery;
import com.solbetor.finder.screens.StandardActivity;
import com.solbetor.finder.ui.LayeredButton;
import com.solbetor.finder.ui.SaferAutoCompleteTextView;
import com.solbetor.finder.ui.SearchBar;
import com.solbetor.finder.ui.StandardLinearLayout;
import com.solbetor.finder.ui.StandardTextView;
import com.solbetor.finder.ui.WebImageView;
import com.solbetor.finder.ui.lists.adapters.ListScreenAdapter;
import com.solbetor.finder.utils.Favorites;
import com.solbetor.finder.utils.StagingUtils;
import com.solbetor.finder.utils.UIUtils;
import com.solbetor.finder.utils.VerifyFields;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the search-bar holder, as its own ActionMode callback for favorites editing, and as the
 * FavoritesHolder the adapter notifies when a favorite is toggled.
 */
public class ListScreen extends StandardActivity implements SearchAutoCompleteHolder, ActionMode.Callback, FavoritesHolder {
	
	
	/**
	 * Page number is changed in place by paging and reset to 1 by reload. When it is null,
	 * onResume finishes the screen.
	 */
	private StationListRequest stationListRequest;
	
	/**
	 * Copied from the request's list type, and 0 when no request was found. It selects the search
	 * bar, header, menu, section id, screen name, and the favorites handling for type 4.
	 */
	private int requestType;
	
	/**
	 * callback handles this code by dismissing the progress dialog, populating the list and
	 * enabling the buttons.
	 */
	public static final int AMENITY_SPRITE_IMAGE_LOADED_SUCCESSFULLY = 1;
	
	/**
	 * True while the favorites ActionMode is open. In that state a back press leaves edit mode
	 * instead of the screen, and saveFavorites writes to the server only while it is true.
	 */
	private boolean							editFavoritesMode		= false;

	private ListScreenAdapter 					listAdapter;
	
	private StandardLinearLayout 				showMoreLayout;
	private StandardLinearLayout				footerLayout;
	private StandardLinearLayout				disclaimerView;
	private StandardLinearLayout				headerView;
	private StyledLinearLayout					subHeaderView;
	private StyledTextView						noStationsLabel;
	private StandardTextView					standardHeaderBrandsTextView;
	private StandardTextView					standardHeaderFuelTextView;
	private StandardTextView					standardHeaderAmenitiesTextView;
	private StandardTextView					showMoreText;
	private StandardTextView					numberShownText;
	
	private int 								padding;
	
	private LayeredButton						buttonRefresh;
	private LayeredButton						buttonSearch;
	
	private SaferAutoCompleteTextView			searchBarTextView;
	
	/**
	 * Holds the list the adapter shows. After a "show more" it holds the stations of every page
	 * loaded so far.
	 */
	private StationListPayload					currentStationList;
	/**
	 * Holds the latest query payload until updateListData promotes it to currentStationList.
	 */
	private StationListPayload					newStationList;
	
	private StandardLinearLayout				superLayout;		//the layout that holds everything on the station list screen
	
	private StyledListView 						listView;			//the actual list (included within superLayout)
	
	/**
	 * Lets the Runnable in loadAmenityImages pass this activity as a Callback, because inside the
	 * Runnable "this" is the Runnable.
	 */
	private final Callback						thisCallback			= this;
	
	/**
	 * Sprite image that amenity icon bitmaps are taken from. It stays null until loadAmenityImages
	 * runs.
	 */
	private WebImageView						amenitySpriteWebImageView;
	
	/**
	 * Stored in onCreateActionMode so the favorites count title can be refreshed while stations
	 * are toggled.
	 */
	private ActionMode							actionModeMenu;
	
	/**
	 * Blocks a second page request while one is in flight. It is set in loadMoreStations and
	 * cleared on success, on error, or when there is no connection.
	 */
	private boolean isCurrentlyLoadingMoreStations;
	
	/**
	 * True from onPause until the end of the next onResume. A preference change therefore triggers
	 * a reload only after a real pause, not on the first resume after creation.
	 */
	private boolean isPaused = false;
	
	
	@Override
	protected void onPreCreate() {
		// Reads the request early so requestType is known before layouts are built. setVariables
		// repeats the same read.
		setRequestFromBundle(extras);
	}
	
	
	@Override
	public void onPause() {
		// Set before anything else so onResume can tell this resume follows a pause.
		isPaused = true;
		// searchBarTextView stays null when the search bar is hidden for type 11, so the keyboard
		// is handled only when it exists.
		if(searchBarTextView != null) {
			hideKeyboard();
			searchBarTextView.clearFocus();
		}
		// Saves favorite edits before the activity leaves the foreground, but only while in edit
		// mode.
		saveFavorites();
		super.onPause();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// The three cases are exclusive. A missing request ends the screen. Preferences changed
		// during a pause cause a full reload with the buttons disabled until data arrives.
		// Otherwise, a change of distance unit only reformats the rows without a new query.
		if (stationListRequest == null) {
			finish();
		} else if (havePreferencesChanged() && isPaused) {
			disableButtons();
			reload();
		} else if (hasDistanceUnitChanged() && listAdapter != null && prefs != null) {
			listAdapter.updateDistance(prefs.getDistanceUsed());
			listAdapter.notifyDataSetChanged();
		}
		isPaused = false;
	}
	
	
	@Override
	protected void createScreenSpecific(Bundle extras) {
		// superLayout must exist before the search bar, header and list are added to it. The order
		// of these calls is the order of the views on screen.
		setScreenLayouts();
		setSearchBar();
		addHeaders();
		addListView(); 
		createFooter();
		updateFooterShowMoreText();
		updateFooterDisclaimerText();
		//if this is a new list, start searching
		if (stationListRequest != null) {
			startSearch(stationListRequest, true);
		}
		// The footer is attached before setListAdapter, because older Android ListView versions
		// accept footer views only before an adapter is set.
		addFooter();
		setListAdapter();
		// Kept invisible until a query result populates the list.
		listView.setVisibility(View.INVISIBLE);
		if (requestType == 4) {
			getActionBar().setTitle(getGBApplication().getAppSettings().getFavouritesTitle());
		}
	}
	
	
	private void setRequestFromBundle(Bundle bundle) {
		if (bundle != null) {
			// A missing bundle or request leaves both fields unchanged, so requestType stays 0 and
			// onResume finishes the screen.
			stationListRequest = (StationListRequest) bundle.get("request");
			if (stationListRequest != null) {
				requestType = stationListRequest.getRequestListType();
			}
		}
	}


	@Override
	protected void setVariables(Bundle extras) {
		setRequestFromBundle(extras);
		// Converts 8 dp to pixels. For example, at density 2.0 this gives 16 px, which the header
		// uses as half on the left and double on the right.
		padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());//margin from left and right
	}

	@Override
	protected void setTitle() {
		topLayout.setTitle("ListScreen", brand);
        topLayout.setWillNotDraw(false);
        topLayout.setBackgroundColor(Color.WHITE);
        setTitleBarButtons(topLayout.getScreenTitle(), topLayout.getScreenTitle().getText());
	}
	
	
	private void setScreenLayouts() {
		//set up the super layout
        scrolly.removeAllViews();
        if (scrolly.getParent() == topLayout) {
        	topLayout.removeView(scrolly);
        }
        
        superLayout = UIUtils.addLinearToLayout(false, "scrollymore_super", brand, topLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f), thisActivity);
        superLayout.setWillNotDraw(false);

	}
	
	private void setSearchBar() {
		// Added first so the search bar sits above the header and the list.
		SearchBar searchBar = SearchBar.addSearchBarToLayout(superLayout, brand, this, this);
		//if this is an internal building map list then hide the search bar
		if (requestType != 11) {
			showSearchBar(searchBar);
		} else {
			hideSearchBar(searchBar);
		}
	}
	
	
	private void addHeaders() {
		addStandardHeader();
	}
	
	
	private void addListView() {
		listView = new StyledListView("List", this);
		// A transparent cache colour hint avoids a solid background showing behind rows while
		// scrolling.
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setFadingEdgeLength(10);
		superLayout.addView(listView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f));
	}
	
	
	private void setListAdapter() {
		// Built with currentStationList, which is still null at creation. Data arrives later
		// through setList in updateListData.
		listAdapter = new ListScreenAdapter(currentStationList, this, this);
		listView.setAdapter(listAdapter);
		// Records the current distance unit on the adapter, so hasDistanceUnitChanged can compare
		// against it on resume.
		listAdapter.updateDistance(prefs.getDistanceUsed());
	}
	
	
	private void createFooter() {
		createFooterLayout();
		addFooterSeparator();
		addFooterShowMore();
		addFooterDisclaimer();
	}
	
	private void addFooter() {
		listView.addFooterView(footerLayout);
	}
	
	
	private void createFooterLayout() {
		footerLayout = UIUtils.addLinearToLayout(false, "footer", brand, null, this);
		footerLayout.setBackgroundColor(Color.WHITE);
	}
	
	private void addFooterSeparator() {
		View separatorView = new View(this);
	   	separatorView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1));
	   	separatorView.setBackgroundColor(res.getColor(R.color.separator_color));
	   	footerLayout.addView(separatorView);
	}
	
	
	/**
	 * The "show more" row handles clicks through onSFClick. showFooterNoMoreResults removes its
	 * listener once every record is shown, and showFooterMoreResults sets it again.
	 */
	private void addFooterShowMore() {
		int cellPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
		showMoreLayout = UIUtils.addLinearToLayout(false, "listscreen_showmore", brand, footerLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT), this);
		showMoreLayout.setOnClickListener(this);
		showMoreLayout.setBackgroundDrawable(res.getDrawable(R.drawable.list_row_background));
		showMoreLayout.setPadding(cellPadding, cellPadding, cellPadding, cellPadding);
		Analytics.addAction(showMoreLayout, "", "Show More");
		showMoreText = UIUtils.addTextToLayout("", "showmore", brand, showMoreLayout, this);
		numberShownText = UIUtils.addTextToLayout("", "numbershown", brand, showMoreLayout, this);
	}

	
	private void addFooterDisclaimer() {
		int cellPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
		disclaimerView = UIUtils.addLinearToLayout(false, "DisclaimerView", brand, footerLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT), this);
		// Hidden until a payload carries a combined price disclaimer.
		disclaimerView.setVisibility(View.GONE);
		disclaimerView.setPadding(cellPadding, 0, cellPadding, 0);
	}
	
	
	//adds the clickable header view
	private void addHeaderView() {
		// The header stays gone until setHeaderVisibility finds fuel, brand or amenity content. A
		// click on it opens settings through onSFClick.
		headerView = new StandardLinearLayout("list_list_header", brand, this);
		headerView.setOrientation(LinearLayout.HORIZONTAL);
		headerView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.0f));
		headerView.setGravity(Gravity.CENTER);
		headerView.setVisibility(View.GONE);
		headerView.setOnClickListener(this);
		headerView.setFocusable(true);
		Analytics.addAction(headerView, "Open ","Settings (header)");
		superLayout.addView(headerView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.0f));
	}
	
	//displays filter information as a header
	private void addStandardHeader() {
		addHeaderView();
		headerView.setPadding(padding/2, padding, padding*2, padding);
		// Type 11 gets no sub-header. hasHeaderFuels, hasHeaderBrands and hasHeaderAmenities all
		// require subHeaderView, so for this type the header stays hidden.
		if (requestType != 11) {
			createSubHeaderLayout();
			addStaticSearchPreferencesHeader();
			addHeaderArrow();
		}
	}
	
	private void addStaticSearchPreferencesHeader() {
		new StandardTextView("fuelpref", brand, this).setGravity(Gravity.LEFT);
		// The fuel, brand and amenity labels are not built here. updateHeaderFields creates them
		// lazily through the updateStatic methods once data arrives.
		setHeaderVisibility();
		// The separator is added once at build time. Its condition follows Java precedence: either
		// a valid payload with more than one fuel filter, or at least one selected amenity filter.
		if (staticHeaderHasContent()) {
			superLayout.addView(createSeparator());
		}
	}
	
	private void setHeaderVisibility() {
		boolean showHeader = hasHeaderFuels() || hasHeaderBrands() || hasHeaderAmenities();
		if (showHeader) {
			headerView.setVisibility(View.VISIBLE);
		} else {
			headerView.setVisibility(View.GONE);
		}
	}
	
	private void createSubHeaderLayout() {
		subHeaderView = UIUtils.addLinearToLayout(false, "subHeader", Color.WHITE, headerView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f), this);
	}
	
	
	private void addStaticHeaderFuelLabel() {
		// Once created, the view is no longer null, so updateStaticFuelLabel fills its text
		// instead of calling back here. When hasHeaderFuels is false, nothing is built and the
		// next update tries again.
		if (hasHeaderFuels()) {
			standardHeaderFuelTextView = UIUtils.addTextToLayout("", "fuelpref", brand, subHeaderView, this);
			standardHeaderFuelTextView.setTextColor(0xFF636363);
			standardHeaderFuelTextView.setGravity(Gravity.LEFT);
			updateStaticFuelLabel();
		}
	}
	
	
	private void addStaticHeaderBrandsLabel() {
		if (hasHeaderBrands()) {
			// The label starts as the plural station description and current brand name.
			// updateStaticBrandsLabel then rewrites it and applies visibility for the request
			// type.
			standardHeaderBrandsTextView = UIUtils.addTextToLayout(getGBApplication().getAppSettings().stationDescriptionPlural + ": " + getCurrentBrandName(), "brandname", brand, subHeaderView, this);
			standardHeaderBrandsTextView.setTextColor(0xFF636363);
			updateStaticBrandsLabel();
		}
	}
	
	private void addStaticHeaderAmenitiesLabel() {
		if (hasHeaderAmenities()) {
			// Unlike the other labels, its text and visibility are set before it is added to
			// subHeaderView.
			standardHeaderAmenitiesTextView = new StandardTextView("amenitiestext", brand, this);
			standardHeaderAmenitiesTextView.setGravity(Gravity.LEFT);
			standardHeaderAmenitiesTextView.setTextColor(0xFF636363);
			updateStaticAmenitiesLabel();
			subHeaderView.addView(standardHeaderAmenitiesTextView);
		}
	}
	
	
	private void addHeaderArrow() {
		ImageView img = new ImageView(this);
		img.setImageResource(R.drawable.header_arrow);
		headerView.addView(img, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.0f));
	}
	
	
	private void showSearchBar(SearchBar searchBar) {
		buttonRefresh = searchBar.getRefreshButton();
        buttonSearch = searchBar.getSearchButton();
        Analytics.addAction(buttonRefresh, "", "Refresh");
        Analytics.addAction(buttonSearch, "", "Search");
        // The near-me button is hidden on this screen, and the hint shows the search string passed
        // in the intent extras.
        searchBar.getNearMeButton().setVisibility(View.GONE);
        searchBarTextView = searchBar.getText();
        //get search name from bundle
        searchBarTextView.setHint(getIntent().getExtras().getString("search_string"));
	}
	
	private void hideSearchBar(SearchBar searchBar) {
		searchBar.setVisibility(View.GONE);
	}

	private View createSeparator() {
		View separatorView = new View(this);
	   	separatorView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1));
	   	separatorView.setBackgroundColor(Color.BLACK);
	   	return separatorView;
	}
	
	private boolean startSearch(StationListRequest stationListRequest, boolean isFirstSearch) {
		// Returns false only when a later search fails for lack of a connection. A first search
		// without a connection shows a toast and closes the screen.
		boolean result = true;
		if(checkConnection()) {
			startStationListQuery(stationListRequest, isFirstSearch);
		} else {
			ToastFactory.showMessage(this, "internet_error", getGBApplication().getAppSettings().getDefaultBrand());
			if (isFirstSearch) {
				finish();
			} else {
				// Undoes the page increment and the loading flag set by loadMoreStations, so the
				// next "show more" asks for the same page again.
				stationListRequest.setPageNumber(stationListRequest.getPageNumber() - 1);
				isCurrentlyLoadingMoreStations = false;
				result = false;
			}
		}
		return result;
	}
	
	
	@Override
	public void callback(int callbackCode, Object... values) {
		// The superclass sees every code first. Only the sprite-loaded code is handled here.
		super.callback(callbackCode, values);
		
		switch (callbackCode) {
			case AMENITY_SPRITE_IMAGE_LOADED_SUCCESSFULLY:
				dismissProgressDialog();
				populateListData();
				enableButtons();
				break;
		}//end switch
	}
	
	@Override
	public void querySuccess(int callbackCode, BaseResponse<? extends BasePayload> response) {
		// A null payload closes the screen before checkForLanguageChange. Every other path reaches
		// that check after the switch.
		super.querySuccess(callbackCode, response);
		switch(callbackCode) {
			case StationListQuery.CALLBACK_CODE:

				newStationList = (StationListPayload) response.getPayload();
				if(newStationList == null) {
					ToastFactory.showMessage(this, "Error loading stations.");
					finish();
					return; 
				}
				newStationList.setRowLines();
				// Clearing the flag here lets the footer request the next page again. An error
				// response clears it in queryError.
				isCurrentlyLoadingMoreStations = false;
				if (newStationList != null  && newStationList.hasStations()) {
					// With a sprite to load, population is deferred. The sprite load reports
					// through callback with code 1, which then calls populateListData.
					if (shouldLoadAmenityImages()) {
						loadAmenityImages(); //populates list data which uses amenity sprite after loading
						listView.setVisibility(View.VISIBLE);
					} else {
						populateListData();
					}
				} else {
					// An empty result shows a message and, when there are no stations at all, the
					// no-results label.
					noStationsFound(response);
				}
				break;
				
		}//end switch
		checkForLanguageChange();
	}
	
	
	//amenity images are only loaded when a sprite image exists and icons may be shown per row
	private boolean shouldLoadAmenityImages() {
		// A configured maximum of 0 icons per row skips the sprite load even when the payload
		// names an image.
		return !VerifyFields.isNull(newStationList.getImageFeatureGroup().getFeatureGroupImage()) && (application.getAppSettings().getMaximumAmenityIconsPerRow() > 0);
	}
	
	@Override
	public void queryError(int callbackCode, BaseResponse<? extends BasePayload> response) {
		super.queryError(callbackCode, response);
		switch(callbackCode) {
			case StationListQuery.CALLBACK_CODE:
				if (isCurrentlyLoadingMoreStations) {
					// The next "show more" asks for the failed page again.
					isCurrentlyLoadingMoreStations = false;
					stationListRequest.setPageNumber(stationListRequest.getPageNumber() - 1);
				}
				ToastFactory.showMessage(thisActivity, response.getMessage(), Toast.LENGTH_LONG);
				break;
		}
		checkForLanguageChange();
	}
	
	
	private void startStationListQuery(StationListRequest stationListRequest, boolean isFirstSearch) {
		// Shows a loading dialog keyed "LoadingStationsPlural" before the query starts. The result
		// arrives later in querySuccess or queryError.
		loadDialog("LoadingStationsPlural");
		StationListQuery query = new StationListQuery(this, this, stationListRequest);
		query.start();
	}


	private boolean loadMoreStations() {
		// Requests the next page only when no page is loading and fewer stations are shown than
		// the paging maximum. For example, with 40 of 45 shown on page 2, the request moves to
		// page 3. With 45 of 45 shown, nothing happens and false is returned.
		boolean result = false;
		if (!isCurrentlyLoadingMoreStations && currentStationList != null && currentStationList.getStations() != null && currentStationList.getPaging() != null && 
				currentStationList.getStations().size() < currentStationList.getPaging().getMaxRecords()) {
			stationListRequest.setPageNumber(stationListRequest.getPageNumber() + 1);
			isCurrentlyLoadingMoreStations = true;
			result = startSearch(stationListRequest, false);
		}
		return result;
	}
	
	/**
	 * Bitmaps are set on the new page before it is merged. saveLastSearch stores the intent's
	 * search string, and the header and footer refresh after the adapter holds the merged list.
	 */
	private void populateListData() {
		setAmenityImages();
		saveLastSearch();
		populateListWithStations();
		postPopulateListData();
	}
	
	private void postPopulateListData() {	
		updateHeaderFields(); //update header items so we can determine the header's visibility based on them being null or not
		updateFooterFields();
	}


	
	private void saveLastSearch() {
		// Adds the "search_string" intent extra to the saved searches on every successful
		// population, including each extra page.
		prefs.updateSavedSearches(getIntent().getExtras().getString("search_string"));
	}
	
	
	private void populateListWithStations() {
		// On later pages, the new payload takes over the existing stations with the new page
		// appended. For example, 20 shown plus 20 new gives 40, while the payload keeps its own
		// paging values.
		if (!isCurrentListEmpty()) { 
			newStationList.setStations(mergeStationArrays(currentStationList.getStations(), newStationList.getStations()));
		}
		listView.setVisibility(View.VISIBLE);
		if (noStationsLabel != null) {
			noStationsLabel.setVisibility(View.GONE);
		}
		updateListData();
	}
	

	/**
	 * Appends in order to stationList1 and returns that same list, so the current list's station
	 * array is changed in place.
	 */
	private ArrayList<StationDetailsPayload> mergeStationArrays(ArrayList<StationDetailsPayload> stationList1, ArrayList<StationDetailsPayload> stationList2) {
		for (StationDetailsPayload station : stationList2) {
			stationList1.add(station);
		}
		return stationList1;
	}


	/**
	 * Keeps the empty payload as the current list so the footer hides. The server's message is
	 * shown when it has one, and a default "no station found" text otherwise.
	 */
	private void noStationsFound(BaseResponse response) {
		listView.setVisibility(View.INVISIBLE);
		currentStationList = newStationList;
    	if(currentStationList != null && !VerifyFields.isNull(response.getMessage())) {
    		ToastFactory.showMessage(thisActivity, response.getMessage(), Toast.LENGTH_LONG);
    	} else {
    		ToastFactory.showMessage(thisActivity, "listscreen|noStationFound", getGBApplication().getAppSettings().getDefaultBrand());//no stations found
    	}
    	if(!currentStationList.hasStations()) {
    		showNoStationsSection();
    	}
		postPopulateListData();
	}
	
	
	private void showNoStationsSection() {
    	// The label is created once on first use and only shown again afterwards.
    	listView.setVisibility(View.GONE);
    	if (noStationsLabel == null) {
     		noStationsLabel = UIUtils.addTextToLayout("No results found.\nPlease try another search.", "NoStationsLabel", brand, superLayout, thisActivity);
     	   	noStationsLabel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
     	   	noStationsLabel.setGravity(Gravity.CENTER);
    	} else {
     		noStationsLabel.setVisibility(View.VISIBLE);
    	}
	}

	
	private void updateHeaderFields() {
		// Posted to the handler, so the labels update after the current message finishes. Missing
		// labels are created lazily inside the update calls.
		getHandler().post(new Runnable() {
	    	public void run() {
	    	   setHeaderVisibility();
	 	       updateStaticFuelLabel();
	 	       updateStaticBrandsLabel();
	 	       updateStaticAmenitiesLabel();
	    	}
		});
	}
	
	private void updateFooterFields() {
		getHandler().post(new Runnable() {
	    	public void run() {
	    	   updateFooterShowMoreText();
	 	       updateFooterDisclaimerText();	 	    		
	    	}
		});
	}
	
	
	private void updateListData() {
		// Centring on the first station gives getCenterGeoPoint and getZoom their values for the
		// map.
		currentStationList = newStationList;
		currentStationList.setCenterWithFirstStation();
		
		listAdapter.setList(currentStationList);
		listView.setVisibility(View.VISIBLE);
		// Keeps the action mode title count in step with the stations now shown.
		updateFavoritesCount();
	}
	
		
	private void updateStaticFuelLabel() {
		if (standardHeaderFuelTextView == null) {
			addStaticHeaderFuelLabel();
		} else {	
			String headerText;
			// Fuel preference 0 selects the "all stations" text, and getCurrentFuelName then
			// returns the literal "All Fuels_Unstyled". Any other value uses the "some stations"
			// text with that fuel's name substituted.
			if (getFuelPreference() == 0) {
				headerText = GBApplication.getInstance().getAppSettings().getShowAllStations();
			} else {
				headerText = GBApplication.getInstance().getAppSettings().getShowSomeStations();
			}
			standardHeaderFuelTextView.updateDefaultText(UIUtils.stringSubstitute(headerText, getCurrentFuelName()));
		}
	}
	
	
	private void updateStaticBrandsLabel() {
		if (standardHeaderBrandsTextView == null) {
			addStaticHeaderBrandsLabel();
		} else {
			standardHeaderBrandsTextView.updateDefaultText(getGBApplication().getAppSettings().stationDescriptionPlural + ": " + getCurrentBrandName());  //update text
			setBrandsTextViewVisibility();
		}
	}
	
	
	private void updateStaticAmenitiesLabel() {
		if (standardHeaderAmenitiesTextView == null) {
			addStaticHeaderAmenitiesLabel();
		} else {
			setAmenitiesTextViewVisibility();
			String amenitiesText;
			// An app setting chooses between listing the selected amenity names and showing only
			// their count.
			if (getGBApplication().getAppSettings().getShowAmenityFilterNamesInList()) {
				amenitiesText = getCurrentAmenitiesString();
			} else {
				amenitiesText = getCurrentAmenitiesCountString();
			}
			standardHeaderAmenitiesTextView.updateDefaultText(amenitiesText);
		}
	}
	
	private void updateFooterShowMoreText() {
		// The footer shows only when there are stations. For example, 40 shown of a maximum of 45
		// offers more results, while 45 of 45 shows the final count.
		if (currentStationList != null && currentStationList.hasStations()) {
			footerLayout.setVisibility(View.VISIBLE);
			if (currentStationList.getStations().size() < currentStationList.getPaging().getMaxRecords()) {
				showFooterMoreResults();
			} else {
				showFooterNoMoreResults();
			}
		} else {
			footerLayout.setVisibility(View.GONE);
		}
	}
	
	
	private void updateFooterDisclaimerText() {
		if (currentStationList != null && !VerifyFields.isNull(currentStationList.getCombinedPriceDisclaimer())) {
			disclaimerView.setVisibility(View.VISIBLE);
	    	// Rebuilt from empty on every update, so repeated refreshes do not stack disclaimer
	    	// text.
	    	disclaimerView.removeAllViews();
	    	
    		View separatorView = new View(this);
    	   	separatorView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1));
    	   	separatorView.setBackgroundColor(res.getColor(R.color.separator_color));
    	   	disclaimerView.addView(separatorView);
    	   	StandardTextView disclaimerTextView = UIUtils.addTextToLayout(currentStationList.getCombinedPriceDisclaimer(), "list_list_disclaimer", brand, disclaimerView, this);
    	   	disclaimerTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		} else {
			disclaimerView.setVisibility(View.GONE);
		}
	}
	
	
	private void setBrandsTextViewVisibility() {
		if (!isStandardSearch()) {
			standardHeaderBrandsTextView.setVisibility(View.GONE);
		} else {
			standardHeaderBrandsTextView.setVisibility(View.VISIBLE);
		}
	}
	
	private void setAmenitiesTextViewVisibility() {
		List<Integer> selectedAmenities = getGBApplication().getGlobalVars().getAmenityFilters(this);
		// Hidden when no amenity filter is selected or the request is not a standard search.
		if (selectedAmenities.size() < 1 || !isStandardSearch()) {
			standardHeaderAmenitiesTextView.setVisibility(View.GONE);
		} else {
			standardHeaderAmenitiesTextView.setVisibility(View.VISIBLE);
		}
	}
	
	
	private void setAmenityImages() {
		// Bitmaps are set only when the list uses amenity images and the sprite drawable has
		// actually loaded.
		if (newStationList.hasAmenityImages() && amenitySpriteLoaded()) {
			newStationList.setBitmaps(amenitySpriteWebImageView, this);
		}
	}
	
	
	private void loadAmenityImages() {
		if (newStationList != null) {
			getHandler().post(new Runnable() {

				@Override
				public void run() {
					// Scales the image height by screen density and asks the server for that size.
					// For example, a height of 20 at density 1.5 requests 30 px. The image view
					// reports completion through thisCallback.
					int imageHeight = (int)(newStationList.getImageFeatureGroup().getImageHeight() * metrics.density);
					amenitySpriteWebImageView = new WebImageView(StagingUtils.getURL(), newStationList.getImageFeatureGroup().getFeatureGroupImage() + "?height=" + imageHeight, "ListScreenIconsImage", -1, thisActivity, thisCallback, 0, imageHeight);	
				}
				
			});
		}
	}
	
	
	
	private void showFooterMoreResults() {
		String numberOfResultsRemaining;
		// Counts shown results as pageSize × pageNumber. For example, pageSize 20, page 2 and
		// maxRecords 45 give 40 shown and 5 remaining. The row therefore gets "5" (the smaller of
		// 20 and 5) and "40" of "45".
		int currentResults = currentStationList.getPaging().getPageSize() * currentStationList.getPaging().getPageNumber();
		int resultsRemaining = currentStationList.getPaging().getMaxRecords() - currentResults;
		numberOfResultsRemaining = Integer.toString(Math.min(currentStationList.getPaging().getPageSize(), resultsRemaining));  // number of results remaining
		
		showMoreText.setTypeface(Typeface.DEFAULT_BOLD);
		showMoreText.setArgs(numberOfResultsRemaining);
		showMoreText.setID("ShowMore");
		ViewStyler.styleView(showMoreText, brand);
		
		String maxRecordsString = Integer.toString(currentStationList.getPaging().getMaxRecords());
		String currentResultsString = Integer.toString(currentResults);
		
		numberShownText.resetText();
		numberShownText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12); 
		numberShownText.setArgs(currentResultsString, maxRecordsString);
		numberShownText.setID("numbershown");
		ViewStyler.styleView(numberShownText, brand);
		
		// Restores the click listener that showFooterNoMoreResults may have removed.
		showMoreLayout.setOnClickListener(this);
		numberShownText.setVisibility(View.VISIBLE);
	}
	
	private void showFooterNoMoreResults() {
		String maxRecordsString = Integer.toString(currentStationList.getPaging().getMaxRecords());
		
		showMoreText.resetText();
		showMoreText.setTypeface(Typeface.DEFAULT);
		showMoreText.setArgs(maxRecordsString, maxRecordsString);
		showMoreText.setID("ShowMax");
		ViewStyler.styleView(showMoreText, brand);
		
		// With every record shown, the row is no longer clickable and the counter line is hidden.
		showMoreLayout.setOnClickListener(null);
		numberShownText.setVisibility(View.GONE);
	}
	
	
	@Override
	protected boolean onSFClick(final View v) {
		boolean result = true;
		int id = v.getId();
		
		// Favorite edits are saved on every click before it is handled, so leaving through any
		// button keeps them.
		saveFavorites();
		
		//buttons
		if (v == buttonSearch) { 
			result = searchBarTextView.startSearch();
		} else if (v == buttonRefresh) {
			result = reload();
		} else if (v == showMoreLayout) {
			result = loadMoreStations();
		} else if (v == headerView) {
			openSettings();
		} else {
			// The favorites section on the type 4 list only closes the drawer and returns false,
			// skipping the superclass handler. Near me and search finish this screen before the
			// superclass handles the click.
			if (id == AppSections.FAVORITES) {
				if (requestType == 4) {
					closeDrawer();
					return false;
				}
				finish();
			} else if (id == AppSections.NEAR_ME || id == AppSections.SEARCH) {
				finish();
			}
			result = super.onSFClick(v);
		}
		return result;
	}
	
	
	@Override
	protected void startSearch() {
		// The list closes first, so the superclass search does not return to this screen.
		finish(); 
		super.startSearch();
	}
	
	
	@Override
	public void onBackPressed() {
		// While editing favorites, back only leaves edit mode.
		if(!editFavoritesMode) {
			super.onBackPressed();
		} else {
			toggleEditFavoritesMode();
		}
	}
	
	
	private void toggleEditFavoritesMode() {
		// Entering starts the ActionMode and locks the drawer. Leaving a type 4 list refreshes the
		// rows from the saved favorites, updates the footer, and shows the empty label when no
		// stations remain. Both directions pass the new state to the adapter.
		editFavoritesMode = !editFavoritesMode;
		
		if(editFavoritesMode) {
			startActionMode(this);
			disableDrawer();
		} else {
			if(stationListRequest.getRequestListType() == 4) {
				listAdapter.refreshFavorites(this);
				updateFooterShowMoreText();
				if(!currentStationList.hasStations()) {
					showNoStationsSection();
				}
			}
			enableDrawer();
		}
		listAdapter.setEditMode(editFavoritesMode);
	}
	
	
	public void saveFavorites() {
		if(editFavoritesMode) {
			// Outside edit mode there is nothing to save, so no server write happens.
			Favorites.saveServerFavorites(this);
		}
	}
	
	
	public boolean reload() {
		// Starts again from page 1 with the request rebuilt from current preferences. A type 4
		// list needs at least one favorite, and type 3 closes the screen and opens near me. Both
		// early exits return true without a query.
		boolean result = true;
		enableButtons();
		stationListRequest.setPageNumber(1);
		clearList();
		if (listAdapter != null) {
			listAdapter.updateDistance(prefs.getDistanceUsed());
		}
		stationListRequest.updateRequest(this);
		if(stationListRequest.getRequestListType() == 4) {
			List<Integer> favorites = Favorites.getFavorites();
			if(favorites.size() < 1) { //no favorites, can't show screen
				ToastFactory.showMessage(this, "StationList.Toast.NoFavorites", "You have no favorites to display.", getGBApplication().getAppSettings().getDefaultBrand(), new Object[0]);
				finish();
				return result;
			} else {
				stationListRequest.setStationList(favorites);
			}
		} else if (stationListRequest.getRequestListType() == 3) {
			finish();
			appSectionController.clickNearMe();
			return result;
		}
		
		result = startSearch(stationListRequest, false);
		return result;
	}
	

	private void clearList() {
		// Posted to the handler. Nulling currentStationList makes the following header and footer
		// updates hide the footer and disclaimer.
		getHandler().post(new Runnable() {
	    	public void run() {
	    		if (listAdapter != null) {
	    			listAdapter.clear();
	    			listAdapter.notifyDataSetChanged();
				}
	    		currentStationList = null;
	    		updateHeaderFields();
	    		updateFooterFields();
	    	}
		});
	}
	
	
	private void openSettings() {
	  	Intents intents = new Intents(this);
	  	intents.startSettings(true);		
	}
	

	private String getCurrentAmenitiesCountString() {
		GBApplication application = GBApplication.getInstance();
		int numberSelectedAmenities = application.getGlobalVars().getAmenityFilters(this).size();
		String filterText = application.getAppSettings().getAmenityFiltersAppliedPlural();
		
		// 0 selected uses the "none" text directly. 1 uses the singular text, and any other count
		// uses the plural with the count substituted, for example "3".
		if (numberSelectedAmenities == 1) {
			filterText = application.getAppSettings().getAmenityFiltersAppliedSingular();
		} else if (numberSelectedAmenities == 0) {
			return application.getAppSettings().getAmenityFiltersAppliedNone();
		}
		return UIUtils.stringSubstitute(filterText, "" + numberSelectedAmenities);
	}
	
	
	//returns the names of the amenities selected by the user, or the "any amenities" text if none are selected
	private String getCurrentAmenitiesString() {
		List<Integer> selectedAmenities = getGBApplication().getGlobalVars().getAmenityFilters(this);
		int numberSelectedAmenities = selectedAmenities.size();
		String currentAmenitiesText = getGBApplication().getAppSettings().getListScreenAmenitiesListLabel();
		if (numberSelectedAmenities == 0) {
			currentAmenitiesText += getGBApplication().getAppSettings().getListScreenAnyAmenities();
		}
		
		boolean isFirstAmenityFound = true;
		// Each selected id is searched across every amenity group. A match in several groups adds
		// the name each time, and an id with no match adds nothing. Commas go only between found
		// names, so ids matching "A" and "B" give the label followed by "A, B".
		for (int i = 0; i < numberSelectedAmenities; i++) {
			int selectedAmenityId = selectedAmenities.get(i);
			
			//get the amenities list and compare needed id to it, return the name of the found match
			List<FilterGroup> amenityFilters = getGBApplication().getGlobalVars().initResponse.getPayload().getFilterGroups().getAmenities();				
			int size = amenityFilters.size();
			for (int j = 0; j < size; j++) {
				List<FeatureFilter> filtersList = amenityFilters.get(j).getFilters();
				int filterSize = filtersList.size();
				for (int k = 0; k < filterSize; k++) {
					if (filtersList.get(k).getFeatureId() == selectedAmenityId) {
						if (!isFirstAmenityFound) {
							currentAmenitiesText += ", ";
						}
						currentAmenitiesText += filtersList.get(k).getDisplayName();
						isFirstAmenityFound = false;
					}
				}
			}
		}
		return currentAmenitiesText;
	}
	
	
	private String getCurrentFuelName() {
		GBApplication application = GBApplication.getInstance();
		
		int fuelPreference = getFuelPreference();
		// Preference 0 yields the literal "All Fuels_Unstyled". Any other value is looked up as a
		// fuel name in GlobalVars.
		return (fuelPreference == 0) ? "All Fuels_Unstyled" : application.getGlobalVars().getFuelName(fuelPreference);
	}
	
	
	private boolean staticHeaderHasContent() {
		// Java precedence groups this as (valid payload and more than one fuel filter) or (at
		// least one amenity filter).
		return isInitPayloadValid() && (application.getGlobalVars().initResponse.getPayload().getFilterGroups().getFuelTypes() != null) && 
				(application.getGlobalVars().initResponse.getPayload().getFilterGroups().getFuelTypes().getFilters().size() > 1) ||
				application.getGlobalVars().getAmenityFilters(this).size() > 0;
	}

	
	private boolean isStandardSearch() {
		// Types 4, 0 and 11 are not standard searches, so brand labels are hidden for them and
		// amenity labels are hidden too.
		return (requestType != 4 && 
				requestType != 0 && 
				requestType != 11);
	}
	
	
	private boolean isCurrentListEmpty() {
		return currentStationList == null || currentStationList.getStations() == null || currentStationList.getStations().size() < 1;
	}
	
	
	private boolean hasHeaderFuels() {
		boolean hasHeaderFuels = false;
		if (isInitPayloadValid() && application.getGlobalVars().initResponse.getPayload().getFilterGroups() != null) {
			// True only when the payload has more than one fuel filter and the sub-header exists.
			// For example, a single filter gives false, and so does type 11, which has no
			// sub-header.
			hasHeaderFuels =  (application.getGlobalVars().initResponse.getPayload().getFilterGroups().getFuelTypes() == null) 
					         ? 
					          false //fuelTypes is null
					          	 : 
					          	 (application.getGlobalVars().initResponse.getPayload().getFilterGroups().getFuelTypes().getFilters() == null) 
					          	 	? 
					          	 	false //fuelTypes filters is null 
					          	 	   : 
					          	 	   (application.getGlobalVars().initResponse.getPayload().getFilterGroups().getFuelTypes().getFilters().size() < 2) //is there more than just the "all fuels" option?
					          	 	   	? 
					          	 	   	false
					          	 	   	: (subHeaderView != null); //subHeaderView exists so all checks above passed
		}
		return hasHeaderFuels;
	}
	
	
	private boolean hasHeaderAmenities() {
		GBApplication application = GBApplication.getInstance();
		List<Integer> selectedAmenities = application.getGlobalVars().getAmenityFilters(this);
		int numberSelectedAmenities = selectedAmenities.size();
		// At least one selected amenity filter and an existing sub-header are required.
		return (numberSelectedAmenities >= 1 && subHeaderView != null);
	}
	
	
	private boolean hasHeaderBrands() {
		// Needs a valid payload with at least two brands, a sub-header and a standard search.
		return (!isInitPayloadValid() || application.getGlobalVars().initResponse.getPayload().getBrands() == null || application.getGlobalVars().initResponse.getPayload().getBrands().size() < 2) 
				? 
				false : subHeaderView != null && isStandardSearch();
	}
	
	
	private boolean amenitySpriteLoaded() {
		return amenitySpriteWebImageView != null && amenitySpriteWebImageView.getDrawable() != null;  //return that the image was successfully loaded
	}
	
	/**
	 * Returns true when the preferences for the request list (brand, price type, fuel type and / or amenities) are different.
	 * However, amenity changes are ignored when the request is for favorites.
	 * @return If the list preferences have changed.
	 */
	private boolean havePreferencesChanged() {
		// Checks run in order (brand, price type, fuel, amenities) and the first difference
		// decides the result.
		boolean changed = false;
		if (stationListRequest != null) { 
			if (stationListRequest.getBrandId() != getBrandId()) {
				changed = true;
			} else {
				if (stationListRequest.getPriceType() != getPriceTypePreference()) {
					changed = true; 
				} else {
					int fuelFilterRequest = stationListRequest.getAmenityFuelFilter();
					int fuelFilterPref = getFuelPreference();
						if (fuelFilterRequest != fuelFilterPref) {
							changed = true; 
					} else {
						if (!GlobalVars.areAmenityFiltersEqual(stationListRequest.getAmenityFilter(), getAmenities())) {
							if (stationListRequest.getRequestListType() != 4) {
								changed = true; 
							}
						}
					}
				}
			}
		}  
		return changed;
	}
	
	
	private boolean hasDistanceUnitChanged() {
		// Starts at true, so a missing prefs or adapter, or a NullPointerException from either
		// getter, counts as changed.
		boolean changed = true;
		if (prefs != null && listAdapter != null) {
			try {
				if (prefs.getDistanceUsed() == listAdapter.getDistance()) {
					changed = false;
				}
			} catch (NullPointerException ex) {
	
			}
		}
		return changed;
	}
	
	
	private void hideKeyboard() {
		//Hide the keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The token comes from the search text view, so it must be non-null. onPause checks this
		// before calling.
		imm.hideSoftInputFromWindow(searchBarTextView.getApplicationWindowToken(), 0);
	}
	
	
	private int countFavorites() {
		// Counts the shown stations whose id Favorites finds, meaning an index above -1.
		int count = 0;
		if (currentStationList != null && currentStationList.getStations() != null) {
			List<StationDetailsPayload> stations = currentStationList.getStations();
			for (int i = 0; i < stations.size(); i++) {
				if (Favorites.getIndex(stations.get(i).getId(), this) > -1) {
					count++;
				}
			}
		}
		return count;
	}
	
	
	private void updateFavoritesCount() {
		if (actionModeMenu != null) {
			// Only acts while the favorites ActionMode exists. Invalidating it calls
			// onPrepareActionMode, which rewrites the title with the new count.
			getHandler().post(new Runnable() {
		    	public void run() {
		    		updateFavoritesCountTitle(actionModeMenu);
		    		try {
		    			actionModeMenu.invalidate(); //the action mode may have been finished in the meantime
		    		} catch (NullPointerException ex) {
		    			
		    		}
		    	}
			});
		}
	}
	
	
	private void updateFavoritesCountTitle(ActionMode mode) {
		int count = countFavorites();
		mode.setTitle(count + " " + getFavoritesLabel(count));
	}
	
	
	private String getFavoritesLabel(int count) {
		// Exactly 1 uses the singular label, and any other count, 0 included, uses the plural.
		return (count == 1) ? getGBApplication().getAppSettings().getFavoriteLabel() : getGBApplication().getAppSettings().getFavoritesLabel();
	}
	
	
	@Override
	public void searchStarted() {
		// Closes without a transition animation, so the new search screen appears directly.
		finish();
		overridePendingTransition(0, 0);
	}
	
	
	@Override
	public String getID() {
		return "ListScreen";
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		Intents intents = new Intents(this);
		int id = item.getItemId();
		// The map branch checks the list type of GlobalVars.lastSearch, not this request. A centre
		// with a zero latitude or longitude counts as no centre, so the list reloads instead of
		// opening the map.
		if (id == R.id.menu_map) {

			if(getGBApplication().getGlobalVars().lastSearch.getRequestListType() == 4) {
				GeoPoint geoPoint = getCenterGeoPoint();
				if(currentStationList == null || geoPoint.getLatitudeE6() == 0 || geoPoint.getLongitudeE6() == 0) {
					reload();
				} else {
					intents.startFavoritesMap(currentStationList);
				}
			} else {
				GeoPoint geoPoint = getCenterGeoPoint();
				if(geoPoint.getLatitudeE6() == 0 || geoPoint.getLongitudeE6() == 0) {
					reload();
				} else {
					startMap();
				}
			}
			analytics.trackEvent("Interaction", "Open Map");

		} else if (id == R.id.menu_favorites) {
			// Already editing leaves the mode as it is, but the event is still tracked.
			if(!editFavoritesMode) {
				toggleEditFavoritesMode();
			}
			analytics.trackEvent("Interaction", "Edit Favorites");
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	
	/*
	 * makes sure 'My Favorites' doesn't appear if favorites are disabled.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean success = super.onPrepareOptionsMenu(menu);
		if(menu != null && !getGBApplication().getAppSettings().getHasFavourites()) {
			MenuItem favoritesMenuItem = menu.findItem(R.id.menu_favorites);
			if(favoritesMenuItem != null) {
				favoritesMenuItem.setVisible(false);
			}
		}
		return success;
	}
	
	
	@Override
	public int getMenuId() {
		// Type 11 uses the superclass menu. Every other type uses the list menu, which holds the
		// map and favorites items.
		return requestType == 11 ? super.getMenuId() : R.menu.list_menu;
	}
	
	
	/**
	 * The map of a list pins the stations the list shows.
	 */
	@Override
	protected void startMap() {
		new Intents(this).startFavoritesMap(currentStationList);
	}
	
	
	@Override
	protected GeoPoint getCenterGeoPoint() {
		// Converts degrees to microdegrees, so 40.5 becomes 40500000. With no list the result is
		// (0, 0), which onOptionsItemSelected treats as no centre.
		return (currentStationList != null) ? new GeoPoint((int)(currentStationList.getCenter().getLatitude()* 1E06), (int)(currentStationList.getCenter().getLongitude()*1E06)) : new GeoPoint(0, 0);
	}
	
	
	@Override
	protected int getZoom() {
		// Needs a current list, so it is only valid after data has loaded.
		return currentStationList.getCenter().getZoomLevel();
	}
	
	
	@Override
	public int getAppSectionId() {
		// Type 3 maps to near me, 4 to favorites and 11 to -2000. Every other type maps to search,
		// so the initial favorites value is always overwritten.
		int sectionId = AppSections.FAVORITES;
		if (requestType == 3) {
			sectionId = AppSections.NEAR_ME;  
		} else if (requestType == 4) {
			sectionId = AppSections.FAVORITES;
		} else if (requestType == 11) {
			sectionId = -2000;
		} else {
			sectionId = AppSections.SEARCH;
		}
		return sectionId;
	}
	
	
	@Override
	public void currentSectionClicked(int id) {
		// The screen closes before the section opens, so it is not left under the new one.
		finish();
		appSectionController.openSection(id, null);
	}
	
	
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// An empty menu is inflated, so the mode shows only its title. Returning true starts the
		// mode.
		mode.getMenuInflater().inflate(R.menu.empty_menu, menu);
		actionModeMenu = mode;
		return true;
	}


	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returns false because the menu is unchanged. Only the favorites count title is
		// refreshed.
		updateFavoritesCountTitle(mode);
		return false;
	}


	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return false;
	}


	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Closing the action mode, e.g. with its done button, saves the edits and leaves edit mode
		// through the same toggle.
		saveFavorites();
		toggleEditFavoritesMode();
	}
	

	@Override
	public void favoritesToggled() {
		// Invalidating calls onPrepareActionMode, which recounts favorites and updates the title.
		actionModeMenu.invalidate();
	}
	
	
	@Override
	protected String getScreenName() {
		// Type 4 is reported as the favorites list, 11 as the station deals list, and every other
		// type as the station list.
		return requestType == 4 ? "Favorites List" : 
				requestType == 11 ? "Station Deals List" : "Station List";
	}
}
