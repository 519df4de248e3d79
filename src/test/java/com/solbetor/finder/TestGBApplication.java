package com.solbetor.finder;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.provider.Settings;

import com.solbetor.finder.application.GBApplication;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app under Robolectric, whose device has neither a signing certificate for the package nor an
 * ANDROID_ID: this gives it both, as a device would, and then starts the app. Each test gets a new
 * application, as a new process would, so the one GBApplication.getInstance() returns is replaced.
 */
public class TestGBApplication extends GBApplication {
    @Override
    public void onCreate() {
        PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
        info.signatures = new Signature[] { new Signature("30") };
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        try {
            Field instance = GBApplication.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
