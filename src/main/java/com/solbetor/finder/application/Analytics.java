package com.solbetor.finder.application;

import android.content.Context;
import android.view.View;

import com.solbetor.finder.utils.LogUtils;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Screen views and user actions. A view's action name is kept here (not in its tag, which the
 * screens use for routing) and reported when the view is tapped.
 */
public class Analytics {

    private static final String TAG = "Analytics";
    private static final Map<View, String> actions = new WeakHashMap<View, String>();

    private final Context context;
    private String screenName;

    public Analytics(Context context) {
        this.context = context;
    }

    public static void addAction(View view, String prefix, String label) {
        synchronized (actions) {
            actions.put(view, prefix + label);
        }
    }

    public void sendScreenView(String screenName) {
        this.screenName = screenName;
        LogUtils.v(TAG, "Screen view: " + screenName);
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Reports the tapped view's action, if it has one, under the category.
     */
    public void processOnView(View view, String category) {
        String action;
        synchronized (actions) {
            action = actions.get(view);
        }
        if (action != null) {
            trackEvent(category, action);
        }
    }

    public void trackEvent(String category, String action) {
        LogUtils.v(TAG, context.getPackageName() + " " + screenName + ": " + category + " / " + action);
    }
}
