/*
 * Builds a map screen whose station loading is left to subclasses through abstract hooks.
 * createScreenSpecific replaces the scroll view with a frame holding the map, a spinner and a
 * hidden info panel. It then calls createSpecificMapUI, moves the camera, calls mapInitialized and
 * finally loadStationsSet. Subclasses hand their stations to addStationsToMap, which places one
 * tagged pin per station and calls stationsDoneLoading. Amenity icons come from a sprite started
 * by loadAmenityImages; when it finishes, callback cuts it into icons through stationListEntry and
 * refreshes the open panel. The filters in force at the last load are kept and compared on every
 * resume to trigger a reload.
 */
package com.solbetor.finder.screens.maps;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solbetor.finder.Intents;
import com.solbetor.finder.application.GlobalVars;
import com.solbetor.finder.entities.queries.requests.StationListRequest;
import com.solbetor.finder.entities.queries.responses.payloads.StationDetailsPayload;
import com.solbetor.finder.entities.queries.responses.payloads.StationListPayload;
import com.solbetor.finder.entities.stations.list.ImageFeatureGroup;
import com.solbetor.finder.screens.StandardActivity;
import com.solbetor.finder.ui.WebImageView;
import com.solbetor.finder.utils.StagingUtils;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.GeoPoint;

import java.util.List;

/**
 * Base of the map screens: a map centred on the extras "latitude", "longitude" and "zoom" in place
 * of the scroll view, with one pin per station. Tapping a pin shows the station's name, address
 * and amenity icons; when pins are clickable, tapping that panel opens the station.
 */
public abstract class BaseMapScreen extends StandardActivity implements MapView.OnMarkerClickListener, MapView.OnCameraChangeListener {

	/**
	 * Used when the extras are missing or carry no zoom.
	 */
	private static final int DEFAULT_ZOOM = 14;

	protected List<StationDetailsPayload> stationList;
	/**
	 * Source of the amenity icons: setBitmaps fills it from the sprite and getIconsList reads them
	 * back; while it is null no icons are shown.
	 */
	protected StationListPayload stationListEntry;

	private MapView mapView;
	private ProgressBar spinner;
	private LinearLayout infoLayout;
	private TextView infoTitle;
	private TextView infoAddress;
	private LinearLayout infoIcons;
	private WebImageView amenitySprite;
	/**
	 * Station in the info panel, shown again when the sprite arrives so that its icons appear.
	 */
	private StationDetailsPayload shownStation;
	/**
	 * Its feature group map gives, for a feature id, the index of that feature's icon.
	 */
	private ImageFeatureGroup amenityGroup;

	/**
	 * Brand, fuel and amenity filters in force when the stations were last loaded.
	 */
	private int filterBrand;
	private int filterFuel;
	private List<Integer> filterAmenities;

	/**
	 * Both stay 0 without a centre in the extras, which addStationsToMap treats as no centre
	 * given.
	 */
	private double latitude;
	private double longitude;
	private int zoom;

	protected abstract void createSpecificMapUI();

	protected abstract void mapInitialized(CameraPosition position);

	/** The user moved the map to a new camera. */
	protected abstract void mapReadyForMorePins(CameraPosition position);

	protected abstract void loadStationsSet();

	protected abstract boolean arePinsClickable();

	/** Fills the request of a screen that loads its stations for the visible map. */
	protected abstract void setRequestProperties(StationListRequest request);

	/** Margins of the loading spinner at the top left of the map. */
	protected abstract Rect getSpinnerMargins();

	protected abstract void stationsDoneLoading();

	@Override
	protected void setVariables(Bundle extras) {
		// Without extras, latitude and longitude keep their default of 0.
		if (extras != null) {
			latitude = extras.getDouble("latitude");
			longitude = extras.getDouble("longitude");
			zoom = extras.getInt("zoom", DEFAULT_ZOOM);
		} else {
			zoom = DEFAULT_ZOOM;
		}
	}

