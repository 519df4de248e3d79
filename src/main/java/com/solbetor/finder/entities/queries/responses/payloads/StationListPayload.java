/*
 * Holds a station-list response: the stations, a map center, price disclaimer lines, an amenity
 * image group and paging. Beyond plain accessors it derives display data from these fields. It can
 * move the center onto the first station, slice the combined amenity image into one icon per
 * feature, and join the disclaimer lines into HTML-rendered text. It also collects distinct brand
 * ids and fills each station's three list-row lines from patterns in the app settings. The icon
 * slices exist only after setBitmaps has run on a bitmap drawable.
 */
package com.solbetor.finder.entities.queries.responses.payloads;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.Spanned;

import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.entities.stations.list.Center;
import com.solbetor.finder.entities.stations.list.ImageFeatureGroup;
import com.solbetor.finder.entities.stations.list.Paging;
import com.solbetor.finder.screens.StandardInterface;
import com.solbetor.finder.ui.WebImageView;
import com.solbetor.finder.utils.SFMessageFormatter;
import com.solbetor.finder.utils.VerifyFields;

import java.util.ArrayList;
import java.util.List;

public class StationListPayload extends BasePayload {

    private ArrayList<StationDetailsPayload> stations;
    private Center center;
    private List<String> priceDisclaimer;
    private ImageFeatureGroup imageFeatureGroup;
    private Paging paging;

    /**
     * Transient, so excluded from serialization; stays null until setBitmaps finds a
     * BitmapDrawable.
     */
    private transient List<Bitmap> amenityIconsList;

    public ArrayList<StationDetailsPayload> getStations()
    {
        return stations;
    }
    public void setStations(ArrayList<StationDetailsPayload> stations)
    {
        this.stations = stations;
    }
    public Center getCenter()
    {
        return center;
    }
    public void setCenter(Center center)
    {
        this.center = center;
    }
    public List<String> getPriceDisclaimer()
    {
        return priceDisclaimer;
    }
    public void setPriceDisclaimer(List<String> priceDisclaimer)
    {
        this.priceDisclaimer = priceDisclaimer;
    }
    public ImageFeatureGroup getImageFeatureGroup()
    {
        return imageFeatureGroup;
    }
    public void setImageFeatureGroup(ImageFeatureGroup imageFeatureGroup)
    {
        this.imageFeatureGroup = imageFeatureGroup;
    }
    public Paging getPaging()
    {
        return paging;
    }
    public void setPaging(Paging paging)
    {
        this.paging = paging;
    }

    public boolean hasStations()
    {
    	// False for both a null and an empty list.
    	return stations != null && stations.size() > 0;
    }

    public boolean hasAmenityImages()
    {
    	// Dereferences imageFeatureGroup, so it must be non-null; only the group image itself is
    	// tested.
    	return !VerifyFields.isNull(imageFeatureGroup.getFeatureGroupImage());
    }

    public void setCenterWithFirstStation()
    {
    	// Needs a non-empty station list and a non-null center; the existing center object is
    	// overwritten in place rather than replaced.
    	StationDetailsPayload station = stations.get(0);

    	center.setLatitude(station.getLatitude());
    	center.setLongitude(station.getLongitude());
    }

    // Splits the combined amenity image horizontally into one bitmap per feature
    public void setBitmaps(WebImageView iconsImage, StandardInterface sfInterface)
    {
		// Any other drawable type leaves amenityIconsList unchanged, possibly still null.
		if (iconsImage.getDrawable() instanceof BitmapDrawable) {

			Bitmap bitmap = ((BitmapDrawable)iconsImage.getDrawable()).getBitmap();
	    	int numberOfIcons = imageFeatureGroup.getFeatureGroupMap().size();

	    	// Integer division, so a 100px-wide image with 3 features gives 33px slices at x = 0,
	    	// 33 and 66, and the last pixel column is dropped; a feature count of zero throws
	    	// ArithmeticException here.
	    	int imageWidth = bitmap.getWidth() / numberOfIcons;
	    	int imageHeight = bitmap.getHeight();

			// A fresh list replaces slices from any earlier call.
			amenityIconsList = new ArrayList<Bitmap>();

    		for (int index = 0; index < numberOfIcons; index++) {

    			amenityIconsList.add(sfInterface.createBitmap(bitmap, index * imageWidth, 0, imageWidth, imageHeight, null, true, true));
    		}
        }
    }
    public List<Bitmap> getIconsList()
    {
    	return amenityIconsList;
    }

    /**
     * The single-argument Html.fromHtml is deprecated on newer Android versions.
     */
    @SuppressWarnings("deprecation")
	public Spanned getCombinedPriceDisclaimer()
    {
        StringBuilder result = new StringBuilder();

        if (priceDisclaimer != null) {
	        for(int i = 0; i < priceDisclaimer.size(); i++)
	        {
	            if (i > 0)
	            {
	                result.append("\n");
	            }
	            result.append(priceDisclaimer.get(i));
	        }
        }
        // Newlines inside entries are converted too, so ["A", "B\nC"] becomes "A<br />B<br />C"; a
        // null list yields an empty Spanned.
        return Html.fromHtml(result.toString().replaceAll("\n", "<br />"));
    }

    public ArrayList<Integer> getBrandList()
    {
    	// Distinct brand ids in first-seen order, so brands 5, 3, 5 give [5, 3]; each contains
    	// check is a linear scan.
    	ArrayList<Integer> brandList = new ArrayList<Integer>();

    	if (stations != null) {
	    	for(StationDetailsPayload station : stations)
	    	{
	    		int brandId = station.getBrandId();
	    		if (!brandList.contains(brandId))
	    		{
	    			brandList.add(brandId);
	    		}
	    	}
    	}
    	return brandList;
    }

    public void setRowLines()
    {
        GBApplication app = GBApplication.getInstance();
    	// Throws if stations is null; each station's three lines are formatted from three separate
    	// patterns.
    	for(StationDetailsPayload station : stations)
    	{
    		station.setStationListRowLine1(SFMessageFormatter.formatStationLine(app.getAppSettings().getStationListLine1Pattern(), station));
    		station.setStationListRowLine2(SFMessageFormatter.formatStationLine(app.getAppSettings().getStationListLine2Pattern(), station));
    		station.setStationListRowLine3(SFMessageFormatter.formatStationLine(app.getAppSettings().getStationListLine3Pattern(), station));
    	}
    }
}
