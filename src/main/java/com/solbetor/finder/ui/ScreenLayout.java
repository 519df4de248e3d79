package com.solbetor.finder.ui;

import BradeVik.StyledLinearLayout;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.solbetor.finder.application.GBApplication;

/**
 * The vertical root layout of every screen. It owns the screen title, which is shown in the
 * action bar; titles are looked up as "ActionBarTitle.<id>" for the brand and default to the id.
 */
public class ScreenLayout extends StyledLinearLayout {

	private static final String TITLE_KEY_PREFIX = "ActionBarTitle.";

	private ScreenTitle screenTitle;

	public ScreenLayout(String id, Context context, int brand, boolean hasHomeButton, ActionBar actionBar) {
		super(id, context);
		this.brand = brand;
		setOrientation(VERTICAL);
		screenTitle = new ScreenTitle(actionBar);
		if (actionBar != null) {
			// StandardActivity hides the bar while building; every screen shows its title and
			// menu in it.
			actionBar.setDisplayHomeAsUpEnabled(hasHomeButton);
			actionBar.setHomeButtonEnabled(hasHomeButton);
			actionBar.show();
		}
	}

	public ScreenLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		ActionBar actionBar = context instanceof Activity ? ((Activity) context).getActionBar() : null;
		screenTitle = new ScreenTitle(actionBar);
	}

	public ScreenTitle getScreenTitle() {
		return screenTitle;
	}

	/**
	 * Sets the title from the text stored for the id and brand. The id itself is shown when no
	 * text is stored.
	 */
	public void setTitle(String id, int brand) {
		setTitle(id, brand, null);
	}

	/**
	 * As setTitle(id, brand); a non-null activity also gets the text as its own title.
	 */
	public void setTitle(String id, int brand, Activity activity) {
		setTitle(getTitleText(id, brand), id, brand, activity);
	}

	public void setTitle(String text) {
		screenTitle.setText(text);
	}

	/**
	 * Shows the given text. The id and brand are the ones the text was chosen for; an empty text
	 * falls back to the text stored for them.
	 */
	public void setTitle(String text, String id, int brand, Activity activity) {
		if (text == null || text.length() == 0) {
			text = getTitleText(id, brand);
		}
		screenTitle.setText(text);
		if (activity != null) {
			activity.setTitle(text);
		}
	}

	private String getTitleText(String id, int brand) {
		if (brand < 0) {
			brand = GBApplication.getInstance().getAppSettings().getDefaultBrand();
		}
		String text = GBApplication.getInstance().getAppSettings().getGenericString(TITLE_KEY_PREFIX + id, brand);
		return text == null ? id : text;
	}
}
