/*
 * Shows one fuel station's details. The station id comes from the launch extras and starts a
 * details query; the query's success callback stores the payload in station and builds a list. The
 * list has a header (name, address lines, photo or logo), a disclaimer footer, and rows in the
 * order given by the app settings. Each row is a model with a string id, and clicks are routed by
 * that id. The fuel row's label and prices come from the fuelPreference and priceTypePreference
 * fields, which the shared-preference listener refreshes in place. The favorites row follows
 * isFavorites.
 */
package com.solbetor.finder.screens.station;

import BradeVik.StyledLinearLayout;
import BradeVik.StyledListView;
import BradeVik.StyledRelativeLayout;
import BradeVik.ViewStyler;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solbetor.finder.Intents;
import com.solbetor.finder.R;
import com.solbetor.finder.application.AppSettings;
import com.solbetor.finder.controllers.ToastFactory;
import com.solbetor.finder.entities.filters.FeatureFilter;
import com.solbetor.finder.entities.queries.requests.StationDetailsRequest;
import com.solbetor.finder.entities.queries.responses.BaseResponse;
import com.solbetor.finder.entities.queries.responses.payloads.BasePayload;
import com.solbetor.finder.entities.queries.responses.payloads.MenuPayload;
import com.solbetor.finder.entities.queries.responses.payloads.StationDetailsPayload;
import com.solbetor.finder.entities.queries.responses.wrappers.StationDetailsResponse;
import com.solbetor.finder.entities.stations.Price;
import com.solbetor.finder.entities.stations.list.ImageFeatureGroup;
import com.solbetor.finder.interfaces.IStationDetailsScreenClickListener;
import com.solbetor.finder.objects.models.StationDetailsAdapterModel;
import com.solbetor.finder.objects.models.StationDetailsPricesAdapterModel;
import com.solbetor.finder.queries.StationDetailsQuery;
import com.solbetor.finder.screens.StandardActivity;
import com.solbetor.finder.ui.StandardTextView;
import com.solbetor.finder.ui.WebImageView;
import com.solbetor.finder.ui.lists.adapters.StationDetailsAdapter;
import com.solbetor.finder.utils.DisplayUtils;
import com.solbetor.finder.utils.Favorites;
import com.solbetor.finder.utils.PriceUtils;
import com.solbetor.finder.utils.UIUtils;
import com.solbetor.finder.utils.VerifyFields;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen passes itself to the adapter as the row-click listener, and registers itself with
 * prefs in onCreate as the preference listener.
 */
