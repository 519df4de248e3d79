/*
 * Runs a one-shot daemon timer. When the timer expires, it queues the schedule ids of
 * location-dependent slides and asks the listener for a location refresh. pause and stop cancel
 * the pending task, resume and startInitialState schedule a new one, and restartTimer pushes the
 * deadline back a full interval. A fired task does not reschedule itself; a new wait starts only
 * when one of these methods is called again.
 */
package com.solbetor.finder.controllers.staledata.types;

import com.solbetor.finder.controllers.staledata.StaleDataListener;
import com.solbetor.finder.objects.SlideScheduleDependency;
import com.solbetor.finder.objects.models.events.SlidesDirtyDataEvent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The device moves, so slides that depend on the location go stale with time. Every
 * REFRESH_INTERVAL this queues the schedule ids of those slides and asks for a refresh.
 */
public class StaleLocationController {

    /**
     * Ten minutes in milliseconds: 10 × 60 × 1000 = 600000.
     */
    private static final long REFRESH_INTERVAL = 10 * 60 * 1000;

    private final StaleDataListener listener;
    /**
     * A daemon thread, so it does not keep the process alive; the one thread runs every task this
     * controller schedules.
     */
    private final Timer timer = new Timer("StaleLocation", true);
    private TimerTask task;
    private boolean paused = false;
    private boolean stopped = false;

    public StaleLocationController(StaleDataListener listener) {
        this.listener = listener;
    }

    public synchronized void startInitialState() {
        stopped = false;
        paused = false;
        restartTimer();
    }

    /**
     * Waits a full interval again from now.
     */
    public synchronized void restartTimer() {
        // The old task is cancelled first, so at most one wait is pending at any time.
        cancelTask();
        if (paused || stopped) {
            return;
        }
        task = new TimerTask() {
            @Override
            public void run() {
                fire();
            }
        };
        timer.schedule(task, REFRESH_INTERVAL);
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
    }

    private void fire() {
        synchronized (this) {
            // Cleared under the lock so that a later cancelTask does not touch a task that has
            // already run. The listener is called outside the lock, so its work does not hold up
            // the synchronized methods.
            task = null;
        }
        List<Integer> locationSlides = new SlidesDirtyDataEvent(SlideScheduleDependency.Type.Location).getSlideScheduleIdDependencyList();
        listener.queuePendingEvent(locationSlides);
        listener.fireRefreshLocation();
    }

    private void cancelTask() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }
}
