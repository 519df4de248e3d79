/*
 * Lists stations from a StationListPayload, one ListScreenRowView per station. At construction it
 * reads the brand list from the init response and maps each brand id to its position there. That
 * position is used as the view type, so rows are recycled only within one brand, and with no init
 * response there is a single type. getView passes the current distance unit, edit flag and station
 * to the row. refreshFavorites shrinks the payload in place to stations found in Favorites and
 * updates its paging.
 */
package com.solbetor.finder.ui.lists.adapters;

import android.content.Context;
import android.location.Location;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.entities.queries.responses.payloads.StationDetailsPayload;
import com.solbetor.finder.entities.queries.responses.payloads.StationListPayload;
import com.solbetor.finder.entities.unsorted.Brand;
import com.solbetor.finder.objects.FavoritesHolder;
import com.solbetor.finder.objects.models.ListScreenAdapterModel;
import com.solbetor.finder.screens.StandardActivity;
import com.solbetor.finder.ui.lists.views.ListScreenRowView;
import com.solbetor.finder.utils.Favorites;

import java.util.ArrayList;
import java.util.List;

public class ListScreenAdapter extends BaseAdapter implements ListAdapter {

    private boolean editMode = false;
    private StationListPayload list;
    private final FavoritesHolder favoritesHolder;
    /**
     * Captured once at construction; every row created later uses this location.
     */
    private final Location location;
    private int distanceUnit;
    private final StandardActivity activity;
    private int numberOfBrands = 1;
    /**
     * Maps a brand id to its index in the init response's brand list, used as the view type.
     */
    private SparseIntArray brandsSparseArray;

    public ListScreenAdapter(StationListPayload list, FavoritesHolder favoritesHolder, StandardActivity activity) {
        this.list = list;
        this.activity = activity;
        location = activity.getLocation();

        this.favoritesHolder = favoritesHolder;
        populateBrands();
    }

    private void populateBrands() {
        if (activity.getGBApplication().getGlobalVars().initResponse == null
                || activity.getGBApplication().getGlobalVars().initResponse.getPayload() == null) {
            // One view type with an empty map, so every lookup in getItemViewType yields 0.
            numberOfBrands = 1;
            brandsSparseArray = new SparseIntArray();
        } else {
            List<Brand> brands = activity.getGBApplication().getGlobalVars().initResponse.getPayload()
                    .getBrands();
            numberOfBrands = brands.size();
            brandsSparseArray = new SparseIntArray();
            for (int i = 0; i < numberOfBrands; i++) {
                // For example, brands with ids 7 and 12 in that order map to types 0 and 1.
                brandsSparseArray.put(brands.get(i).getBrandId(), i);
            }

        }
    }

    @Override
    public int getCount() {
        if (list == null || list.getStations() == null) {
            return 0;
        }
        return list.getStations().size();

    }

    @Override
    public Object getItem(int position) {
        return list.getStations().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // SparseIntArray.get returns 0 for an unknown id, so stations whose brand is missing share
        // type 0 with the first brand.
        return brandsSparseArray.get(list.getStations().get(position).getBrandId());
    }

    @Override
    public int getViewTypeCount() {
        return numberOfBrands;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GBApplication application = GBApplication.getInstance();
        ListScreenRowView returnView = (ListScreenRowView) convertView;
        if (returnView == null) {
            // The model is built only for new rows, with the default brand and the location from
            // construction; recycled rows keep theirs.
            ListScreenAdapterModel listScreenAdapterModel = new ListScreenAdapterModel(application.getAppSettings()
                    .getDefaultBrand(), location);
            returnView = new ListScreenRowView(listScreenAdapterModel, favoritesHolder, activity);
        }

        // The unit is applied on every bind, and updateDistance does not notify, so a new unit
        // appears only when rows are next bound.
        returnView.setDistance(getDistance());
        returnView.updateView(list, list.getStations().get(position), editMode, activity);

        return returnView;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;

        notifyDataSetChanged();
    }

    public void setList(StationListPayload list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int getDistance() {
        return distanceUnit;
    }

    public void updateDistance(int unit) {
        distanceUnit = unit;
    }

    public void refreshFavorites(Context context) {
        // Requires a non-null list and station list.
        ArrayList<StationDetailsPayload> stationsList = list.getStations();
        ArrayList<StationDetailsPayload> newList = new ArrayList<StationDetailsPayload>();
        for (StationDetailsPayload station : stationsList) {
            if (Favorites.getIndex(station.getId(), context) > -1) {
                newList.add(station);
            }
        }
        // This alters the payload object itself, so any other holder of it sees the filtered
        // stations too.
        list.setStations(newList);
        // The paging object must be non-null; its max records becomes the favorite count.
        list.getPaging().setMaxRecords(newList.size());
        notifyDataSetChanged();

    }

    /**
     * Empties the station list in place without notifying the list.
     */
    public void clear() {
        if (list != null && list.getStations() != null) {
            list.getStations().clear();
        }
    }
}
