/*
 * A slide: its schedule id, a root layout tree, and a list of integer dependencies. ItemType gives
 * the integer codes for the kinds of items a layout can hold, with 0 meaning undefined.
 */
package com.solbetor.finder.entities.slides;

import java.util.List;

public class Slide {

	private List<Integer> dependencies;

	/**
	 * Abstract and holding only constants, so it acts as a namespace for the item codes rather
	 * than a base type.
	 */
	public abstract class ItemType {
		public static final int UNDEFINED  = 0;
		public static final int LAYOUT     = 1;
		public static final int CELL       = 2;
		public static final int IMAGE      = 3;
		public static final int LABEL      = 4;
		public static final int DIVIDER    = 5;
	}

	private int slideScheduleId;
	private SlideLayout rootLayout;
	
	public int getSlideScheduleId() {
		return slideScheduleId;
	}

	public void setSlideScheduleId(int slideScheduleId) {
		this.slideScheduleId = slideScheduleId;
	}

	public SlideLayout getRootLayout() {
		return rootLayout;
	}

	public void setRootLayout(SlideLayout rootLayout) {
		this.rootLayout = rootLayout;
	}

	public List<Integer> getDependencies() {
		return dependencies;
	}

	public void setDependencies(List<Integer> dependencies) {
		this.dependencies = dependencies;
	}
}
