/*
 * Holds one station list search: the list type and search text fixed at construction, a page
 * number, and filter values copied from the preferences and the app's global amenity filters. The
 * constructor runs updateRequest once, and callers can run it again to take in changed filters
 * before sending the same request anew.
 */
package com.solbetor.finder.entities.queries.requests;

import android.content.Context;

import com.solbetor.finder.GBPreferenceManager;
import com.solbetor.finder.application.GBApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Station list search. RequestListType: 3 near me, 4 favorites (StationList holds the ids),
 * 11 station deals, anything else a text search (SearchString). Passed between screens in an
 * Intent, so it is Serializable.
 */
public class StationListRequest extends BaseRequest {

    private static final long serialVersionUID = 1L;

    private int requestListType;
    private String searchString;
    /**
     * Pages count from 1, so a new request asks for the first page until setPageNumber changes it.
     */
    private int pageNumber = 1;
    private int brandId;
    private int priceType;
    private int amenityFuelFilter;
    private ArrayList<Integer> amenityFilter;
    private ArrayList<Integer> stationList;

    public StationListRequest(Context context, int requestListType, String searchString) {
        this.requestListType = requestListType;
        this.searchString = searchString;
        updateRequest(context);
    }

    /**
     * Re-reads the brand, price type, fuel and amenity filters from the preferences.
     */
    public void updateRequest(Context context) {
        GBPreferenceManager prefs = new GBPreferenceManager(context);
        brandId = prefs.getCurrentBrand();
        priceType = prefs.getPriceTypePreference();
        amenityFuelFilter = prefs.getFuelPreference();
        List<Integer> amenities = GBApplication.getInstance().getGlobalVars().getAmenityFilters(context);
        // A null filter list becomes an empty list and a non-null one is copied into a new
        // ArrayList, so the field stays Serializable and later changes to the source list do not
        // reach this request.
        amenityFilter = amenities == null ? new ArrayList<Integer>() : new ArrayList<Integer>(amenities);
    }

    public int getRequestListType() {
        return requestListType;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getBrandId() {
        return brandId;
    }

    public int getPriceType() {
        return priceType;
    }

    public int getAmenityFuelFilter() {
        return amenityFuelFilter;
    }

    public List<Integer> getAmenityFilter() {
        return amenityFilter;
    }

    public void setStationList(List<Integer> stationList) {
        // Copied into an ArrayList for the same reason, but a null argument stays null here,
        // unlike the amenity filter.
        this.stationList = stationList == null ? null : new ArrayList<Integer>(stationList);
    }
}
