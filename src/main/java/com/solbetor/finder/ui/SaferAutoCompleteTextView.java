package com.solbetor.finder.ui;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.solbetor.finder.GBPreferenceManager;
import com.solbetor.finder.Intents;
import com.solbetor.finder.entities.queries.requests.StationListRequest;
import com.solbetor.finder.objects.SearchAutoCompleteHolder;

/**
 * The typed station search. Earlier searches are offered as suggestions; the search key, enter or
 * startSearch opens the station list for the text. The suggestion list is shown only while the
 * field is attached to a window, so a closing screen cannot crash on it.
 */
public class SaferAutoCompleteTextView extends AutoCompleteTextView implements TextView.OnEditorActionListener {

	/**
	 * Request type of a text search (3 near me, 4 favorites and 11 station deals are the others).
	 */
	public static final int SEARCH_REQUEST_TYPE = 1;

	private final SearchAutoCompleteHolder holder;
	private final int brand;

	public SaferAutoCompleteTextView(Context context, SearchAutoCompleteHolder holder, int brand) {
		super(context);
		this.holder = holder;
		this.brand = brand;
		setSingleLine();
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
		setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		setThreshold(1);
		setOnEditorActionListener(this);
		setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line,
				new GBPreferenceManager(context).getSavedSearches()));
	}

	/**
	 * Opens the station list for the typed text. Returns false, and opens nothing, when the text is
	 * empty.
	 */
	public boolean startSearch() {
		String searchString = getText().toString().trim();
		if (searchString.length() == 0) {
			return false;
		}
		dismissDropDown();
		Context context = getContext();
		new Intents(context).startStationList(new StationListRequest(context, SEARCH_REQUEST_TYPE, searchString), searchString, brand);
		if (holder != null) {
			holder.searchStarted();
		}
		return true;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
			return startSearch();
		}
		return false;
	}

	public boolean isDropDownShowing() {
		return isPopupShowing();
	}

	@Override
	public void showDropDown() {
		if (getWindowToken() != null && getWindowVisibility() == VISIBLE) {
			super.showDropDown();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		dismissDropDown();
		super.onDetachedFromWindow();
	}
}
