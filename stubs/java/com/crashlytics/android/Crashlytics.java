// Stand-in for the Crashlytics crash reporter (no registry serves it): keeps the keys and the
// logged exceptions in memory and writes them to the log.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Crashlytics {
    private static final String TAG = "Crashlytics";
    public static final Map<String, String> keys = new HashMap<String, String>();
    public static final List<Throwable> exceptions = new ArrayList<Throwable>();

    public static void start(Context context) {
        Log.i(TAG, "started for " + context.getPackageName());
    }

    public static void setString(String key, String value) {
        keys.put(key, value);
    }

    public static void logException(Throwable throwable) {
        exceptions.add(throwable);
        Log.w(TAG, "logged exception", throwable);
    }
}
