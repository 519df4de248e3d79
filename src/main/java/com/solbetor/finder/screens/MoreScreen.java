/*
 * Builds a vertical list of tappable rows inside the scroll view, each followed by a thin
 * separator, in the order the app settings give for the more buttons, and keeps the messages row
 * label showing a badge count. createScreenSpecific first creates superLayout and then addRows
 * fills it; every row helper adds to superLayout, so resetView must run first. On a click, a row
 * is matched either by identity against a stored layout field (messages, rate, share, ncr) or by
 * its tag: an Integer section id for generic rows, or a WebViewDescription for web rows. On each
 * resume the badge is redrawn from the global badge text and a MessagesCountQuery is started,
 * whose result is stored in the global vars. A MessageCountChangedEvent redraws the badge again
 * through the handler.
 */
package com.solbetor.finder.screens;

import BradeVik.StyledLinearLayout;
import BradeVik.StyledRelativeLayout;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solbetor.finder.Intents;
import com.solbetor.finder.R;
import com.solbetor.finder.application.Analytics;
import com.solbetor.finder.application.AppSettings;
import com.solbetor.finder.entities.queries.requests.WebViewRequest;
import com.solbetor.finder.entities.queries.responses.BaseResponse;
import com.solbetor.finder.entities.queries.responses.payloads.BasePayload;
import com.solbetor.finder.entities.queries.responses.payloads.MessagesCountPayload;
import com.solbetor.finder.entities.queries.responses.wrappers.MessagesCountResponse;
import com.solbetor.finder.entities.unsorted.WebViewDescription;
import com.solbetor.finder.objects.models.AppSections;
import com.solbetor.finder.objects.models.events.MessageCountChangedEvent;
import com.solbetor.finder.queries.MessagesCountQuery;
import com.solbetor.finder.ui.StandardTextView;
import com.solbetor.finder.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class MoreScreen extends StandardActivity implements WebActivity {
	
	// constants
	private static final String BARCODE_SCANNER_ROW_ID = "scanner";
	private static final String GAMES_ROW_ID = "games";
	private static final String DEALS_ROW_ID = "deals"; 
	private static final String ROUTING_ROW_ID = "routing";
	private static final String REWARDS_ROW_ID = "rewards";
	private static final String FAVORITES_ID = "favorites";
	private static final String CHECK_IN_ROW_ID = "checkin";
	
	private static final String FEEDBACK_ROW_ID = "feedback";
	
	private static final String TITLE_ID = "MoreScreen";
	private static final String MESSAGES_LAYOUT_ID = "messages";
	private static final String SETTINGS_LAYOUT_ID = "settings";
	private static final String NCR_LAYOUT_ID = "ncr";
	private static final String SETTINGS_ROW_ID = "settingslabel";
	
	private static final String RATE_LAYOUT_ID = "rate";
	private static final String RATE_ROW_ID = "ratelabel";
	
	private static final String SHARE_LAYOUT_ID = "share";
	private static final String SHARE_ROW_ID = "share";
	
	private static final String SCREEN_ID = "MoreScreen";
	private static final String MESSAGES_ROW_ID = "messagesname";
	
	
	
	private static final String SUPER_LAYOUT_ID = "more_super";
	private static final String EMPTY_ID = "";

	//UI objects
	private StyledLinearLayout 	superLayout;
	/**
	 * Generic section rows, in the order they were added. The list is created only when the button
	 * order is non-empty, so it stays null for an empty or null order.
	 */
	private List<StyledRelativeLayout>		variableLayouts;
	/**
	 * Label of the most recently built messages row. It is null until addMessagesRow runs, and
	 * updateBadgeOnMessages checks for that before writing to it.
	 */
	private StandardTextView 	messagesTextView;
	
	

	private StyledRelativeLayout 	settingLayout;
	private StyledRelativeLayout 	rateLayout;
	private StyledRelativeLayout 	shareLayout;
	private StyledRelativeLayout 	ncrLayout;
	private Intents intents;
	


	private StyledRelativeLayout messagesLayout;


	
	// app section ids that may be shown as plain rows on this screen
	private static int[] validIds = {AppSections.CHECK_IN, AppSections.DEALS, AppSections.FAVORITES, AppSections.FEEDBACK, AppSections.GAMES, AppSections.REWARDS, AppSections.ROUTING, AppSections.SCANNER, AppSections.NCR};

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the badge text already held in the global vars at once, before the new count query
		// started below returns.
		updateMessagesBadge();
		startRetrievingMessagesCount();
	}
	
	protected void createScreenSpecific(Bundle extras) {
		// Must come first, because createRowLayout and addSeparator both add to superLayout, which
		// is null until resetView sets it.
		resetView();
		addRows();
	}

	@Override
	protected void setVariables(Bundle extras) {
		intents = new Intents(this);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void setTitle() {
		topLayout.setTitle(TITLE_ID, brand);
		topLayout.setWillNotDraw(false);
		topLayout.setBackgroundColor(Color.WHITE);
	}
	
	
	private void resetView() {
		// Fills its parent with weight 0 and is placed in scrolly, so all rows scroll together as
		// one column.
		superLayout = UIUtils.addLinearToLayout(false, SUPER_LAYOUT_ID, brand, scrolly, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT, 0), thisActivity);
		superLayout.setWillNotDraw(false);
	}
	
	private void addRows()
	{
		boolean hasMessages = false;
		// This only checks whether the messages section appears in the order. If it does, addAppSectionsRows
		// places the messages row at that position. If not, the messages row goes at the top.
		for (int i=0;i<getGBApplication().getAppSettings().getMoreButtonOrder().size();i++)
		{
			if (getGBApplication().getAppSettings().getMoreButtonOrder().get(i) == AppSections.MESSAGES)
				hasMessages = true;
		}
		if (!hasMessages)
			addMessagesRow();
		addAppSectionsRows();
	}
	
	private void addMessagesRow()
	{
		// If the messages section appears more than once, each appearance adds a row. Only the last row is
		// kept in messagesLayout and messagesTextView, so clicks and badge updates reach only that
		// one.
		messagesLayout = createRowLayout(MESSAGES_LAYOUT_ID, Gravity.CENTER_VERTICAL);
		addRowWithBadge(MESSAGES_ROW_ID, messagesLayout, getMessagesBadgeText());
	}
	
	private void addAppSectionsRows() {
		List<Integer> appSectionsList = getGBApplication().getAppSettings().getMoreButtonOrder();

		// A null or empty order adds nothing here, so the messages row from addRows is then the
		// only row.
		if (appSectionsList != null && appSectionsList.size() > 0) {
			variableLayouts = new ArrayList<StyledRelativeLayout>();
			
			for (int i=0; i<getGBApplication().getAppSettings().getMoreButtonOrder().size(); i++) {
				// check for valid id (one of the items that can be displayed in this screen)
				int sectionId = getGBApplication().getAppSettings().getMoreButtonOrder().get(i);
				String key = getFeatureRowIdKey(sectionId);
				// The special ids are tested before isValidId. So NCR, which is also in validIds,
				// gets the ncr row and never a generic one.
				if (sectionId == AppSections.MESSAGES) {
					addMessagesRow();
				} else if (sectionId == AppSections.SHARE) {
					addShareThisAppRow();
				} else if (sectionId == AppSections.NCR) {
					addNcrRow();
				} else if (sectionId == AppSections.RATE) {
					addRateThisAppRow();
				} else if (sectionId == AppSections.WEBVIEW) {
					addWebViewRows();
				} else if (isValidId(sectionId)) {
					// Example: GAMES maps to the key "games". The row layout gets that key and is
					// tagged with the Integer section id for appSectionClicked, and its label uses
					// the key "games_label".
					StyledRelativeLayout rowLayout = createRowLayout(key, Gravity.CENTER_VERTICAL);
					rowLayout.setTag(sectionId);
					variableLayouts.add(rowLayout);
					addGroupTextRow(key, rowLayout);
				}
			}
		}
	}

	
	private void addRateThisAppRow()
	{
		rateLayout = createRowLayout(RATE_LAYOUT_ID, Gravity.CENTER_VERTICAL);
		addStandardTextRow(RATE_ROW_ID,rateLayout);
	}
	
	private void addShareThisAppRow()
	{
		// When initialization failed, no share row is built and shareLayout stays null, so the
		// share branch in onSFClick never matches.
		if (!getGBApplication().getGlobalVars().failedInit)
		{
			shareLayout = createRowLayout(SHARE_LAYOUT_ID, Gravity.CENTER_VERTICAL);
			addStandardTextRow(SHARE_ROW_ID,shareLayout);
		}
	}
	
	private void addNcrRow() {
		ncrLayout = createRowLayout(NCR_LAYOUT_ID, Gravity.CENTER_VERTICAL);
		addStandardTextRow("ncr", ncrLayout);
	}
	
	private void addWebViewRows()
	{
		// Reads the web view list from the init response. Nothing is added when that response or
		// its list is null.
		if (getGBApplication().getGlobalVars().initResponse != null)
			if (getGBApplication().getGlobalVars().initResponse.getPayload().getWebViews() != null)
			{
				if (getGBApplication().getGlobalVars().initResponse != null)
					if (getGBApplication().getGlobalVars().initResponse.getPayload().getWebViews() != null)
					{
						List<WebViewDescription> webviews = getGBApplication().getGlobalVars().initResponse.getPayload().getWebViews();
						int size = webviews.size();
						for (int i = 0; i < size; i++)
						{
							// display location 1 is this screen
							if (webviews.get(i).getDisplayLocation() == 1)
							{
								// we should display this one...
								StyledRelativeLayout webviewLayout = createRowLayout("horiz", Gravity.CENTER_VERTICAL);
								// The tag carries the whole description, which viewWithTagClicked
								// recognises by its type and hands to showWebView. All web rows
								// share the layout key "horiz" and the label key "webviewlabel".
								webviewLayout.setTag(webviews.get(i));
								webviewLayout.setOnClickListener(this);
								addStandardTextRow("webviewlabel", webviews.get(i).getTitle(), webviewLayout);
							}
						}
					}
			}
	}
	
	private StyledRelativeLayout createRowLayout(String idKey, int gravity)
	{
		// 8 by 6 dp in pixels, truncated: at 1.5 the padding is 12 by 9 px, at 0.75 it is 6 by 4 px.
		float density = metrics.density;
		int padHoriz = (int)(8 * density);
		int padVert = (int)(6 * density);
		
		// set up the row layout
		StyledRelativeLayout rowLayout;
		rowLayout = new StyledRelativeLayout(idKey, this);
		// Every row sends its clicks to this activity, where onSFClick decides which action runs.
		rowLayout.setOnClickListener(this);
		rowLayout.setPadding(padHoriz, padVert, padHoriz, padVert);
		
		// add to superLayout
		superLayout.addView(rowLayout);
		return rowLayout;
	}
	
	private void addRowWithBadge(String idKey, StyledRelativeLayout rowLayout, String text)
	{
		// The label is created as "Unstyled" and then overwritten by updateBadgeOnMessages with
		// the messages label from the app settings. A badge of "3" gives that label followed by "
		// (3)".
		messagesTextView = addStandardTextViewToRow("Unstyled",idKey, rowLayout);
		updateBadgeOnMessages();
		addSeparator();
	}
	
	private void addStandardTextRow(String idKey, StyledRelativeLayout rowLayout) {
		addStandardTextRow(idKey, "Unstyled", rowLayout);
	}
	
	private void addStandardTextRow(String idKey, String text, StyledRelativeLayout rowLayout)
	{
		addStandardTextViewToRow(text,idKey, rowLayout);
		addSeparator();
	}
	
	private void addGroupTextRow(String idKey, StyledRelativeLayout rowLayout)
	{	
		addStandardTextRow(idKey + "_label", "text", rowLayout);
	}
	
	private StandardTextView addStandardTextViewToRow(String text, String idKey, StyledRelativeLayout rowLayout)
	{
		StandardTextView standardTextView = UIUtils.addTextToLayout(text, idKey, brand, rowLayout, this);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		standardTextView.setLayoutParams(textParams);
		// Text is 20 dp and bold, centred in the row.
		standardTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		standardTextView.setTypeface(Typeface.DEFAULT_BOLD);
		// The view id is the hash of the key, so rows built with the same key, such as several web
		// rows, get the same id.
		standardTextView.setId(idKey.hashCode());
		// Registers an analytics action on the row, named from "Open " and the key.
		Analytics.addAction(rowLayout, "Open ", idKey);
		return standardTextView;
	}
	
	
	
	private void updateBadgeOnMessages()
	{
		// Does nothing until a messages row exists, so onResume and onEvent can call it whatever
		// rows the order produced.
		if (messagesTextView!= null)
		{
			String badgeText = getGBApplication().getGlobalVars().getMoreBadgeText();
			AppSettings appSettings = getGBApplication().getAppSettings();
			// An empty badge text leaves the plain label. Any other text is appended in
			// parentheses.
			if (badgeText == EMPTY_ID)
				messagesTextView.updateDefaultText(appSettings.getMoreMessagesLabel());
			else
				messagesTextView.updateDefaultText(appSettings.getMoreMessagesLabel() + " (" + badgeText + ")");
		}
	}
	
	private void addSeparator()
	{
		View separatorView = new View(this);
		// The separator is one dp tall, rounded up to whole pixels: density 1.5 gives 2 px, 0.75
		// gives 1 px and 3.0 gives 3 px.
		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
						(int)Math.ceil(metrics.density));
		separatorView.setLayoutParams(viewParams);
		separatorView.setBackgroundColor(res.getColor(R.color.separator_color));
		superLayout.addView(separatorView);
	}
	
	/**
	 * Maps a generic section id to its row key. Ids with no case here, such as NCR or MESSAGES,
	 * get the empty key. addAppSectionsRows handles those ids before the key is used, and only ids
	 * in validIds get a generic row.
	 */
	private String getFeatureRowIdKey(int id) {
		String key;
		switch (id) {
		case AppSections.CHECK_IN:
			key = CHECK_IN_ROW_ID;
			break;
		case AppSections.FAVORITES:
			key = FAVORITES_ID;
			break;
		case AppSections.ROUTING:
			key = ROUTING_ROW_ID;
			break;
		case AppSections.FEEDBACK:
			key = FEEDBACK_ROW_ID;
			break;
		case AppSections.GAMES:
			key = GAMES_ROW_ID;
			break;
		case AppSections.DEALS:
			key = DEALS_ROW_ID;
			break;
		case AppSections.REWARDS:
			key = REWARDS_ROW_ID;
			break;
		case AppSections.SCANNER:
			key = BARCODE_SCANNER_ROW_ID;
			break;
		default:
			key = EMPTY_ID;
		}
		return key;
	}

	
	
	@Override
	public void webActivityReturn(int resultCode,boolean success)
	{
		// nothing to do here
	}
	
	
	@Override
	public String getID() {
		return SCREEN_ID;
	}
	
	/**
	 * Checks the fixed rows by identity first, and only views that match none of them and have no
	 * tag fall through to the parent's handler. The messages row has no tag, so its check must
	 * come before the tag check. The NCR row both starts the NCR screen and passes the click on to
	 * the parent.
	 */
	@Override
	protected boolean onSFClick(View v) {
		boolean result = true;
		if (v == settingLayout)
			showSettings();
		else if (v == rateLayout)
			appSectionController.clickedId(AppSections.RATE, v);
		else if (v == shareLayout)
			appSectionController.clickedId(AppSections.SHARE, v);
		else if (v == ncrLayout) {
			showNcr();
			result = super.onSFClick(v);
		}
		else if (v == messagesLayout)
			showMessagesScreen();
		else if (v.getTag() != null)
			return viewWithTagClicked(v);
		else {
			result = super.onSFClick(v);
		}
		return result;
	}
	
	@Override
	public void querySuccess(int callbackCode, BaseResponse<? extends BasePayload> baseResponse)
	{
		// The parent handles the response first. Only a response with the messages count callback
		// code is cast to MessagesCountResponse here.
		super.querySuccess(callbackCode, baseResponse);
		if (callbackCode == MessagesCountQuery.CALLBACK_CODE)
		{
			MessagesCountPayload  messageCountPayload = ((MessagesCountResponse)baseResponse).getPayload();
			getMessagesCountFinished(messageCountPayload);
		}
	}

	// retrieve messages
	private void startRetrievingMessagesCount()
	{
		// The result comes back through querySuccess with MessagesCountQuery.CALLBACK_CODE.
		MessagesCountQuery messagesCountQuery = new MessagesCountQuery(this,this);
		messagesCountQuery.start();
	}
	
	private void getMessagesCountFinished(MessagesCountPayload messageCountPayload)
	{
		// A null payload leaves the stored count unchanged.
		if (messageCountPayload != null)
			getGBApplication().getGlobalVars().updateMessageCount(messageCountPayload.getMessageCount());
	}
	
	private boolean viewWithTagClicked(View v) {
		boolean result = false;
		// Web rows carry a WebViewDescription and generic rows an Integer section id. A tag of any
		// other type returns false.
		if (v.getTag() instanceof WebViewDescription) {
			result = webviewClicked(v);
		} else if (v.getTag() instanceof Integer) {
			result = appSectionClicked(v);
		}
		return result;
	}

	private boolean webviewClicked(View v) {
		// make a call to that weblink...
		WebViewDescription webviewDescription = (WebViewDescription) v.getTag();
		// Reports every web row click as handled.
		showWebView(webviewDescription);
		return true;
	}
	
	private boolean appSectionClicked(View v) {
		boolean result = false;
		int tagId = (Integer) v.getTag();
		// The section controller is called only for ids that AppSections accepts as more screen
		// sections.
		if (AppSections.isMoreScreenAppSection(tagId)) {
			appSectionController.clickedId(tagId, v);
		}
		return result;

	}

	

	@Override
	public void onEvent(MessageCountChangedEvent messageCountEvent) {
		super.onEvent(messageCountEvent);
		// Reads the badge text again after the parent has handled the event.
		updateMessagesBadge();
	}

	private void updateMessagesBadge() {
		// The Thread object is used only as a Runnable: its run is executed by the handler, and
		// the thread itself is never started.
		getHandler().post(new Thread() {
			@Override
			public void run() {
				updateBadgeOnMessages();
			}
		});
	}
	
	private String getMessagesBadgeText() {
		String badgeText = getGBApplication().getGlobalVars().getMoreBadgeText();
		// Example: "3" becomes " (3)", while the empty text is returned unchanged.
		if (badgeText != EMPTY_ID)
			badgeText = " (" + badgeText + ")";
		return badgeText;
	}
	
	private void showSettings()
	{
		intents.startSettings(false);
	}
	
	private void showNcr()
	{
		intents.startNcr();
	}
	
	private void showMessagesScreen()
	{
		intents.startMessages();	
	}
	
	private void showWebView(WebViewDescription webviewDescription) {
		// http method 1 sends a WebViewRequest with the page
		if (webviewDescription.getHttpMethod() == 1) {
			CancellingWebviewActivity
					.showCancellingWebView(
							webviewDescription.getUrl(),
							CancellingWebviewActivity.NO_SUCCESS_STRING,
							CancellingWebviewActivity.NO_ERROR_STRING,
							new WebViewRequest(this),
							webviewDescription.getTitle(),
							!webviewDescription.isOpenUrlExternally()
									&& webviewDescription.isNavigationShouldStack(),
							webviewDescription.isOpenUrlExternally(), false,
							webviewDescription.isShowTitleBar(), this, this);
		} else {
			CancellingWebviewActivity.showCancellingWebView(
					webviewDescription.getUrl(), 
					CancellingWebviewActivity.NO_SUCCESS_STRING,
					CancellingWebviewActivity.NO_ERROR_STRING, 
					null, 
					webviewDescription.getTitle(), 
					!webviewDescription.isOpenUrlExternally() && webviewDescription.isNavigationShouldStack(),
					webviewDescription.isOpenUrlExternally(), 
					true, 
					webviewDescription.isShowTitleBar(),
					this, 
					this);
		}
	}
	
	private boolean isValidId(int id) {
		boolean result = false;
		// Scans the nine ids in validIds in order and stops at the first match.
		for (int i = 0; i < validIds.length; i++) {
			if (validIds[i] == id) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	@Override
	public int getAppSectionId() {
		return AppSections.MORE;
	}

	@Override
	protected String getScreenName() {
		return "More";
	}
}
