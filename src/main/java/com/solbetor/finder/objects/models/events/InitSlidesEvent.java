package com.solbetor.finder.objects.models.events;

import com.solbetor.finder.entities.slides.Slides;

/**
 * Posted when an init response brings the home slides.
 */
public class InitSlidesEvent {

    private final Slides slides;

    public InitSlidesEvent(Slides slides) {
        this.slides = slides;
    }

    public Slides getSlides() {
        return slides;
    }
}
