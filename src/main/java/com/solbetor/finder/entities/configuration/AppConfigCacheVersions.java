/*
 * Collects the version number the device holds for each configuration group (settings, strings,
 * styles, fonts and slide styles), plus a flag for including slides; InitRequest carries one of
 * these. Only setters exist, and nothing in the class reads the values back. A group left unset
 * stays null.
 */
package com.solbetor.finder.entities.configuration;

/**
 * Configuration versions the device already holds; null for a group never stored.
 */
public class AppConfigCacheVersions {

    private Integer settings;
    private Integer strings;
    private Integer styles;
    private Integer fonts;
    private Integer slideStyles;
    private boolean includeSlidesInConfigurations;

    public void setSettings(Integer settings) {
        this.settings = settings;
    }

    public void setStrings(Integer strings) {
        this.strings = strings;
    }

    public void setStyles(Integer styles) {
        this.styles = styles;
    }

    public void setFonts(Integer fonts) {
        this.fonts = fonts;
    }

    public void setSlideStyles(Integer slideStyles) {
        this.slideStyles = slideStyles;
    }

    public void setIncludeSlidesInConfigurations(boolean includeSlidesInConfigurations) {
        this.includeSlidesInConfigurations = includeSlidesInConfigurations;
    }
}
