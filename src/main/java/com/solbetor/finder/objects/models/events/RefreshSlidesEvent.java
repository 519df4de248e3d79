/*
 * Event object carrying a list of slide schedule dependency integers; the list is stored and
 * returned by reference, so changes made through one holder are seen by every other.
 */
package com.solbetor.finder.objects.models.events;

import java.util.List;

public class RefreshSlidesEvent {

    private List<Integer> slideScheduleDependencies;

    public RefreshSlidesEvent( List<Integer> dependencies ) {
        slideScheduleDependencies = dependencies;
    }

    public List<Integer> getSlideScheduleDependencies() {
        return slideScheduleDependencies;
    }

    public void setSlideScheduleDependencies(List<Integer> slideScheduleDependencies) {
        this.slideScheduleDependencies = slideScheduleDependencies;
    }

}
