package com.solbetor.finder.entities.styledviewdata;

/**
 * Style of a slide screen: the view style plus Title, the style of its title text.
 */
public class StyledSlideScreen extends StyledView {

    private StyledLabel title;

    public StyledLabel getTitle() {
        return title;
    }
}
