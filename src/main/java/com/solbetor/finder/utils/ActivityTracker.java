package com.solbetor.finder.utils;

import android.app.Activity;

import com.solbetor.finder.GBPreferenceManager;
import com.solbetor.finder.Intents;
import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.application.GlobalVars;

/**
 * Counts the started activities to know when the app goes to the background (the sleep time is
 * recorded) and comes back; after more than the maximum sleep time away, the app re-inits.
 */
public class ActivityTracker {

    private static ActivityTracker instance;

    private int startedActivities;

    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    public void onActivityStarted(Activity activity) {
        startedActivities++;
        new GBPreferenceManager(activity).setAppInForeground(true);
    }

    /**
     * A screen other than the init screen coming back after a sleep longer than the maximum starts
     * a re-init; the sleep time stays set so the init controller asks the server again.
     */
    public void onActivityResumed(boolean isInit, Activity activity) {
        GBApplication application = GBApplication.getInstance();
        GlobalVars globalVars = application.getGlobalVars();
        if (!isInit && globalVars.sleepTime > 0
                && System.currentTimeMillis() - globalVars.sleepTime > application.getAppSettings().getMaxSleepTime()) {
            new Intents(activity).startInit(false, false, application.getAppSettings().getReinitMessage());
        }
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
        startedActivities = Math.max(0, startedActivities - 1);
        if (startedActivities == 0) {
            GBApplication.getInstance().getGlobalVars().sleepTime = System.currentTimeMillis();
            new GBPreferenceManager(activity).setAppInForeground(false);
        }
    }
}
