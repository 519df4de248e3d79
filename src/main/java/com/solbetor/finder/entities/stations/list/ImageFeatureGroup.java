package com.solbetor.finder.entities.stations.list;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Amenity icons as one horizontal sprite: FeatureGroupImage (path on the server), ImageHeight (dp)
 * and FeatureGroupMap, the feature ids in the order of their icons in the sprite.
 */
public class ImageFeatureGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private String featureGroupImage;
    private int imageHeight;
    private ArrayList<Integer> featureGroupMap;

    public String getFeatureGroupImage() {
        return featureGroupImage;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public ArrayList<Integer> getFeatureGroupMap() {
        return featureGroupMap;
    }
}
