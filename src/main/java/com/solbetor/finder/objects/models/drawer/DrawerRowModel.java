/*
 * A mutable bean filled field by field through its setters; any field never set keeps its Java
 * default, so getters return null, 0 or false until then. Nothing here checks or links the fields,
 * so a row can carry both an image url and a drawable, or badge text with showBadge false, and
 * whatever builds the row decides which combination it means.
 */
package com.solbetor.finder.objects.models.drawer;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.solbetor.finder.entities.styledviewdata.RoundedCorner;
import com.solbetor.finder.entities.styledviewdata.Stroke;

/**
 * What one drawer row shows and does: the section id, texts, icon and badge, and the click
 * listener with the extra object (a WebViewDescription for web view rows) set as the row's tag.
 */
public class DrawerRowModel {

    /**
     * Null until setClickListener is called; the model only holds the listener and never calls it.
     */
    private View.OnClickListener clickListener;
    /**
     * Typed as Object, so whoever reads it back has to cast it to the type that was stored.
     */
    private Object extra;
    private int id;
    private String imageUrl;
    /**
     * Badge visibility is stored apart from badgeText; setting the text does not switch this flag
     * on.
     */
    private boolean showBadge;
    private String title;
    private String subtitle;
    private String styleId;
    private String badgeText;
    private Drawable imageDrawable;
    /**
     * Styling for the row image; this and imageBorder both stay null unless their setters are
     * called.
     */
    private RoundedCorner imageRoundedCorner;
    private Stroke imageBorder;

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isShowBadge() {
        return showBadge;
    }

    public void setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getStyleId() {
        return styleId;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public String getBadgeText() {
        return badgeText;
    }

    public void setBadgeText(String badgeText) {
        this.badgeText = badgeText;
    }

    public Drawable getImageDrawable() {
        return imageDrawable;
    }

    public void setImageDrawable(Drawable imageDrawable) {
        this.imageDrawable = imageDrawable;
    }

    public RoundedCorner getImageRoundedCorner() {
        return imageRoundedCorner;
    }

    public void setImageRoundedCorner(RoundedCorner imageRoundedCorner) {
        this.imageRoundedCorner = imageRoundedCorner;
    }

    public Stroke getImageBorder() {
        return imageBorder;
    }

    public void setImageBorder(Stroke imageBorder) {
        this.imageBorder = imageBorder;
    }
}
