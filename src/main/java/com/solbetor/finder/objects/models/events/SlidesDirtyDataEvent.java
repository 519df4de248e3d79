package com.solbetor.finder.objects.models.events;

import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.entities.slides.Slide;
import com.solbetor.finder.entities.slides.Slides;
import com.solbetor.finder.objects.SlideScheduleDependency;

import java.util.ArrayList;
import java.util.List;

/**
 * Posted when data some slides depend on has changed. The types are turned into the schedule ids
 * of the current slides that list one of the types' codes among their dependencies.
 */
public class SlidesDirtyDataEvent {

    private final List<Integer> slideScheduleIdDependencyList;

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
        Slides slides = GBApplication.getInstance().getGlobalVars().slides;
        if (slides == null || slides.getSlides() == null) {
            return scheduleIds;
        }
        for (Slide slide : slides.getSlides()) {
            List<Integer> dependencies = slide.getDependencies();
            if (dependencies == null) {
                continue;
            }
            for (SlideScheduleDependency.Type type : types) {
                if (dependencies.contains(type.getCode()) && !scheduleIds.contains(slide.getSlideScheduleId())) {
                    scheduleIds.add(slide.getSlideScheduleId());
                }
            }
        }
        return scheduleIds;
    }

    public List<Integer> getSlideScheduleIdDependencyList() {
        return slideScheduleIdDependencyList;
    }
}
