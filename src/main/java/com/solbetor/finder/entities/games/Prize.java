package com.solbetor.finder.entities.games;

import android.graphics.Bitmap;

/**
 * A bubble pop prize: Slot, Name, PrizeImageUrl, PromoImageUrl, AwardMessageTitle, AwardMessage.
 * The prize image is downloaded by the init query before the payload is delivered.
 */
public class Prize {

    private int slot;
    private String name;
    private String prizeImageUrl;
    private String promoImageUrl;
    private String awardMessageTitle;
    private String awardMessage;

    private transient Bitmap prizeImage;

    public int getSlot() {
        return slot;
    }

    public String getName() {
        return name;
    }

    public String getPrizeImageUrl() {
        return prizeImageUrl;
    }

    public String getPromoImageUrl() {
        return promoImageUrl;
    }

    public String getAwardMessageTitle() {
        return awardMessageTitle;
    }

    public String getAwardMessage() {
        return awardMessage;
    }

    public Bitmap getPrizeImage() {
        return prizeImage;
    }

    public void setPrizeImage(Bitmap prizeImage) {
        this.prizeImage = prizeImage;
    }
}
