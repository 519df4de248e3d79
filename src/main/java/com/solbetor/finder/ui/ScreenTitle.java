package com.solbetor.finder.ui;

import android.app.ActionBar;

/**
 * The title of a screen. The text is shown in the action bar; without an action bar it is only
 * kept.
 */
public class ScreenTitle {

	private final ActionBar actionBar;
	private String text = "";

	public ScreenTitle(ActionBar actionBar) {
		this.actionBar = actionBar;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		if (actionBar != null) {
			actionBar.setTitle(this.text);
		}
	}

	public String getText() {
		return text;
	}
}
