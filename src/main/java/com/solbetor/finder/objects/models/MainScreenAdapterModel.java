package com.solbetor.finder.objects.models;

import android.graphics.drawable.Drawable;

/**
 * One home grid button: the section it opens (also its view id), its style id, label, icon and
 * the tag set on the button (a WebViewDescription for web view buttons).
 */
public class MainScreenAdapterModel {

    private final int buttonId;
    private final String styleId;
    private final String title;
    private final Drawable icon;
    private final Object tag;

    public MainScreenAdapterModel(int buttonId, String styleId, String title, Drawable icon, Object tag) {
        this.buttonId = buttonId;
        this.styleId = styleId;
        this.title = title;
        this.icon = icon;
        this.tag = tag;
    }

    public int getButtonId() {
        return buttonId;
    }

    public String getStyleId() {
        return styleId;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public Object getTag() {
        return tag;
    }
}
