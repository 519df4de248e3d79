package com.solbetor.finder.controllers.staledata;

import java.util.List;

/**
 * Told by the stale-data timers when slides or location data have gone stale.
 */
public interface StaleDataListener {
    void fireRefreshSlides();

    void fireRefreshLocation();

    void queuePendingEvent(List<Integer> slideScheduleIdDependencyList);
}
