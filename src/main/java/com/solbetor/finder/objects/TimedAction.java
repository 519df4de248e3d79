package com.solbetor.finder.objects;

import com.solbetor.finder.utils.LogUtils;

/**
 * Logs how long a named piece of work took, from start() to end().
 */
public class TimedAction {

    private final String name;
    private long startTime;

    public TimedAction(String name) {
        this.name = name;
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void end() {
        LogUtils.v("TimedAction", name + " took " + (System.currentTimeMillis() - startTime) + " ms");
    }
}