	@Override
	protected void createScreenSpecific(Bundle extras) {
		// The map frame takes the scroll view's place.
		topLayout.removeView(scrolly);

		FrameLayout mapFrame = new FrameLayout(this);
		mapView = new MapView(this);
		mapView.setOnMarkerClickListener(this);
		mapView.setOnCameraChangeListener(this);
		mapFrame.addView(mapView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.MATCH_PARENT));

		spinner = new ProgressBar(this);
		spinner.setIndeterminate(true);
		spinner.setVisibility(View.GONE);
		// Asked for during the build, before createSpecificMapUI runs.
		Rect margins = getSpinnerMargins();
		FrameLayout.LayoutParams spinnerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
			FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
		spinnerParams.setMargins(margins.left, margins.top, margins.right, margins.bottom);
		mapFrame.addView(spinner, spinnerParams);

		mapFrame.addView(createInfoLayout(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		// Zero height with weight 1 lets the map take all the remaining height.
		topLayout.addView(mapFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		// Filters are captured before the first load so that a later resume compares against what
		// was loaded; the camera is placed before mapInitialized hears of it, and loading comes
		// last.
		rememberFilters();
		createSpecificMapUI();
		CameraPosition position = new CameraPosition(latitude, longitude, zoom);
		mapView.moveCamera(position);
		mapInitialized(position);
		loadStationsSet();
	}

	private View createInfoLayout() {
		// 8 dp of padding, which is 12 px at density 1.5.
		int padding = (int) (8 * metrics.density);
		infoLayout = new LinearLayout(this);
		infoLayout.setOrientation(LinearLayout.VERTICAL);
		infoLayout.setBackgroundColor(Color.WHITE);
		infoLayout.setPadding(padding, padding, padding, padding);
		// Hidden until a pin is tapped.
		infoLayout.setVisibility(View.GONE);

		infoTitle = new TextView(this);
		infoTitle.setTextColor(Color.BLACK);
		infoTitle.setTextSize(18);
		infoLayout.addView(infoTitle);
		infoAddress = new TextView(this);
		infoAddress.setTextColor(Color.DKGRAY);
		infoLayout.addView(infoAddress);
		infoIcons = new LinearLayout(this);
		infoIcons.setOrientation(LinearLayout.HORIZONTAL);
		infoLayout.addView(infoIcons);

		infoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until a station has been shown, or on screens whose pins are not
				// clickable.
				if (shownStation != null && arePinsClickable()) {
					new Intents(thisActivity).startStation(shownStation.getId(), amenityGroup);
				}
			}
		});
		return infoLayout;
	}

	/**
	 * One pin per station. Without a centre from the extras the camera moves to the first station.
	 */
	protected void addStationsToMap(List<StationDetailsPayload> stations) {
		if (stations != null) {
			for (StationDetailsPayload station : stations) {
				Marker marker = mapView.addMarker(new MarkerOptions().position(new LatLng(station.getLatitude(), station.getLongitude())));
				// The tag carries the station back to onMarkerClick.
				marker.setTag(station);
			}
			// Exactly 0, 0 marks no given centre; the camera then goes to the first station at the
			// screen's zoom.
			if (!stations.isEmpty() && latitude == 0 && longitude == 0) {
				StationDetailsPayload first = stations.get(0);
				mapView.moveCamera(new CameraPosition(first.getLatitude(), first.getLongitude(), zoom));
			}
		}
		// Called even for a null list, so the subclass always hears that loading ended.
		stationsDoneLoading();
	}

	/**
	 * Loads the amenity sprite; setAmenityImages cuts it into icons once it arrives.
	 */
	protected void loadAmenityImages(ImageFeatureGroup imageFeatureGroup) {
		// Kept even without a sprite image, since showStationInfo needs it for the icon lookup.
		amenityGroup = imageFeatureGroup;
		if (imageFeatureGroup.getFeatureGroupImage() != null) {
			spinner.setVisibility(View.VISIBLE);
			// The image height is scaled by density and asked for in the URL: a height of 20 at
			// density 2 is requested as 40.
			int imageHeight = (int) (imageFeatureGroup.getImageHeight() * metrics.density);
			// The screen is passed in here, and callback handles LOAD_FINISHED only once a sprite
			// has been requested.
			amenitySprite = new WebImageView(StagingUtils.getURL(), imageFeatureGroup.getFeatureGroupImage() + "?height=" + imageHeight,
				"MapScreenIconsImage", -1, this, this, 0, imageHeight);
		}
	}

	@Override
	public void callback(int fromId, Object... params) {
		// The base class handles the callback first.
		super.callback(fromId, params);
		if (fromId == WebImageView.LOAD_FINISHED && amenitySprite != null) {
			spinner.setVisibility(View.GONE);
			setAmenityImages();
			// Redraws an open panel so that it now gets its icons.
			if (shownStation != null) {
				showStationInfo(shownStation);
			}
		}
	}

	protected void setAmenityImages() {
		// Skipped unless the list entry has a feature group and a sprite exists.
		if (stationListEntry != null && stationListEntry.getImageFeatureGroup() != null && amenitySprite != null) {
			stationListEntry.setBitmaps(amenitySprite, this);
		}
	}

	private void rememberFilters() {
		filterBrand = prefs.getCurrentBrand();
		filterFuel = prefs.getFuelPreference();
		filterAmenities = getAmenities();
	}

	@Override
	protected void screenSpecificResume() {
		// mapView is null before the screen is built; after that, any change of brand, fuel or
		// amenities reloads the stations.
		if (mapView != null && (filterBrand != prefs.getCurrentBrand() || filterFuel != prefs.getFuelPreference()
			|| !GlobalVars.areAmenityFiltersEqual(filterAmenities, getAmenities()))) {
			rememberFilters();
			searchFiltersModified();
		}
	}

	/**
	 * Called when the search filters changed while the screen was away; the stations load again.
	 */
	protected void searchFiltersModified() {
		// Old pins are removed before the new set loads.
		mapView.clear();
		loadStationsSet();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		showStationInfo((StationDetailsPayload) marker.getTag());
		// Returning true marks the tap as handled by the panel.
		return true;
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		// Every camera change is handed to the subclass, which may load pins for the new view.
		mapReadyForMorePins(position);
	}

	private void showStationInfo(StationDetailsPayload station) {
		shownStation = station;
		infoTitle.setText(station.getName());
		// The city follows a comma only when it is not null.
		infoAddress.setText(station.getAddress() + (station.getCity() != null ? ", " + station.getCity() : ""));
		infoIcons.removeAllViews();
		List<Bitmap> icons = stationListEntry != null ? stationListEntry.getIconsList() : null;
		// Icons need the icon list, the station's feature ids and the group map; if any is
		// missing, the panel shows none.
		if (icons != null && station.getFeatureIds() != null && amenityGroup != null && amenityGroup.getFeatureGroupMap() != null) {
			for (Integer featureId : station.getFeatureIds()) {
				// The feature's position in the group map is its icon index: with map [5, 9, 12],
				// feature 9 uses icons.get(1). Ids not in the map, or past the end of the icon
				// list, are skipped.
				int index = amenityGroup.getFeatureGroupMap().indexOf(featureId);
				if (index >= 0 && index < icons.size()) {
					ImageView icon = new ImageView(this);
					icon.setImageBitmap(icons.get(index));
					infoIcons.addView(icon);
				}
			}
		}
		infoLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected GeoPoint getCenterGeoPoint() {
		CameraPosition position = mapView.getCameraPosition();
		// GeoPoint takes microdegrees: 51.5 becomes 51500000, with any finer fraction truncated.
		return new GeoPoint((int) (position.latitude * 1000000), (int) (position.longitude * 1000000));
	}

	@Override
	protected int getZoom() {
		// Fractional zoom is truncated, so 14.7 becomes 14.
		return (int) mapView.getCameraPosition().zoom;
	}

	@Override
	public String getID() {
		return "MapScreen";
	}
}
