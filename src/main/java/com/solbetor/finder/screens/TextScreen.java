package com.solbetor.finder.screens;

import android.graphics.Color;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solbetor.finder.entities.messages.Message;
import com.solbetor.finder.entities.queries.responses.BaseResponse;
import com.solbetor.finder.entities.queries.responses.payloads.BasePayload;
import com.solbetor.finder.entities.queries.responses.payloads.MessageDetailsPayload;
import com.solbetor.finder.queries.MessageDetailsQuery;
import com.solbetor.finder.utils.VerifyFields;

/**
 * A generic screen that shows a block of text, given directly or loaded by message guid.
 */
public class TextScreen extends StandardActivity
{
	//instance variables
	private String title;
	
	private String text;
	
	private TextView textView;
	
	private String campaignGuid;
	
	@Override
	protected void setVariables(Bundle savedInstanceState) {
		Bundle extras;
		// The keys must match the caller's bundle, including the space in "screen title".
		extras = savedInstanceState != null ? savedInstanceState : new Bundle();
		title = extras.getString("screen title");
		text = extras.getString("text");
		campaignGuid = extras.getString("guid");
	}
	
	@SuppressWarnings("deprecation")
	protected void setTitle() {
		topLayout.setBackgroundColor(Color.WHITE);
		topLayout.setWillNotDraw(false);
		topLayout.removeView(scrolly);
		// The screen id is the default title. A non-empty title replaces it.
		topLayout.setTitle(getID(),brand,null);
		if (!VerifyFields.isNull(title))
			topLayout.setTitle(title);
	}
	
	protected void createScreenSpecific(Bundle savedInstanceState)
	{
		// The view is created before createBody because setText and the long-click handler use it.
		textView = new TextView(this);
		textView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1));
		textView.setFocusable(true);
		topLayout.addView(getTextView());
		
		createBody();
	}
	
	private void createBody() {
		
		// Given text takes precedence over the guid. With neither, the screen finishes.
		if (!VerifyFields.isNull(text)) {
			setText(text);
		} else if (!VerifyFields.isNull(campaignGuid)) {
			loadMessageByGuid();
		} else {
			// something is wrong
			finish();
		}

	}
	
	private void loadMessageByGuid() {
		if (!VerifyFields.isNull(campaignGuid)) {
			loadDialog("Loading...");
			startMessageLoader(campaignGuid);
		}
	}
	
	protected void setText(String text)
	{
		textView.setText(text);
		textView.setTextIsSelectable(true);
		textView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				getTextView().setCursorVisible(true);
				// Returning false leaves the default long-click selection handling in place.
				return false;
			}
		});
		Linkify.addLinks(textView, Linkify.ALL);
	}

	public void querySuccess(int callbackCode, BaseResponse<? extends BasePayload> baseResponse) {
		// The dialog is dismissed for every callback, including unrelated codes.
		super.querySuccess(callbackCode, baseResponse);
		// callback code of the message details query
		if (callbackCode == 51110) {
			processMessageResponse((MessageDetailsPayload)baseResponse.getPayload());
		}
	}
	
	@Override
	public void queryError(int callbackCode, BaseResponse<? extends BasePayload> baseResponse) {
		super.queryError(callbackCode, baseResponse);
		// An unknown guid or a failed load shows the same toast and finishes.
		if (callbackCode == 51110) {
			processMessageResponse(null);
		}
	}
	
	private void startMessageLoader(String campaignGuid) {
		MessageDetailsQuery messageDetailsQuery = new MessageDetailsQuery(this, this, campaignGuid);
		messageDetailsQuery.start();
	}
	
	private void processMessageResponse(MessageDetailsPayload payload) {
		if (payload != null && payload.getMessage() != null) {
			// The server counts the message as read; its new count updates the badges.
			updateMessageCount(payload.getMessageCount());
			// The field takes the body even when it is empty. An empty body shows the toast and
			// finishes.
			text = payload.getMessage().getBody();
			if (!VerifyFields.isNull(text)) {
				setText(payload.getMessage().getBody());
				textByGuidLoaded(payload.getMessage());
			} else {
				showMessageCannotBeLoadedToast();
				finish();
			}
		} else {
			showMessageCannotBeLoadedToast();
			finish();
		}
	}
	
	/**
	 * Subclass hook, called only after a loaded body has been shown.
	 */
	protected void textByGuidLoaded(Message message) {
		// override
	};
	
	private void showMessageCannotBeLoadedToast() {
		Toast.makeText(this, "Sorry, this message cannot be retrieved at this time.", Toast.LENGTH_LONG).show();
	}

	public TextView getTextView() {
		return textView;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}
	
	protected boolean onSFClick(View v) {
		return super.onSFClick(v);
	}
	
	public boolean isTrackScroll() {
		return true;
	}
	
	@Override
	public int getMenuId() {
		int result;
		// the menu is hidden when rewards is the start screen
		if (getGBApplication().getAppSettings().getStartScreen().equals("rewards"))
			result = -2;
		else
			result = super.getMenuId();
		return result;
	}
	
	@Override
	public String getID() {
		return "TextScreen";
	}
	
	@Override
	protected String getScreenName() {
		return "Generic Text";
	}
	
}
