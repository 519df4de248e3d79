/*
 * Coordinates two stale-data timers, one for location and one for slides, and turns their
 * callbacks into one batched slide refresh. Slide-dirty events from the default EventBus pass
 * schedule ids to the slides controller and reset its timer. When either controller fires, ids
 * handed to queuePendingEvent are posted together as a RefreshSlidesEvent, and both timers
 * restart. The constructor registers on the EventBus, so stop must be called to unregister.
 */
package com.solbetor.finder.controllers.staledata;

import com.solbetor.finder.controllers.staledata.types.StaleLocationController;
import com.solbetor.finder.controllers.staledata.types.StaleSlidesController;
import com.solbetor.finder.objects.models.events.RefreshSlidesEvent;
import com.solbetor.finder.objects.models.events.SlidesDirtyDataEvent;
import com.solbetor.finder.utils.ListUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class StaleDataController implements StaleDataListener {

    private StaleLocationController staleLocationController;
    private StaleSlidesController staleSlidesController;
    private List<Integer> pendingEventIds;

    public StaleDataController() {
        staleLocationController = new StaleLocationController(this);
        staleSlidesController = new StaleSlidesController(this);
        pendingEventIds = new ArrayList<Integer>();

        // Registration happens before the controllers start, so dirty-data events can arrive as
        // soon as their timers run.
        EventBus.getDefault().register(this);
        staleLocationController.startInitialState();
        staleSlidesController.startInitialState();
    }

    /**
     * The greenrobot EventBus delivers this on a background thread because of the method name, not
     * on the poster's thread.
     */
    public void onEventBackgroundThread(SlidesDirtyDataEvent event) {
        staleSlidesController.addPendingDataPointList(event.getSlideScheduleIdDependencyList());
        staleSlidesController.resetTimer();
    }

    public void resume() {
        staleLocationController.resume();
        staleSlidesController.resume();
    }

    public void pause() {
        staleLocationController.pause();
        staleSlidesController.pause();
    }

    public void stop() {
        staleLocationController.stop();
        staleSlidesController.stop();
        EventBus.getDefault().unregister(this);
    }

    private void restartControllers() {
        staleLocationController.restartTimer();
        staleSlidesController.restartTimer();
    }

    @Override
    public void fireRefreshSlides() {
        firePendingEvents();
        restartControllers();
    }

    @Override
    public void fireRefreshLocation() {
        firePendingEvents();
        restartControllers();
    }

    @Override
    public void queuePendingEvent(List<Integer> slideScheduleIdDependencyList) {
        for (Integer eventId : slideScheduleIdDependencyList) {
            if (!pendingEventIds.contains(eventId)) {
                pendingEventIds.add(eventId);
            }
        }
    }

    public void firePendingEvents() {
        // An empty queue posts nothing, so a timer firing with no queued ids only leads to the
        // restart done by the caller.
        if (pendingEventIds.size() > 0) {
            EventBus.getDefault().post(new RefreshSlidesEvent(ListUtils.copyList(pendingEventIds)));
            restartControllers();
        }

        // The queue is cleared only after the event has been built from it, so each id is posted
        // at most once per batch.
        pendingEventIds.clear();
    }
}
