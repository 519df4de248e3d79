/*
 * Computes its schedule id list once, in the constructor, from global slide state, so the event
 * carries a snapshot of the slides shown when it was created rather than when it is handled.
 */
package com.solbetor.finder.objects.models.events;

import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.application.GlobalVars;
import com.solbetor.finder.entities.slides.Slide;
import com.solbetor.finder.fragments.SlideFragment;
import com.solbetor.finder.objects.SlideScheduleDependency;

import java.util.ArrayList;
import java.util.List;

/**
 * Posted when data some slides depend on has changed. The types are turned into the schedule ids
 * of the home slides and the open slide screens' slides that list one of the types' codes among
 * their dependencies.
 */
public class SlidesDirtyDataEvent {

    private final List<Integer> slideScheduleIdDependencyList;

    /**
     * Wraps the single type in a one-element list so both constructors share getScheduleIds.
     */
    public SlidesDirtyDataEvent(SlideScheduleDependency.Type type) {
        ArrayList<SlideScheduleDependency.Type> types = new ArrayList<SlideScheduleDependency.Type>();
        types.add(type);
        slideScheduleIdDependencyList = getScheduleIds(types);
    }

    public SlidesDirtyDataEvent(ArrayList<SlideScheduleDependency.Type> types) {
        slideScheduleIdDependencyList = getScheduleIds(types);
    }

    private static List<Integer> getScheduleIds(List<SlideScheduleDependency.Type> types) {
        List<Integer> scheduleIds = new ArrayList<Integer>();
        GlobalVars vars = GBApplication.getInstance().getGlobalVars();
        List<Slide> shown = new ArrayList<Slide>();
        // Either level may be null before home slides exist; then only the slide fragments' slides
        // are checked.
        if (vars.slides != null && vars.slides.getSlides() != null) {
            shown.addAll(vars.slides.getSlides());
        }
        for (SlideFragment fragment : vars.slideFragments) {
            shown.addAll(fragment.getSlideList());
        }
        for (Slide slide : shown) {
            List<Integer> dependencies = slide.getDependencies();
            // A slide that lists no dependencies can never match, so it is skipped.
            if (dependencies == null) {
                continue;
            }
            for (SlideScheduleDependency.Type type : types) {
                // The contains check keeps each schedule id once: two shown slides with schedule
                // id 5, or one slide matching two of the types, still add 5 only once, in
                // first-match order.
                if (dependencies.contains(type.getCode()) && !scheduleIds.contains(slide.getSlideScheduleId())) {
                    scheduleIds.add(slide.getSlideScheduleId());
                }
            }
        }
        // Empty when types is empty or no shown slide depends on any of them.
        return scheduleIds;
    }

    public List<Integer> getSlideScheduleIdDependencyList() {
        return slideScheduleIdDependencyList;
    }
}
