/*
 * Holds one station's data for lists and the station screen: location, address parts, status,
 * photos, prices and price types, menus, disclaimers and feature ids. Besides plain getters it
 * derives three values: the main photo URL, a formatted price for one entry, and the disclaimer
 * lines joined into styled text. The three row-line fields are its only writable state.
 */
package com.solbetor.finder.entities.queries.responses.payloads;

import android.text.Html;
import android.text.Spanned;

import com.solbetor.finder.entities.stations.Photo;
import com.solbetor.finder.entities.stations.Price;
import com.solbetor.finder.utils.PriceUtils;
import com.solbetor.finder.utils.StagingUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One station, as a list row or the station screen. The three row lines are built on the device
 * from the list line patterns. Passed in Intents, so it is Serializable.
 */
public class StationDetailsPayload extends BasePayload implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int brandId;
    private String name;
    private String address;
    private String alternateAddress;
    private String city;
    private String state;
    private String zip;
    private String status;
    private double latitude;
    private double longitude;
    private ArrayList<Photo> photos;
    private ArrayList<Price> prices;
    private ArrayList<Integer> priceTypes;
    private ArrayList<MenuPayload> menus;
    private ArrayList<String> priceDisclaimer;
    private ArrayList<Integer> featureIds;

    /**
     * This class never computes these; the getters return whatever the setters last stored.
     */
    private String stationListRowLine1;
    private String stationListRowLine2;
    private String stationListRowLine3;

    public int getId() {
        return id;
    }

    public int getBrandId() {
        return brandId;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getAlternateAddress() {
        return alternateAddress;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public String getStatus() {
        return status;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * URL of the photo marked main, else of the first photo; null when there is none. A path
     * given by the server is completed with the web service's address.
     */
    public String getMainPhoto() {
        // A null or empty photo list gives null rather than a URL.
        if (photos == null || photos.size() == 0) {
            return null;
        }
        // The first photo is the fallback and the loop stops at the first photo marked main: with
        // A, B (main), C (main) the result is B's URL, and with none marked it is A's.
        String url = photos.get(0).getUrl();
        for (Photo photo : photos) {
            if (photo.isMain()) {
                url = photo.getUrl();
                break;
            }
        }
        // Only a URL starting with a slash is prefixed: "/img/s1.jpg" becomes
        // StagingUtils.getURL() followed by "/img/s1.jpg", while any other string, or null, is
        // returned as is.
        return url != null && url.startsWith("/") ? StagingUtils.getURL() + url : url;
    }

    public List<Price> getPrices() {
        return prices;
    }

    public List<Integer> getPriceTypes() {
        return priceTypes;
    }

    public List<MenuPayload> getMenus() {
        return menus;
    }

    /**
     * Feature (amenity) ids of the station, matched against ImageFeatureGroup.FeatureGroupMap.
     */
    public List<Integer> getFeatureIds() {
        return featureIds;
    }

    public Spanned getPriceString(int index) {
        // Formats prices.get(index) through PriceUtils with false as its flag; index must lie
        // within the price list, and that list must be non-null.
        return PriceUtils.getPriceString(prices.get(index), false);
    }

    /**
     * The disclaimer lines, one per line.
     */
    @SuppressWarnings("deprecation")
    public Spanned getCombinedPriceDisclaimer() {
        // Lines are joined with newlines, then each newline becomes a <br /> tag before HTML
        // parsing, so ["Cash only", "Tax incl."] turns into "Cash only<br />Tax incl."; a null
        // list yields empty text, and markup inside a line is rendered.
        StringBuilder result = new StringBuilder();
        if (priceDisclaimer != null) {
            for (int i = 0; i < priceDisclaimer.size(); i++) {
                if (i > 0) {
                    result.append("\n");
                }
                result.append(priceDisclaimer.get(i));
            }
        }
        // The replace also turns newlines already inside a line into breaks.
        return Html.fromHtml(result.toString().replaceAll("\n", "<br />"));
    }

    public String getStationListRowLine1() {
        return stationListRowLine1;
    }

    public void setStationListRowLine1(String stationListRowLine1) {
        this.stationListRowLine1 = stationListRowLine1;
    }

    public String getStationListRowLine2() {
        return stationListRowLine2;
    }

    public void setStationListRowLine2(String stationListRowLine2) {
        this.stationListRowLine2 = stationListRowLine2;
    }

    public String getStationListRowLine3() {
        return stationListRowLine3;
    }

    public void setStationListRowLine3(String stationListRowLine3) {
        this.stationListRowLine3 = stationListRowLine3;
    }
}
