/*
 * Shows a map of a fixed list of stations passed in the launch extras instead of loading them, so
 * the loading and filter hooks do nothing. Once the map is ready, it reads the station list and an
 * optional amenity image group from the extras. setAmenityImages wraps that group in a fresh
 * payload before the base class uses it, and the screen name depends on how many stations were
 * shown.
 */
package com.solbetor.finder.screens.maps;

import android.graphics.Rect;
import android.os.Bundle;

import com.solbetor.finder.entities.queries.requests.StationListRequest;
import com.solbetor.finder.entities.queries.responses.payloads.StationDetailsPayload;
import com.solbetor.finder.entities.queries.responses.payloads.StationListPayload;
import com.solbetor.finder.entities.stations.list.ImageFeatureGroup;
import com.solbetor.finder.utils.LogUtils;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.ArrayList;
import java.util.List;

public class StaticMapScreen extends BaseMapScreen {

	private ImageFeatureGroup imageFeatureGroup;

	@Override
	protected void createSpecificMapUI() {
		// Do nothing
	}

	@Override
	protected void mapInitialized(CameraPosition position) {
		// Stations are placed before the amenity images are loaded.
		setStaticStations(extras);
		if (extras != null && extras.containsKey("amenity_bitmap")) {
			imageFeatureGroup = (ImageFeatureGroup) extras.get("amenity_bitmap");
			if (imageFeatureGroup != null)
				loadAmenityImages(imageFeatureGroup);
		}
	}

	@Override
	protected void mapReadyForMorePins(CameraPosition position) {
		// Do nothing
	}

	@Override
	protected void loadStationsSet() {
		// Static station list. No need for loading stations.
	}

	@Override
	protected boolean arePinsClickable() {
		// Bundle.getBoolean returns false when the key is absent, so pins are not clickable by
		// default.
		return extras.getBoolean("pins_clickable");
	}

	@Override
	protected void setRequestProperties(StationListRequest request) {
		// Do nothing
	}

	@Override
	protected void setTitle() {
		topLayout.setTitle("MapScreen", brand);
	}

	@Override
	protected Rect getSpinnerMargins() {
		// Gives a 2 dp left margin in pixels; at density 2.0 that is 4 px.
		return new Rect((int) (2 * metrics.density), 0, 0, 0);
	}

	protected void setAmenityImages() {
		// Replaces stationListEntry with a new payload that holds only the saved image group, so
		// the base class reads the group from mapInitialized.
		stationListEntry = new StationListPayload();
		stationListEntry.setImageFeatureGroup(imageFeatureGroup);
		super.setAmenityImages();
	}

	@SuppressWarnings("unchecked")
	private void setStaticStations(Bundle extras) {
		try {
			List<StationDetailsPayload> stations;

			stations = (ArrayList<StationDetailsPayload>)extras.getSerializable("stationsInContext");
			showStaticStations(stations);
		}
		catch (Exception e) {
			LogUtils.v("MapScreen", e.getMessage());
		}
	}

	private void showStaticStations(List<StationDetailsPayload> stations) {
		// stationList is set before the pins are added, so getScreenName reflects this list.
		stationList = stations;
		addStationsToMap(stations);
	}

	protected void searchFiltersModified() {
		// Do nothing
	}

	@Override
	protected void stationsDoneLoading() {
		// Do nothing
	}

	@Override
	protected String getScreenName() {
		String screenName;

		// Null, empty or one-station lists give "Map Single Station"; two or more give "Favorites
		// Map".
		if (stationList == null)
			screenName = "Map Single Station";
		else if (stationList.size() <= 1)
			screenName = "Map Single Station";
		else if (stationList.size() > 1)
			screenName = "Favorites Map";
		else
			screenName = "Map Single Station";

		return screenName;
	}
}
