/*
 * Gives screen sizes in pixels from the current display metrics, which follow the current
 * orientation, and can set the window's brightness.
 */
package com.solbetor.finder.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public abstract class DisplayUtils {

    public static int getWidth(Context context) {
        return getMetrics(context).widthPixels;
    }

    /**
     * The display height without the status bar.
     */
    public static int getHeight(Context context) {
        // For example, a full height of 1920 px with a 75 px status bar gives 1845.
        return getFullHeight(context) - getStatusBarHeight(context);
    }

    public static int getFullHeight(Context context) {
        return getMetrics(context).heightPixels;
    }

    /**
     * The shorter side of the display, whatever the orientation.
     */
    public static int getSmallerWidth(Context context) {
        // A 1080 x 1920 display gives 1080 in both portrait and landscape.
        return Math.min(getWidth(context), getFullHeight(context));
    }

    public static int getOrientation(Context context) {
        // Returns a Configuration orientation constant, such as ORIENTATION_PORTRAIT or
        // ORIENTATION_LANDSCAPE.
        return context.getResources().getConfiguration().orientation;
    }

    public static void setMaxBrightness(Activity activity) {
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        // Affects only this activity's window. The attributes must be set again for the change to
        // apply.
        layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        activity.getWindow().setAttributes(layoutParams);
    }

    private static DisplayMetrics getMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    private static int getStatusBarHeight(Context context) {
        // Looks up the system dimension by name; when it is not found the id is 0 and the height
        // counts as 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
