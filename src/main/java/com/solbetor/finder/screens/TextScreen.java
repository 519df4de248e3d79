/*
 * Reads its inputs from the extras in setVariables. setTitle then removes the scroll view, and
 * createScreenSpecific puts one full-size TextView straight into topLayout before createBody fills
 * it. For a guid, a loading dialog is shown and a MessageDetailsQuery runs; querySuccess and
 * queryError for that query both end in processMessageResponse. That method either shows the body,
 * updates the message count and calls the textByGuidLoaded hook, or shows a toast and finishes.
 * textView is shared by every path, so it must exist before createBody runs.
 */
package com.solbetor.finder.screens;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solbetor.finder.entities.messages.Message;
import com.solbetor.finder.entities.queries.responses.BaseResponse;
import com.solbetor.finder.entities.queries.responses.payloads.BasePayload;
import com.solbetor.finder.entities.queries.responses.payloads.MessageDetailsPayload;
import com.solbetor.finder.queries.MessageDetailsQuery;
import com.solbetor.finder.utils.LogUtils;
import com.solbetor.finder.utils.VerifyFields;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * A generic screen that shows a block of text, given directly or loaded by message guid, or a
 * code as a barcode with the code under it.
 */
public class TextScreen extends StandardActivity
{
	//instance variables
	private String title;
	
	private String text;
	
	private TextView textView;
	
	private String campaignGuid;
	
	private String barcode;
	
	@Override
	protected void setVariables(Bundle savedInstanceState) {
		Bundle extras;
		// A null bundle becomes an empty one, which leaves all four fields null, and createBody
		// then finishes the screen.
		extras = savedInstanceState != null ? savedInstanceState : new Bundle();
		title = extras.getString("screen title");
		text = extras.getString("text");
		campaignGuid = extras.getString("guid");
		barcode = extras.getString("barcode");
	}
	
	@SuppressWarnings("deprecation")
	protected void setTitle() {
		topLayout.setBackgroundColor(Color.WHITE);
		topLayout.setWillNotDraw(false);
		topLayout.removeView(scrolly);
		topLayout.setTitle(getID(),brand,null);
		// The given title replaces the id-based one only when VerifyFields.isNull returns false
		// for it.
		if (!VerifyFields.isNull(title))
			topLayout.setTitle(title);
	}
	
	protected void createScreenSpecific(Bundle extras)
	{
		textView = new TextView(this);
		textView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1));
		textView.setFocusable(true);
		// With fill parent and weight 1, the text takes the space left below the title.
		topLayout.addView(getTextView());
		
		createBody();
	}
	
	private void createBody() {
		
		// A barcode, then given text, take precedence over the guid. With none, the screen finishes.
		if (!VerifyFields.isNull(barcode)) {
			showBarcode(barcode);
		} else if (!VerifyFields.isNull(text)) {
			setText(text);
		} else if (!VerifyFields.isNull(campaignGuid)) {
			loadMessageByGuid();
		} else {
			// something is wrong
			finish();
		}

	}
	
	/**
	 * The code as a CODE_128 barcode as wide as the screen, for a till to scan, and the code under it.
	 */
	private void showBarcode(String code) {
		int width = getResources().getDisplayMetrics().widthPixels;
		try {
			// The height is a third of the width: on a screen 1080 px wide, the code is encoded
			// into a 1080 by 360 matrix.
			BitMatrix matrix = new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, width, width / 3);
			// The bitmap takes the matrix's own size, so it matches whatever the writer returned.
			Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
			for (int x = 0; x < matrix.getWidth(); x++)
				for (int y = 0; y < matrix.getHeight(); y++)
					bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			textView.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), bitmap), null, null);
		} catch (WriterException e) {
			LogUtils.e("TextScreen", "Barcode not encoded", e);
		}
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setText(code);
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
		// The long-click listener returns false, so the default long-press handling still runs
		// after the cursor is made visible.
		textView.setTextIsSelectable(true);
		textView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				getTextView().setCursorVisible(true);
				return false;
			}
		});
		// Turns the matches Linkify.ALL finds in the text, such as web addresses and phone
		// numbers, into tappable links.
		Linkify.addLinks(textView, Linkify.ALL);
	}

	public void querySuccess(int callbackCode, BaseResponse<? extends BasePayload> baseResponse) {
		super.querySuccess(callbackCode, baseResponse);
		if (callbackCode == MessageDetailsQuery.CALLBACK_CODE) {
			processMessageResponse((MessageDetailsPayload)baseResponse.getPayload());
		}
	}
	
	@Override
	public void queryError(int callbackCode, BaseResponse<? extends BasePayload> baseResponse) {
		super.queryError(callbackCode, baseResponse);
		// An unknown guid or a failed load shows the same toast and finishes.
		if (callbackCode == MessageDetailsQuery.CALLBACK_CODE) {
			processMessageResponse(null);
		}
	}
	
	private void startMessageLoader(String campaignGuid) {
		MessageDetailsQuery messageDetailsQuery = new MessageDetailsQuery(this, this, campaignGuid);
		messageDetailsQuery.start();
	}
	
	private void processMessageResponse(MessageDetailsPayload payload) {
		// A missing payload, a missing message or an empty body all show the toast and finish the
		// screen.
		if (payload != null && payload.getMessage() != null) {
			// The server counts the message as read; its new count updates the badges.
			updateMessageCount(payload.getMessageCount());
			// The loaded body replaces the text field.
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
	 * Hook for subclasses, called only after a body loaded by guid has been shown.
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
			result = NO_MENU;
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
