/*
 * Groups configuration entries into six categories: strings, styles, settings, fonts, external
 * settings and slides, each a list of MobileAppConfiguration. There is no logic beyond getters and
 * setters. Setters keep the caller's list and getters hand back that same reference, so changes
 * made through either side are shared.
 */
package com.solbetor.finder.entities.styledviewdata;

import java.util.List;

public class MobileAppConfigurations {
	
	/**
	 * Each category list stays null until its setter is called, so readers must handle null as
	 * well as empty.
	 */
	private List<MobileAppConfiguration> strings;
	private List<MobileAppConfiguration> styles;
	private List<MobileAppConfiguration> settings;
	private List<MobileAppConfiguration> fonts;
	private List<MobileAppConfiguration> externalSettings;
	private List<MobileAppConfiguration> slides;

	public List<MobileAppConfiguration> getStrings() {
		return strings;
	}

	public void setStrings(List<MobileAppConfiguration> strings) {
		this.strings = strings;
	}

	public List<MobileAppConfiguration> getStyles() {
		return styles;
	}

	public void setStyles(List<MobileAppConfiguration> styles) {
		this.styles = styles;
	}

	public List<MobileAppConfiguration> getSettings() {
		return settings;
	}

	public void setSettings(List<MobileAppConfiguration> settings) {
		this.settings = settings;
	}

	public List<MobileAppConfiguration> getFonts() {
		return fonts;
	}

	public void setFonts(List<MobileAppConfiguration> fonts) {
		this.fonts = fonts;
	}
	public List<MobileAppConfiguration> getExternalSettings()
	{
		return externalSettings;
	}
	public void setExternalSettings(List<MobileAppConfiguration> externalSettings)
	{
		this.externalSettings = externalSettings;
	}

	public List<MobileAppConfiguration> getSlides() {
		return slides;
	}

	public void setSlides(List<MobileAppConfiguration> slides) {
		this.slides = slides;
	}
}
