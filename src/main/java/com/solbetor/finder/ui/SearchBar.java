package com.solbetor.finder.ui;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solbetor.finder.objects.models.AppSections;
import com.solbetor.finder.screens.StandardActivity;

/**
 * A horizontal bar with the typed search field and the near me, search and refresh buttons. The
 * near me and refresh buttons report to the given click listener; the search button starts the
 * typed search, or reports to the listener when nothing is typed.
 */
public class SearchBar extends StandardLinearLayout {

	private final SaferAutoCompleteTextView text;
	private final LayeredButton nearMeButton;
	private final LayeredButton searchButton;
	private final LayeredButton refreshButton;

	private SearchBar(int brand, final View.OnClickListener listener, StandardActivity activity) {
		super("SearchBar", brand, activity);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		int buttonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());

		nearMeButton = addButton("NearMeButton", android.R.drawable.ic_menu_mylocation, buttonSize, brand, activity);
		// The section id, so the app section handling opens it like the drawer row.
		nearMeButton.setId(AppSections.NEAR_ME);
		nearMeButton.setOnClickListener(listener);

		text = new SaferAutoCompleteTextView(activity, activity, brand);
		addView(text, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		searchButton = addButton("SearchButton", android.R.drawable.ic_menu_search, buttonSize, brand, activity);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!text.startSearch() && listener != null) {
					listener.onClick(v);
				}
			}
		});

		refreshButton = addButton("RefreshButton", android.R.drawable.ic_popup_sync, buttonSize, brand, activity);
		refreshButton.setOnClickListener(listener);
	}

	private LayeredButton addButton(String id, int icon, int size, int brand, StandardActivity activity) {
		LayeredButton button = new LayeredButton(id, brand, activity);
		// The style replaces this icon when it defines layers for the button.
		if (button.getNormalColours() == null) {
			button.setBackgroundResource(icon);
		}
		button.setText("");
		addView(button, new LinearLayout.LayoutParams(size, size));
		return button;
	}

	/**
	 * Builds a search bar and adds it to the parent at full width. With a null parent the bar is
	 * only returned, for example to become the action bar's custom view.
	 */
	public static SearchBar addSearchBarToLayout(ViewGroup parent, int brand, View.OnClickListener listener, StandardActivity activity) {
		SearchBar searchBar = new SearchBar(brand, listener, activity);
		if (parent != null) {
			parent.addView(searchBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return searchBar;
	}

	public SaferAutoCompleteTextView getText() {
		return text;
	}

	public LayeredButton getNearMeButton() {
		return nearMeButton;
	}

	public LayeredButton getSearchButton() {
		return searchButton;
	}

	public LayeredButton getRefreshButton() {
		return refreshButton;
	}
}
