/*
 * Reads the theme's selectable item background through a one-attribute styled lookup.
 */
package com.solbetor.finder.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

public abstract class ViewUtils {

    /**
     * The theme's selectable item background (the system touch feedback).
     */
    public static Drawable getSelectableBackgroundFromSystem(Context context) {
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        Drawable drawable = attributes.getDrawable(0);
        // The drawable is taken out before recycling, since the TypedArray must not be used after
        // it is recycled.
        attributes.recycle();
        return drawable;
    }
}
