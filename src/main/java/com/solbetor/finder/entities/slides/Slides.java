package com.solbetor.finder.entities.slides;

import com.solbetor.finder.entities.styledviewdata.MobileAppConfiguration;

import java.util.List;

/**
 * The slides of a screen, the styles they use (SlideStyles, stored like the other styles) and the
 * template ids those styles belong to.
 */
public class Slides {

    private List<Slide> slides;
    private List<MobileAppConfiguration> slideStyles;
    private List<Integer> slideTemplateIds;

    public List<Slide> getSlides() {
        return slides;
    }

    public List<MobileAppConfiguration> getSlideStyles() {
        return slideStyles;
    }

    public List<Integer> getSlideTemplateIds() {
        return slideTemplateIds;
    }
}
