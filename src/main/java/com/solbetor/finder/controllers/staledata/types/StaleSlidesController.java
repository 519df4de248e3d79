/*
 * Debounces slide data changes. addPendingDataPointList gathers schedule ids without repeats, and
 * resetTimer starts a REFRESH_DELAY wait again. When the wait ends, fire copies and clears the
 * ids, hands them to the listener, then asks for a slide refresh. Adding ids schedules nothing, so
 * a caller adds ids and then calls resetTimer. pause and stop cancel the wait, stop also drops the
 * pending ids, and resume waits again only if ids remain.
 */
package com.solbetor.finder.controllers.staledata.types;

import com.solbetor.finder.controllers.staledata.StaleDataListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Collects the schedule ids of slides whose data changed and hands them to the listener once no
 * new change has come for REFRESH_DELAY, so a burst of changes gives one refresh.
 */
public class StaleSlidesController {

    /**
     * Three seconds in milliseconds.
     */
    private static final long REFRESH_DELAY = 3000;

    private final StaleDataListener listener;
    private final List<Integer> pendingDataPoints = new ArrayList<Integer>();
    private final Timer timer = new Timer("StaleSlides", true);
    private TimerTask task;
    private boolean paused = false;
    private boolean stopped = false;

    public StaleSlidesController(StaleDataListener listener) {
        this.listener = listener;
    }

    public synchronized void startInitialState() {
        stopped = false;
        paused = false;
        pendingDataPoints.clear();
        cancelTask();
    }

    public synchronized void addPendingDataPointList(List<Integer> dataPoints) {
        for (Integer dataPoint : dataPoints) {
            // A linear contains check keeps first-arrival order and drops repeats, e.g. adding [4,
            // 4, 7] to an empty list leaves [4, 7].
            if (!pendingDataPoints.contains(dataPoint)) {
                pendingDataPoints.add(dataPoint);
            }
        }
    }

    /**
     * Starts the delay again from now.
     */
    public synchronized void resetTimer() {
        cancelTask();
        schedule();
    }

    /**
     * Called after a refresh went out: waits again only when ids are still pending.
     */
    public synchronized void restartTimer() {
        cancelTask();
        if (!pendingDataPoints.isEmpty()) {
            schedule();
        }
    }

    public synchronized void resume() {
        paused = false;
        restartTimer();
    }

    public synchronized void pause() {
        paused = true;
        cancelTask();
    }

    public synchronized void stop() {
        stopped = true;
        cancelTask();
        pendingDataPoints.clear();
    }

    private void schedule() {
        // A paused or stopped controller never schedules, so resetTimer and restartTimer only
        // cancel in that state.
        if (paused || stopped) {
            return;
        }
        task = new TimerTask() {
            @Override
            public void run() {
                fire();
            }
        };
        timer.schedule(task, REFRESH_DELAY);
    }

    private void fire() {
        List<Integer> dataPoints;
        synchronized (this) {
            task = null;
            if (pendingDataPoints.isEmpty()) {
                return;
            }
            // The listener gets a copy, and the clear happens under the lock, so ids added after
            // this point wait for the next refresh.
            dataPoints = new ArrayList<Integer>(pendingDataPoints);
            pendingDataPoints.clear();
        }
        listener.queuePendingEvent(dataPoints);
        listener.fireRefreshSlides();
    }

    private void cancelTask() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }
}
