package com.solbetor.finder;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.provider.Settings;

import com.solbetor.finder.application.GBApplication;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app under Robolectric, whose device has neither a signing certificate for the package nor an
 * ANDROID_ID: this gives it both, as a device would, and then starts the app.
 */
public class TestGBApplication extends GBApplication {
    @Override
    public void onCreate() {
        PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
        info.signatures = new Signature[] { new Signature("30") };
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        super.onCreate();
    }
}
