package com.solbetor.finder.entities.slides;

/**
 * A divider line; its look comes from its style (a StyledDivider).
 */
public class SlideDivider extends SlideItem {
}
