/*
 * Reads device and app facts. The Android id comes from the application's content resolver. The
 * version code and name come from this app's package info, with 0 and "" when it cannot be read. A
 * manufacturer and SDK check decides how the action bar title is set.
 */
package com.solbetor.finder.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.solbetor.finder.application.GBApplication;

public abstract class DeviceUtils {

    public static String getAndroidId() {
        return Settings.Secure.getString(GBApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo != null ? packageInfo.versionCode : 0;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo != null ? packageInfo.versionName : "";
    }

    /**
     * LG devices on Android 4.1 crash on styled (spanned) action bar titles.
     */
    public static boolean doesDeviceRequireStringForActionBarTitle() {
        // JELLY_BEAN is API 16, so this covers API 16 and older. The manufacturer comparison
        // ignores case.
        return "LGE".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Looks up this app's own package with flags 0, since only the version fields are
            // needed.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("DeviceUtils", "Package not found", e);
            return null;
        }
    }
}
