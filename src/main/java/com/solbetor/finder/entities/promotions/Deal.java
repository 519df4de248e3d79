package com.solbetor.finder.entities.promotions;

import java.io.Serializable;

/**
 * A deal: Title, Description, ImageUrl, ExpirationDate. Passed to the details screen
 * in an Intent.
 */
public class Deal implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String description;
    private String imageUrl;
    private String expirationDate;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getExpirationDate() {
        return expirationDate;
    }
}