public class StationScreen extends StandardActivity implements IStationDetailsScreenClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Row ids. getModel and onRowClicked compare against these with equals, so each row in
	 * adapterModelList needs one of these ids for clicks and lookups to reach it.
	 */
	public final static String ID_MAP = "Map";
	public final static String ID_MENU = "Menu";
	public final static String ID_PROMOTIONS = "Promo";
	public final static String ID_FUEL = "Fuel";
	public final static String ID_FEATURES = "Amenities";
	public final static String ID_FAVORITES = "Favorites";
	public final static String ID_STREETVIEW = "Streetview";
	public final static String ID_FEEDBACK = "Feedback";
	public final static String ID_CHECKIN = "Checkin";
	public final static String ID_DIRECTIONS = "Directions";
	/**
	 * Settings keys passed with the station's brand id to appSettings.getGenericString to get the
	 * row titles.
	 */
	private static final String TITLE_KEY_MAP = "StationMenuLayoutMap.TextMap";
	private static final String TITLE_KEY_STREETVIEW = "StationMenuLayoutStreetview.TextStreetview";
	private static final String TITLE_KEY_FEEDBACK = "StationMenuLayoutFeedback.TextFeedback";
	private static final String TITLE_KEY_FEATURES = "StationMenuLayoutAmenities.TextAmenities";
	private static final String TITLE_KEY_FOOD_MENU = "StationMenuLayoutMenu.TextMenu";
	private static final String TITLE_KEY_CHECK_IN = "StationMenuLayoutCheckin.TextCheckin";
	private static final String TITLE_KEY_DIRECTIONS = "StationMenuLayoutDirections.TextDirections";
	
	/**
	 * Zoom level given to the static map when the Map row is clicked.
	 */
	private final int STATION_ZOOM = 17;
	
	/**
	 * Codes matched against the entries of getStationScreenOrder in formList. A code with no
	 * branch there, such as 0, 3 or 10, adds no row.
	 */
	private static final int STATION_INFO_ENUM = 0;
	private static final int STATION_FEATURES_ENUM = 1;
	private static final int FUEL_PRICES_ENUM = 2;
	private static final int FOOD_MENU_ENUM = 4;
	private static final int IN_STORE_PROMOTIONS_ENUM = 5;
	private static final int FEEDBACK_ENUM = 6;
	private static final int CHECKIN_ENUM = 7;
	private static final int MAP_ENUM = 8;
	private static final int FAVOURITES_ENUM = 9;
	private static final int PHONE_NUMBER_ENUM = 10;
	private static final int DIRECTIONS_ENUM = 11;
	private static final int STREETVIEW_ENUM = 12;
	
	/**
	 * Null until postStationQueryCallback stores the query payload. Most methods below dereference
	 * it, so they run only after that point.
	 */
	private StationDetailsPayload station;
	private StationDetailsAdapter listAdapter;
	
	/**
	 * Rows in display order. formList builds the list and setListAdapter hands it to the adapter.
	 * Later changes to the models are followed by notifyDataSetChanged so the adapter redraws.
	 */
	private ArrayList<StationDetailsAdapterModel> adapterModelList;
	private StyledLinearLayout superLayout;
	private StyledListView listView;
	/**
	 * Picks the favorites row's icon and text. It is reloaded from Favorites on resume and in
	 * setFavoritesElements.
	 */
	private boolean isFavorites;  

	/**
	 * A fuel type of 0 lets any fuel match in getPriceType and makes getFuelLabel take the name
	 * from the matched price.
	 */
	private int fuelPreference;
	private int priceTypePreference;
	private AppSettings appSettings;
	private ImageFeatureGroup amenityBitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets preference edits made elsewhere update the fuel row. The listener is unregistered
		// in onDestroy.
		prefs.registerGBPreferenceChangeListener(this);
	}

	@Override
	protected void createScreenSpecific(Bundle extras) {
		// Android's getInt returns 0 when the extra is absent, so the query then asks for station
		// 0.
		int stationId = extras.getInt("station");
		amenityBitmap = (ImageFeatureGroup)extras.get("amenity_bitmap");
		startStationDetailsQuery(stationId);
		
	}
	
	@Override
	protected void setVariables(Bundle extras) {
		// Cached so onSharedPreferenceChanged can tell whether fuel or price type actually
		// changed.
		fuelPreference = getFuelPreference();
		priceTypePreference = getPriceTypePreference();
		appSettings = application.getAppSettings();		
	}
	
	@Override
	protected void setTitle() {
		// Clears the title area and redraws it with a white background, or with the configured
		// background image when the settings provide one.
		topLayout.removeAllViews();
		topLayout.setWillNotDraw(false);
		topLayout.setBackgroundColor(Color.WHITE);
		if(getGBApplication().getAppSettings().getHasBackgroundImage())
			topLayout.setBackgroundDrawable(getBackgroundImage());
		topLayout.setTitle("StationScreen", brand);
	}

	@Override
	protected void onResume() {
		super.onResume();	
		// Before the details arrive there is no station id to look up. Otherwise the flag is
		// reloaded because favorites may have changed on another screen.
		if (station != null) {
			isFavorites = Favorites.isInFavorites(station.getId(), this);
		}
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	private void populateScreen() {		
		// Each call adds a new container to topLayout. The list itself is built only when listView
		// is still null, so later calls do not rebuild the rows.
		superLayout = UIUtils.addLinearToLayout(false, "stationscreen_super", brand, topLayout, this);
		superLayout.setWillNotDraw(false);
		addListView();
		
	}
	
	private void addListView() {
		if (listView == null) {
			listView = new StyledListView(this);
			listView.setCacheColorHint(Color.TRANSPARENT);
			// Sizes are in dp, scaled by screen density. At density 2.0 the fade edge and divider
			// are 20 px and the side padding is 10 px.
			listView.setFadingEdgeLength((int)(10 * metrics.density));
			listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
			listView.setDividerHeight((int) (10 * metrics.density));
			listView.setBackgroundColor(Color.WHITE);
			listView.setPadding((int)(5*metrics.density), 0, (int)(5*metrics.density), 0);
			// formList must fill adapterModelList before setListAdapter passes it on. Header and
			// footer go in before setAdapter, which ListView requires on older Android versions.
			formList();
			addListHeader();
			addListFooter();
			setListAdapter();
			listView.setID("list");
			superLayout.addView(listView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1));
		}
		
	}
	
	private void addListHeader() {
		// Each header text field is filled or hidden by configureHeaderText, and the image area by
		// setHeadCellImage, before the brand styling is applied.
		StyledRelativeLayout headerLayout = (StyledRelativeLayout) View.inflate(this, R.layout.station_menu_header, null);
		StandardTextView nameTextView = (StandardTextView) headerLayout.findViewById(R.id.station_name );
		StandardTextView addressTextView = (StandardTextView) headerLayout.findViewById(R.id.station_address );
		StandardTextView alternateAddressTextView = (StandardTextView) headerLayout.findViewById(R.id.station_alternate_address );
		StandardTextView cityTextView = (StandardTextView) headerLayout.findViewById(R.id.station_city );
		StandardTextView statusTextView = (StandardTextView) headerLayout.findViewById(R.id.station_status );
		
		configureHeaderText( nameTextView, station.getName() );
		configureHeaderText( addressTextView, station.getAddress() );
		configureHeaderText( alternateAddressTextView, station.getAlternateAddress() );
		// Joined as city, comma, state, space, zip, for example "Springfield, IL 62701".
		configureHeaderText( cityTextView, getCityStateZipString(station) );
		configureHeaderText( statusTextView, station.getStatus() );
		configureHeaderText( addressTextView, station.getAddress() );
		
		setHeadCellImage(headerLayout);
		ViewStyler.styleViewWithChildren(headerLayout, brand);
		// Passing false makes the header unselectable, so taps on it do not go through the
		// adapter's row clicks.
		listView.addHeaderView(headerLayout, null, false);
	}
	
	private void addListFooter() {		
		StyledLinearLayout footerLayout = new StyledLinearLayout("StationDetails.Footer", this);
		footerLayout.setPadding(0, 0, 0, (int)(5*metrics.density));
		// The footer always gets its padding, but holds a disclaimer text only when the station
		// provides one.
		if(station != null && !VerifyFields.isNull(station.getCombinedPriceDisclaimer())){
			UIUtils.addTextToLayout(station.getCombinedPriceDisclaimer(), ".PriceDisclaimer", LinearLayout.LayoutParams.FILL_PARENT, footerLayout, this);
		}
		ViewStyler.styleView(footerLayout);
		listView.addFooterView(footerLayout);
	}
	
	private void setHeadCellImage(StyledRelativeLayout headerLayout) {
		
		// When the settings hide the image, the whole photo area is removed. Otherwise either the
		// station photo or the brand logo is shown.
		if( getGBApplication().getAppSettings().getStationDetailsHeadCellHideImage() ){
			StyledRelativeLayout imageLayout =(StyledRelativeLayout) headerLayout.findViewById(R.id.photo_layout);
			imageLayout.setVisibility(View.GONE);
		}
		else{
		
			WebImageView storePhotoWebImageView = (WebImageView) headerLayout.findViewById(R.id.station_photo );
			ImageView logoImageView = (ImageView) headerLayout.findViewById(R.id.head_logo);		
			// The cast applies to density before the multiply, so density 1.5 gives 1 * 2 = 2 px
			// and density 2.75 gives 4 px.
			int photoMargin = (int) metrics.density * 2;
			
			// The web photo is used only when the address is non-null and passes
			// VerifyFields.isNull. Both failing cases hide it and show the logo instead.
			if (station.getMainPhoto() != null) {
				String photoAddress = station.getMainPhoto();
				if (!VerifyFields.isNull(photoAddress)) {			
					// Two fifths of the smaller screen side. A 720 px wide phone gives 288 px.
					storePhotoWebImageView.setImageWidth(DisplayUtils.getSmallerWidth( this )*2/5);
					storePhotoWebImageView.setWebImageData(photoAddress, "", "StationImage");
					RelativeLayout.LayoutParams photoParams = (RelativeLayout.LayoutParams) storePhotoWebImageView.getLayoutParams();
					photoParams.setMargins(photoMargin, photoMargin, photoMargin, photoMargin);
				} else {
					storePhotoWebImageView.setVisibility(View.GONE);
					addLogoHeadImage(logoImageView, photoMargin);
				}
			} else {
				storePhotoWebImageView.setVisibility(View.GONE);
				addLogoHeadImage(logoImageView, photoMargin);
			}
		}
	}
	
	/**
	 * Caps the logo at the same two-fifths width as the photo. adjustViewBounds lets the view
	 * resize to keep the image's aspect ratio within that width.
	 */
	private void addLogoHeadImage( ImageView logoImageView, int photoMargin ){
		logoImageView.setAdjustViewBounds(true);
		logoImageView.setMaxWidth(DisplayUtils.getSmallerWidth(this) * 2 / 5);
		RelativeLayout.LayoutParams photoParams = (RelativeLayout.LayoutParams) logoImageView.getLayoutParams();
		photoParams.setMargins( photoMargin, photoMargin, photoMargin, photoMargin );
		logoImageView.setVisibility(View.VISIBLE);
	}
		
	/**
	 * Values that VerifyFields.isNullOrZero rejects collapse their line with GONE, so the
	 * remaining lines keep no empty gaps.
	 */
	private void configureHeaderText(StandardTextView textView, String defaulText) {
		
		if (!VerifyFields.isNullOrZero(defaulText)) {
			textView.setDefaultText( defaulText );
			textView.setAlignmentEnabled( true );
		} else textView.setVisibility( View.GONE );
		
		
	}
	
	private void setListAdapter() {
		// Passes this as the click listener, so row taps arrive in onRowClicked.
		listAdapter = new StationDetailsAdapter(this, adapterModelList, this, brand);
		listView.setAdapter(listAdapter);
	}
	
	/**
	 * Walks the configured order and adds at most one row per entry. Fuel needs a non-negative
	 * price, the menu needs at least one menu, and favorites and check-in need their settings
	 * flags. The price index is found once before the loop. For example, order [2, 9, 8] with
	 * every price negative and favorites enabled gives Favorites then Map. A repeated code adds a
	 * second row with the same id, and getModel finds only the first.
	 */
	private void formList() {
		int priceType = getPriceType();
		adapterModelList = new ArrayList<StationDetailsAdapterModel>();
		List<Integer> stationOrder = getGBApplication().getAppSettings().getStationScreenOrder();
		for (int i = 0; i < stationOrder.size(); i++) {
			int currentFeature = stationOrder.get(i);
			if (currentFeature == STATION_FEATURES_ENUM ) {
				addAdapterModelToList(getTitleFromSettings(TITLE_KEY_FEATURES), R.drawable.icon_station_features, ID_FEATURES, "Features");
			} else if (currentFeature == FUEL_PRICES_ENUM && showPrices()) {
				addPricesAdapterModelToList(getFuelLabel(), R.drawable.icon_station_gas, ID_FUEL, getDiscountText(priceType), getPriceString(priceType), hasTwoPrices(priceType));
			} else if (currentFeature == FOOD_MENU_ENUM && station.getMenus() != null && station.getMenus().size() > 0) {
				addAdapterModelToList(getTitleFromSettings(TITLE_KEY_FOOD_MENU), UIUtils.getBrandedImage("icon_station_food_menu", station.getBrandId(), this), ID_MENU, "Food Menu");
			} else if (currentFeature == IN_STORE_PROMOTIONS_ENUM) {
			    addAdapterModelToList(getGBApplication().getAppSettings().getPromotionsText(), R.drawable.icon_station_promo, ID_PROMOTIONS, "Deals");
			} else if (currentFeature == MAP_ENUM) {
			    addAdapterModelToList(getTitleFromSettings(TITLE_KEY_MAP), R.drawable.icon_station_map, ID_MAP, "Map");
			} else if (currentFeature == STREETVIEW_ENUM) {
			    addAdapterModelToList(getTitleFromSettings(TITLE_KEY_STREETVIEW), R.drawable.icon_street_view, ID_STREETVIEW, "Street View");
			} else if (currentFeature == DIRECTIONS_ENUM) {
				addAdapterModelToList(getTitleFromSettings(TITLE_KEY_DIRECTIONS), R.drawable.icon_station_direction, ID_DIRECTIONS, "Directions");
			} else if (currentFeature == FAVOURITES_ENUM && getGBApplication().getAppSettings().getHasFavourites()) {
				addAdapterModelToList(getFavoritesText(), R.drawable.icon_station_fav, ID_FAVORITES, "Favorites");
				// Runs after the row is added so it can find the row and set the stored icon and
				// text, reloading isFavorites first.
				setFavoritesElements();
			} else if (currentFeature == FEEDBACK_ENUM) {
				addAdapterModelToList(getTitleFromSettings(TITLE_KEY_FEEDBACK), R.drawable.icon_station_feedback, ID_FEEDBACK, "Feedback");
			} else if (currentFeature == CHECKIN_ENUM && getGBApplication().getAppSettings().getHasCheckIn()) { 
				addAdapterModelToList(getTitleFromSettings(TITLE_KEY_CHECK_IN), R.drawable.icon_station_checkin, ID_CHECKIN, "Check In");
			}
			
		}

	}
	
	private String getTitleFromSettings(String title) {
	    return appSettings.getGenericString(title, station.getBrandId());
	}
	
	/**
	 * True when any price is at least 0, so prices [-1, 3.19] show the fuel row. A null price list
	 * gives false, and that null check is repeated on every pass of the loop.
	 */
	private boolean showPrices(){
		
		boolean hasPrices = false;
		for(int i = 0;station.getPrices() != null && i < station.getPrices().size(); i ++){
			if(station.getPrices().get(i).getPrice() >= 0){
				hasPrices = true;
				break;
			}
		}
		
		return hasPrices;
	}
	
	private void addAdapterModelToList(String text, int iconResource, String id, String analyticsName) {
		// The model keeps only the text, icon and id.
		adapterModelList.add(new StationDetailsAdapterModel(text, iconResource, id));
	}
	
	private void addPricesAdapterModelToList(String text, int iconResource, String id, Spanned discount, Spanned price, boolean hasDiscount) {
		StationDetailsPricesAdapterModel model = new StationDetailsPricesAdapterModel(text, iconResource, id, discount, price, hasDiscount);
		adapterModelList.add(model);
	}
	
	@SuppressWarnings("unused")
	private void removeRowWithId(String id) {
		adapterModelList.remove(getModel(id));
	}
	
	/**
	 * Linear search returning the first row with the id, or null when none has it. Callers check
	 * for null.
	 */
	private StationDetailsAdapterModel getModel(String id) {
		for (int i = 0; i < adapterModelList.size(); i++) {
			StationDetailsAdapterModel model = adapterModelList.get(i);
			if (model.getId().equals(id)) {
				return model;
			}
		}
		return null;
	}
	
	/**
	 * Rewrites the existing fuel model in place instead of rebuilding the list. The caller then
	 * notifies the adapter.
	 */
	private void fuelPreferenceChanged() {
		int priceType = getPriceType();
		StationDetailsPricesAdapterModel model = (StationDetailsPricesAdapterModel)getModel(ID_FUEL);
		// the fuel row is absent when the station has no prices to show
		if (model == null) {
			return;
		}
		model.setText(getFuelLabel());
		model.setDiscount(getDiscountText(priceType));
		model.setPrice(getPriceString(priceType));
		model.setHasDiscount(hasTwoPrices(priceType));
	}
	
	/** 
	 * Starts the station details query, which is a request/response that retrieves station specific details based on a single
	 * station ID from the server.
	 * 
	 * @param stationId integer representing a specific stations ID on the server.
	 */
	private void startStationDetailsQuery(int stationId) {
		// Without a connection the screen shows an error toast and closes without querying.
		if (!checkConnection()) {
			ToastFactory.showMessage(this, "internet_error", getGBApplication().getAppSettings().getDefaultBrand());
			finish();
		} else {
			loadDialog("LoadingStationSingular");
			StationDetailsRequest request = new StationDetailsRequest();
			request.setStationId(stationId);
			
			// The result comes back through querySuccess or queryError tagged with
			// StationDetailsQuery.CALLBACK_CODE.
			StationDetailsQuery query = new StationDetailsQuery(this, this, stationId);
			query.start();
		}
	}
	
	@Override
	public void querySuccess(int callbackCode, BaseResponse<? extends BasePayload> response) {
		// The base class handles the response first. Only this screen's own query code goes on to
		// build the screen.
		super.querySuccess( callbackCode , response);
		if (callbackCode == StationDetailsQuery.CALLBACK_CODE) {
			StationDetailsResponse stationResponse = (StationDetailsResponse) response;
			postStationQueryCallback(stationResponse);
		}
	}
	
	@Override
	public void queryError(int callbackCode, BaseResponse<? extends BasePayload> response) {
		super.queryError(callbackCode, response);
		if (callbackCode == StationDetailsQuery.CALLBACK_CODE) {
			// The server's message is shown for the details query, and the screen is left unbuilt.
			ToastFactory.showMessage(thisActivity, response.getMessage(), Toast.LENGTH_LONG);
		}
	}
	
	private void postStationQueryCallback(StationDetailsResponse response) {
		// A non-empty server message is shown even on success. Then station is set before
		// populateScreen, because every builder below reads it.
		if (response.getMessage() != null && response.getMessage().length() > 0) {
			ToastFactory.showMessage(thisActivity, response.getMessage(), Toast.LENGTH_LONG);
		}
		
		station = response.getPayload();
		populateScreen();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 1 from a started screen calls populateScreen again.
		if (resultCode == 1)
			populateScreen();
	}
	
	/*
	 * Click events
	 */
	
	@Override
	public void onRowClicked(StationDetailsAdapterModel model, View view) {
		// Routes by the row's id to the matching screen, or toggles favorites in place. Ids with
		// no branch do nothing here. The inherited onClick receives the view after any branch.
		Intents intents = new Intents(this);
		if (model.getId().equals(ID_FEATURES)) {
			intents.startStationServices(station);
		} else if (model.getId().equals(ID_FUEL)) {
			intents.startStationPrices(station);
		} else if (model.getId().equals( ID_MENU )){
			clickMenu(intents);
		}else if (model.getId().equals(ID_PROMOTIONS)) {
			intents.startPromotions(station.getId());
		} else if (model.getId().equals(ID_MAP)) {
			ArrayList<StationDetailsPayload> stationDetailsList = new ArrayList<StationDetailsPayload>();
			// The map screen takes a list of stations, so this single station is wrapped in a
			// one-element list.
			stationDetailsList.add(station);
		    intents.startStaticStationMap(station.getLatitude(), station.getLongitude(), STATION_ZOOM, stationDetailsList, null, false);
		} else if (model.getId().equals(ID_STREETVIEW)) {
			intents.startStreetview(station.getLatitude(), station.getLongitude());
		} else if (model.getId().equals(ID_DIRECTIONS)) {
			// Directions need the device's current location as the start point. With none
			// available, a GPS error toast is shown instead.
			Location myLocation = getLocation();
			if (myLocation == null) {
				ToastFactory.showMessage(this, "listscreen|gps_error", getGBApplication().getAppSettings().getDefaultBrand());
			} else {
				intents.startDirections(myLocation.getLatitude(), myLocation.getLongitude(), station.getLatitude(), station.getLongitude());
			}
		} else if (model.getId().equals(ID_FAVORITES)) {
			favoritesToggled();
		} else if (model.getId().equals(ID_FEEDBACK)) {
			intents.startStationFeedback(station);
		} else if (model.getId().equals(ID_CHECKIN)){
			intents.startStationCheckIn(station);
		}
		onClick( view );
	}
	
	/**
	 * A single sectioned menu opens its index directly at position 0, unless the settings force
	 * the list. Otherwise the full menu list opens. The method returns true only when the station
	 * has a menu list.
	 */
	private boolean clickMenu(Intents intents){
		boolean handled = false; 
		if( station != null && station.getMenus() != null ){
			int id = 0;
			if( station.getMenus().size() == 1 && 
					!getGBApplication().getAppSettings().getAlwaysShowMenuList() &&
					station.getMenus().get(0).isHasSections() ){
				intents.startStationMenuIndex( station.getMenus().get(0) , id, station.getBrandId() );
			}else{
				intents.startStationMenuList( (ArrayList<MenuPayload>) station.getMenus(), station.getId(), station.getBrandId() );
			}
			handled = true;
		}
		return handled;
	}
	
	/**
	 * Before the details load this does nothing. Afterwards it adds or removes the station
	 * depending on the current flag.
	 */
	private void favoritesToggled() {
		if (station != null) {
			if (isFavorites) {
				removeStationFromFavorites();
			} else {
				addStationToFavorites();
			}
		}
	}
	
	private void removeStationFromFavorites() {
		Favorites.removeFromFavorites(station.getId(), true, getBaseContext());
		toggleFavorite();
	}
	
	private void addStationToFavorites() {
		Favorites.addToFavorites(station.getId(), true, station.getName(), getBaseContext());
		toggleFavorite();
	}
	
	private void toggleFavorite() {
		// The flip is then overwritten by setFavoritesElements, which reloads the flag from
		// Favorites. The row ends up matching the stored state.
		isFavorites = !isFavorites;
		setFavoritesElements();
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Does nothing when favorites are disabled in settings. Otherwise it updates the row only if
	 * formList added it.
	 */
	private void setFavoritesElements() {
		if (getGBApplication().getAppSettings().getHasFavourites()){
			StationDetailsAdapterModel favoritesModel = getModel(ID_FAVORITES);
			isFavorites = Favorites.isInFavorites(station.getId(), this);
			if (favoritesModel != null) {
				favoritesModel.setIconResouce(getFavoritesDrawableId());
				favoritesModel.setText(getFavoritesText());
			}
		}
	}
	
	
	
	private String getCityStateZipString(StationDetailsPayload station) {
		return station.getCity() + ", " + station.getState() + " " + station.getZip();
	}
	
	private int getFavoritesDrawableId() {
		// The "added" icon is used while the station is a favorite.
		return isFavorites ? R.drawable.icon_station_fav_added : R.drawable.icon_station_fav;
	}
	
	private String getFavoritesText(){
		// The row offers the action opposite to the current state: remove when the station is a
		// favorite, add when it is not.
		return (isFavorites) ? getGBApplication().getAppSettings().getRemoveFromFavorites() : getGBApplication().getAppSettings().getAddToFavorites();
	}
	
	/**
	 * Method returns if the preferred price type has a discount or not
	 * 
	 * @param priceType index of the preferred price, or -1 if none matches
	 * @return true if the preferred price type does have a discount 
	 */
	private boolean hasTwoPrices(int priceType){
		// Needs both a rewards discount in the settings and a matched price. An index of -1 always
		// gives false.
		return (getGBApplication().getAppSettings().getRewards() != null &&
				getGBApplication().getAppSettings().getRewards().isHasDiscount() &&
				priceType > -1 );
	}
	
	/**
	 * Returns the index of Price from payload that the server returns that matches your preferences 
	 * 
	 * @return the index of Price from payload
	 */
	private int getPriceType(){
		// Finds the first price whose fuel type matches the preference (or any fuel when it is 0)
		// and whose price type equals the preferred one. For example, with preferences 0 and 2 and
		// prices [(fuel 1, type 1), (fuel 3, type 2)], the result is 1. No match, or no station or
		// prices, gives -1.
		if (station != null && station.getPrices() != null) {
			for(int i = 0; i < station.getPrices().size(); i++){
				Price price = station.getPrices().get(i);
				if ( (price.getFuelType() == fuelPreference || fuelPreference == 0) 
						&& price.getPriceType() == priceTypePreference){
					return i;	
				}
			}
			return -1;
		}
		return -1;
	}
	
	/**
	 * Returns the fuel name and the price type display name based on your preferences and the selected station
	 * 
	 * @return the Fuel name and the price type
	 */
	private String getFuelLabel() {
		// With fuel preference 0 the price shown names the fuel (the first one when none matches).
		// That price exists whenever the fuel row was built, since showPrices found at least one.
		return fuelPreference == 0 ? station.getPrices().get(Math.max(getPriceType(), 0)).getFuelName() + getPriceTypeString() : getGBApplication().getGlobalVars().getFuelName(fuelPreference) + getPriceTypeString();
	}
	
	/**
	 * Returns the price type display name based on your preferences and the selected station
	 * @return displayName of the price type based on your preferences and the selected station
	 */
	private String getPriceTypeString() {
		// Stays empty unless both the global price-type filters and the station's own price types
		// have more than one entry. Then it becomes a space plus the display name of the filter
		// whose id equals the preference, for example " Cash".
		String label = "";
		if (isInitPayloadValid()) {
			List<FeatureFilter> priceTypes = getGBApplication().getGlobalVars().initResponse.getPayload().getFilterGroups().getPriceTypes().getFilters();
			if (priceTypes.size() > 1 && station.getPriceTypes().size() > 1) {		
				for (int i = 0; i < priceTypes.size(); i++) {
					if (priceTypes.get(i).getFeatureId() == priceTypePreference) {
						label = " " + priceTypes.get(i).getDisplayName();
						break;
					}
				}
			}
		}
		return label;
	}
	
	private Spanned getPriceString(int priceType){
		// An index of -1 (no match) falls back to the first price, which formList only reaches
		// when showPrices found at least one price.
		if(priceType < 0)
			priceType = 0; 
			
		return PriceUtils.getPriceString(station.getPrices().get(priceType), false);
	}
	
	private Spanned getDiscountText(int priceType){
		// The index is passed unchanged, including -1, so PriceUtils decides how to handle a
		// missing match.
		return PriceUtils.getDiscountString(station, priceType);
	}

	@Override
	public String getID() {
		// Identifier this screen reports to its base class.
		return "StationScreen";
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// This fires for any preference key, so it acts only when fuel or price type changed. The
		// fields are updated first because getPriceType and the label methods read them. Until
		// the details have loaded there are no rows; formList then reads the new fields.
		if (fuelPreference != getFuelPreference() || priceTypePreference != getPriceTypePreference()) {
			fuelPreference = getFuelPreference();
			priceTypePreference = getPriceTypePreference();
			if (listAdapter != null) {
				fuelPreferenceChanged();
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected String getScreenName() {
		// Name this screen reports to its base class.
		return "Station Details";
	}

}
