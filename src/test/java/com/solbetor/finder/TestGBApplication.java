package com.solbetor.finder;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.provider.Settings;

import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.application.SFHttpManager;
import com.solbetor.finder.screens.home.MainScreen;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app under Robolectric, whose device has neither a signing certificate for the package nor an
 * ANDROID_ID: this gives it both, as a device would, and then starts the app.
 */
public class TestGBApplication extends GBApplication {
    @Override
    public void onCreate() {
        // Each test starts the app as a new process would: Robolectric keeps statics between tests.
        resetStatic(GBApplication.class, "sInstance");
        resetStatic(SFHttpManager.class, "instance");
        MainScreen.isRunning = false;
        MainScreen.firstCreate = true;
        PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
        info.signatures = new Signature[] { new Signature("30") };
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        super.onCreate();
    }

    private static void resetStatic(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
