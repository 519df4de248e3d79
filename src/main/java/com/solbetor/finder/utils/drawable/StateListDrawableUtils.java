/*
 * Builds a pressable icon for a web view entry. It downloads the normal icon bitmap and wraps it
 * in a state list that shows a gray-multiplied copy while pressed.
 */
package com.solbetor.finder.utils.drawable;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import com.solbetor.finder.entities.unsorted.WebViewDescription;
import com.solbetor.finder.screens.StandardActivity;
import com.solbetor.finder.utils.ConnectionUtils;
import com.solbetor.finder.utils.StringUtils;

public abstract class StateListDrawableUtils {

    /**
     * Loads the web view's icon and makes a state list of it: darkened when pressed, plain
     * otherwise. Null when the icon cannot be loaded.
     */
    public static StateListDrawable retrieveDrawable(WebViewDescription webViewDescription, StandardActivity activity) {
        if (webViewDescription.getIconImageUrls() == null) {
            return null;
        }
        String url = webViewDescription.getIconImageUrls().getNormal();
        Bitmap bitmap = ConnectionUtils.getBitmapFromUrl(url, "webview_icon_" + StringUtils.stripNonAlphanumericCharacters(url), activity);
        if (bitmap == null) {
            return null;
        }
        Drawable pressed = new BitmapDrawable(activity.getResources(), bitmap);
        pressed.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        StateListDrawable states = new StateListDrawable();
        // The pressed state is added before the wildcard because a state list uses the first entry
        // that matches. Reversed, the wildcard would match every state and the darkened copy would
        // never show.
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(StateSet.WILD_CARD, new BitmapDrawable(activity.getResources(), bitmap));
        return states;
    }
}
