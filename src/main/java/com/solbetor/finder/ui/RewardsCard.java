package com.solbetor.finder.ui;

import BradeVik.StyledButtonView;
import BradeVik.StyledEditTextView;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.application.AppSettings.Rewards;
import com.solbetor.finder.utils.StyledViewUtils;
import com.solbetor.finder.utils.UIUtils;

/**
 * The loyalty card: the card face with the member number (and, when wanted, its barcode), and
 * under it the sign-in fields for card number and PIN with the sign-in and registration buttons.
 * While logged in only the card face is shown.
 */
public class RewardsCard extends StandardLinearLayout {

	private final boolean showBarCode;
	private boolean loggedIn = false;

	private final StandardTextView cardNumberText;
	private final ImageView barCodeImage;
	private final StandardLinearLayout signInLayout;
	private final StyledEditTextView memberNumber;
	private final StyledEditTextView pinCode;
	private final StyledButtonView signInButton;
	private final StandardTextView registerLabel;
	private final StyledButtonView registrationButton;

	/**
	 * @param showBarCode whether the card face shows the barcode given to setBarCode
	 * @param showSignIn whether the sign-in fields are shown while logged out
	 */
	public RewardsCard(Activity activity, boolean showBarCode, boolean showSignIn) {
		super("RewardsCard", UIUtils.NO_BRAND, activity);
		this.showBarCode = showBarCode;
		setOrientation(VERTICAL);
		int brand = UIUtils.NO_BRAND;

		StandardLinearLayout cardFace = UIUtils.addLinearToLayout(false, "CardFace", brand, this,
				new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT), Gravity.CENTER_HORIZONTAL, activity);
		UIUtils.addTextToLayout(StyledViewUtils.getText("Card Number", brand), "CardNumberLabel", brand, cardFace, activity);
		cardNumberText = UIUtils.addTextToLayout("", "CardNumber", brand, cardFace, activity);
		cardNumberText.setGravity(Gravity.CENTER_HORIZONTAL);
		barCodeImage = new ImageView(activity);
		barCodeImage.setVisibility(View.GONE);
		cardFace.addView(barCodeImage, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		signInLayout = UIUtils.addLinearToLayout(false, "SignIn", brand, this,
				new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT), Gravity.CENTER_HORIZONTAL, activity);
		if (!showSignIn) {
			signInLayout.setVisibility(View.GONE);
		}

		Rewards rewards = GBApplication.getInstance().getAppSettings().getRewards();
		memberNumber = addEditText("MemberNumber", StyledViewUtils.getText("Card Number", brand),
				rewards != null && rewards.getCardNumberInputType() > 0 ? rewards.getCardNumberInputType() : InputType.TYPE_CLASS_NUMBER, activity);
		pinCode = addEditText("PinCode", StyledViewUtils.getText("PIN", brand),
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, activity);

		signInButton = new StyledButtonView("SignInButton", brand, activity);
		signInButton.setDefaultText("Sign In");
		signInLayout.addView(signInButton, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		registerLabel = UIUtils.addTextToLayout(StyledViewUtils.getText("Need a PIN?", brand), "RegisterLabel", brand, signInLayout, activity);
		registerLabel.setGravity(Gravity.CENTER_HORIZONTAL);

		registrationButton = new StyledButtonView("GetPinButton", brand, activity);
		registrationButton.setDefaultText("Register");
		signInLayout.addView(registrationButton, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private StyledEditTextView addEditText(String id, String hint, int inputType, Activity activity) {
		StyledEditTextView editText = new StyledEditTextView(id, activity);
		editText.setInputType(inputType);
		editText.setHint(hint);
		editText.setSingleLine();
		signInLayout.addView(editText, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		return editText;
	}

	public StyledButtonView getSignInButton() {
		return signInButton;
	}

	public StyledButtonView getRegistrationButton() {
		return registrationButton;
	}

	public StyledEditTextView getMemberNumber() {
		return memberNumber;
	}

	public StyledEditTextView getPinCode() {
		return pinCode;
	}

	public View getRegisterLabel() {
		return registerLabel;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * Shows the card face for the member number and hides the sign-in fields.
	 */
	public void setLoggedIn(String memberNumber) {
		loggedIn = true;
		setMemberNumber(memberNumber);
		signInLayout.setVisibility(View.GONE);
	}

	/**
	 * Shows the sign-in fields again. The visibility the screen gave single fields is kept.
	 */
	public void setNotLoggedIn() {
		loggedIn = false;
		signInLayout.setVisibility(View.VISIBLE);
	}

	public void setMemberNumber(String number) {
		cardNumberText.updateDefaultTextNoStyle(number == null ? "" : number);
	}

	/**
	 * Shows the barcode on the card face; null removes it.
	 */
	public void setBarCode(Bitmap barCode) {
		barCodeImage.setImageBitmap(barCode);
		barCodeImage.setVisibility(showBarCode && barCode != null ? View.VISIBLE : View.GONE);
	}
}
