package com.solbetor.finder;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.provider.Settings;

import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.application.SFHttpManager;
import com.solbetor.finder.controllers.DrawerController;
import com.solbetor.finder.screens.home.MainScreen;
import com.solbetor.finder.utils.ActivityTracker;

import java.lang.reflect.Field;

import de.greenrobot.event.EventBus;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app under Robolectric, whose device has neither a signing certificate for the package nor an
 * ANDROID_ID: this gives it both, as a device would, and then starts the app. Each test is a new
 * process, so the statics a process starts with are set anew first.
 */
public class TestGBApplication extends GBApplication {
    @Override
    public void onCreate() {
        setStatic(GBApplication.class, "sInstance", null);
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(ActivityTracker.class, "instance", null);
        setStatic(DrawerController.class, "isModelCreated", false);
        setStatic(DrawerController.class, "hasInitialStateBeenSet", false);
        setStatic(DrawerController.class, "lastState", DrawerController.STATE_CLOSED);
        DrawerController.drawerRowModelList = null;
        setStatic(SFHttpManager.class, "instance", null);
        MainScreen.isRunning = false;
        MainScreen.firstCreate = true;
        PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
        info.signatures = new Signature[] { new Signature("30") };
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        super.onCreate();
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
