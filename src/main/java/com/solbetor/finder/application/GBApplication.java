/*
 * Application subclass that keeps a static reference to the running instance and, at startup,
 * creates the shared objects the rest of the app reads through getInstance() and the getters.
 * onCreate stores the instance before building anything else, because the configuration setup uses
 * sInstance and the image cache constructor reads GBApplication.getInstance(). The database
 * wrapper is also created before the image cache, which reads style versions from it. The location
 * client is never created here, only handed in through its setter. Until then, the connect and
 * disconnect methods do nothing.
 */
package com.solbetor.finder.application;

import android.app.Application;
import android.content.DialogInterface;

import com.crashlytics.android.Crashlytics;
import com.solbetor.finder.GBPreferenceManager;
import com.solbetor.finder.controllers.GcmController;
import com.solbetor.finder.controllers.staledata.StaleDataController;
import com.solbetor.finder.controllers.startup.ConfigurationsController;
import com.solbetor.finder.screens.StandardActivity;
import com.solbetor.finder.utils.LogUtils;
import com.solbetor.finder.utils.UIUtils;
import com.solbetor.finder.utils.persistance.DbWrapper;
import com.google.android.gms.location.LocationClient;

public class GBApplication extends Application {

    private static GBApplication sInstance;
    private GlobalVars globalVars;
    private LocationClient locationClient;
    private StaleDataController staleDataController;
    private SFHttpManager sfHttpManager;
    private Analytics analytics;
    private ImageCache imageCache; // In-memory and on-disk bitmap cache
    private AppSettings appSettings;
    private DbWrapper dbWrapper; // Wrapper for the database

    @Override
    public void onCreate() {
        super.onCreate();
        // Only the first instance is kept, so later getInstance() calls return that object.
        if (sInstance == null) {
            sInstance = this;
        }

        // Create the http manager object
        sfHttpManager = SFHttpManager.getInstance();

        // Create the database wrapper
        if (dbWrapper == null) {
            // The null checks on this and the following fields leave any object already set in
            // place rather than replacing it.
            dbWrapper = new DbWrapper(this);
        }

        // Create the app settings
        if (appSettings == null) {
            appSettings = new AppSettings();
        }

        // Initialize the configurations using the shared preferences.
        ConfigurationsController configController = new ConfigurationsController();
        // Depends on sInstance being assigned above, since the preference manager is built from
        // it.
        configController.initializeConfigurations(new GBPreferenceManager(sInstance));

        // Create the global vars
        if (globalVars == null) {
            globalVars = new GlobalVars();
        }

        // Create the analytics object
        if (analytics == null) {
            analytics = new Analytics(this);
        }

        // Create the stale data controller
        if (staleDataController == null) {
            staleDataController = new StaleDataController();
        }

        // Create the image cache
        if (imageCache == null) {
            // Built after sInstance and dbWrapper exist, because the cache reads the application
            // from getInstance() and later asks it for the database wrapper.
            imageCache = new ImageCache();
        }

        // Configure the debug state of the app.
        UIUtils.setDebuggable(this);

        // Create CrashLytics
        Crashlytics.start(this);
    }

    public static GBApplication getInstance() {
        return sInstance;
    }

    /**
     * A new GcmController is made on each call, and its registration result is passed straight
     * back to the caller.
     */
    public static boolean registerForGcm(StandardActivity currentActivity, DialogInterface.OnDismissListener onDismissListener, DialogInterface.OnCancelListener onCancelListener) {
        GcmController gcmController = new GcmController();
        return gcmController.registerForGcm(currentActivity, onDismissListener, onCancelListener);
    }

    /**
     * Like registration, this uses a throwaway controller and keeps no state here.
     */
    public static void unregisterForGcm(StandardActivity currentActivity) {
        GcmController gcmController = new GcmController();
        gcmController.unregisterForGcm(currentActivity);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The guard covers a trim callback that arrives before the image cache exists; the level
        // decides how much of the cache is evicted.
        if (imageCache != null) {
            imageCache.onTrimMemory(level);
        }
    }

    public DbWrapper getDbWrapper() {
        checkDbWrapper();
        return dbWrapper;
    }

    /**
     * Recreates the wrapper when the field is null, so getDbWrapper never hands back null.
     */
    private void checkDbWrapper() {
        if (dbWrapper == null) {
            dbWrapper = new DbWrapper(this);
        }
    }

    public AppSettings getAppSettings() {
        return appSettings;
    }

    public void setAppSettings(AppSettings appSettings) {
        this.appSettings = appSettings;
    }

    public GlobalVars getGlobalVars() {
        return globalVars;
    }

    public void setGlobalVars(GlobalVars globalVars) {
        this.globalVars = globalVars;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public void setAnalytics(Analytics analytics) {
        this.analytics = analytics;
    }

    /**
     * Stays null until setLocationClient is called, because nothing in this class creates a
     * client.
     */
    public LocationClient getLocationClient() {
        return locationClient;
    }

    public void setLocationClient(LocationClient locationClient) {
        this.locationClient = locationClient;
    }

    public StaleDataController getStaleDataController() {
        return staleDataController;
    }

    public void setStaleDataController(StaleDataController staleDataController) {
        this.staleDataController = staleDataController;
    }

    public ImageCache getImageCache() {
        return imageCache;
    }

    public void setImageCache(ImageCache imageCache) {
        this.imageCache = imageCache;
    }

    /**
     * This will start looking for the location.
     */
    public void connectLocation() {
        // Connects only when a client exists and is neither connected nor already connecting. An
        // IllegalStateException from connect is logged and not rethrown.
        if (locationClient != null && !locationClient.isConnected() &&
                !locationClient.isConnecting()) {
            try {
                locationClient.connect();
            } catch (IllegalStateException e) {
                LogUtils.e("IllegalStateException", e.getMessage());
            }
        }
    }

    /**
     * This will stop looking for the location.
     */
    public void disconnectLocation() {
        // Disconnects whatever state the client is in. An IllegalStateException is logged rather
        // than passed to the caller.
        if (locationClient != null) {
            try {
                locationClient.disconnect();
            } catch (IllegalStateException e) {
                LogUtils.e("IllegalStateException", e.getMessage());
            }
        }
    }
}
