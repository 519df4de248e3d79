/*
 * Runs the loyalty rewards screen: it builds a scrolling layout around a card view with member
 * number and PIN fields, then fills in the discount or points value, history buttons and web link
 * buttons from the latest rewards response. At creation it starts a login query if settings say
 * the user is already signed in, and an init query otherwise. Each query result arrives in
 * querySuccess or queryError, and the screen is redrawn from state shared through the
 * application's GlobalVars (rewardsResponse, rewardsValidated, initResponse) and from prefs
 * (member number, PIN, second password, points). Sign in saves the typed credentials to prefs
 * before starting a login query. Logout clears them before starting a logout query.
 */
package com.solbetor.finder.screens.rewards;

import BradeVik.StyledButtonView;
import BradeVik.StyledEditTextView;
import BradeVik.StyledLinearLayout;
import BradeVik.StyledScrollView;
import BradeVik.StyledTextView;
import BradeVik.ViewStyler;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solbetor.finder.Intents;
import com.solbetor.finder.R;
import com.solbetor.finder.application.Analytics;
import com.solbetor.finder.application.AppSettings;
import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.application.GlobalVars;
import com.solbetor.finder.controllers.GamesController;
import com.solbetor.finder.controllers.ToastFactory;
import com.solbetor.finder.entities.queries.requests.RewardsRequest;
import com.solbetor.finder.entities.queries.requests.WebViewRequest;
import com.solbetor.finder.entities.queries.responses.BaseResponse;
import com.solbetor.finder.entities.queries.responses.payloads.BasePayload;
import com.solbetor.finder.entities.queries.responses.wrappers.RewardsResponse;
import com.solbetor.finder.entities.rewards.Transaction;
import com.solbetor.finder.entities.unsorted.WebViewDescription;
import com.solbetor.finder.interfaces.Callback;
import com.solbetor.finder.objects.SlideScheduleDependency;
import com.solbetor.finder.objects.models.AppSections;
import com.solbetor.finder.queries.RewardsInitQuery;
import com.solbetor.finder.queries.RewardsLoginQuery;
import com.solbetor.finder.queries.RewardsLogoutQuery;
import com.solbetor.finder.queries.RewardsQuery;
import com.solbetor.finder.screens.CancellingWebviewActivity;
import com.solbetor.finder.screens.StandardActivity;
import com.solbetor.finder.screens.WebActivity;
import com.solbetor.finder.ui.RewardsCard;
import com.solbetor.finder.ui.ScreenTitle;
import com.solbetor.finder.ui.StandardButton;
import com.solbetor.finder.ui.StandardTextView;
import com.solbetor.finder.ui.dialogs.CustomDialog;
import com.solbetor.finder.ui.dialogs.SafeDialog;
import com.solbetor.finder.ui.dialogs.SafeDialogListener;
import com.solbetor.finder.utils.DisplayUtils;
import com.solbetor.finder.utils.GBSecurity;
import com.solbetor.finder.utils.KeyboardUtilities;
import com.solbetor.finder.utils.UIUtils;
import com.solbetor.finder.utils.VerifyFields;

import java.text.NumberFormat;

import jim.h.common.android.lib.zxing.integrator.IntentIntegrator;
import jim.h.common.android.lib.zxing.integrator.IntentResult;

/**
 * Acts as the Callback for its own rewards queries and as the WebActivity that receives the result
 * of the registration web view.
 */
public class RewardsScreen extends StandardActivity implements Callback, WebActivity
{
	
	/**
	 * Holds the member number read from prefs, with the stored value "-1" turned into an empty
	 * string by getMemberNumber. It is reloaded after every processed response.
	 */
	private String memberNumberPref;
	/**
	 * Holds the second password typed into the dialog. It is null until the user enters one and is
	 * set back to null by resetRewards, which makes the next sign in prompt for it again.
	 */
	private String password2;
	
	/**
	 * Suffix for per-gallon values; for example, a 0.25 cent discount renders as "25¢/g" and a
	 * dollar discount as "$ 1.50 /g".
	 */
	private static final String rewardsScreenGallonAbbreviation = "/g";
	
	private RewardsCard rewardsCard;

	private StyledButtonView signInButton;
	private StyledButtonView registrationButton;
	private StyledButtonView accountDetailsButton;
	/**
	 * Stays null when the settings do not enable the barcode, so every use checks it for null
	 * first.
	 */
	private StandardButton barcodeButton;
	
	private StyledEditTextView memberNumberStyledEditTextView;
	private StyledEditTextView pinCodeStyledEditTextView;

	private TextView loggedInModifierTitle;
	private TextView loggedInModifierText;
	/**
	 * Created only by addDiscount or addPoints, so it is null when the rewards settings enable
	 * neither discount nor points.
	 */
	private StandardTextView priceText;
	/**
	 * Created only when the settings supply a notifier text; otherwise null, and every use checks
	 * for that.
	 */
	private TextView notifier;

	private StyledLinearLayout historyLayout;
	private StyledLinearLayout webviewsLayout;

	/**
	 * Set by the sign-in button and by logout, then read and cleared once by setLoggedIn, so
	 * loyalty slides are marked dirty only after a change the user asked for.
	 */
	private boolean userInitiatedAuthenticationChange = false;
	/**
	 * Set by startRewardsQuery on each query attempt. While true, showRewards shows placeholders,
	 * and the card may still show a member number stored in prefs.
	 */
	private boolean noInternet = false;
	/**
	 * Keeps fillScreen, which also runs from onActivityResult, from adding a second layout
	 * listener to the same scroll view.
	 */
	private boolean keyboardListenerSet = false;
	
	@Override
	protected void onResume ()
	{
		super.onResume();
		// A null card means the layout was never built in this instance, so the screen relaunches
		// the rewards screen and closes itself.
		if (rewardsCard == null)
		{
			Intents i = new Intents (this);
			i.startRewards();
			finish();
		}
		else
		{
			// If the card still shows a signed-in state after validation has been cleared, this
			// brings the card, the menu and the content back in line with the current flags.
			if (rewardsCard.isLoggedIn() && !getGBApplication().getGlobalVars().rewardsValidated)
			{
				setLoggedIn ();
				setScreen ();
			}
		}
	}
	
	@Override
	public void onPause ()
	{
		super.onPause();
	}
	
	public boolean onSearchRequested ()
	{
		// Returns false, so no search starts, when rewards is the configured start screen;
		// otherwise it falls back to the default behaviour.
		return getGBApplication().getAppSettings().getStartScreen().equals("rewards") ? false : super.onSearchRequested();
	}
	
	protected void createScreenSpecific (Bundle savedInstanceState)
	{
		DisplayUtils.setMaxBrightness (this);
		fillScreen ();
		// START QUERY FOR REWARDS
		if (getGBApplication().getAppSettings().isUserLoggedInToLoyalty())
		{
			// Passes init=true, so going offline at this point leaves the stored credentials in
			// place instead of wiping them.
			startRewardsLoginQuery (true);
		}
		else
		{
			startRewardsInitQuery();
		}		
	}
	
	protected void setVariables (Bundle savedInstanceState)
	{
		getMemberNumber ();
		// Until a fresh response is stored, isRewardsResponseValid returns false and setScreen
		// leaves the content sections empty.
		getGBApplication().getGlobalVars().rewardsResponse = null; // clear out any old information  
	}
	
	protected void setTitle ()
	{
		topLayout.setTitle ("RewardsScreen", brand);	
	}
	
	private void fillScreen ()
	{
		Drawable back = getResources().getDrawable(R.drawable.rewards_bck);
		// Applies the background only when the drawable is taller than 20 px.
		// setWillNotDraw(false) is needed so the scroll view actually draws it.
		if (back.getIntrinsicHeight() > 20)
		{
			scrolly.setWillNotDraw (false);
			scrolly.setBackgroundDrawable (back);
		}
		scrolly.requestFocus ();
		
		// Attached once, before the layout is first built, so every later layout pass, such as the
		// keyboard opening or closing, schedules ten card redraws at 10, 20 … 100 ms, letting the
		// card repaint after the resize settles.
		setKeyboardListenerOnScrolly ();
		
		// A rebuild from onActivityResult replaces the layout built before; a scroll view holds
		// one child.
		scrolly.removeAllViews ();
		addScrollyLayout ();
		fillBackCard ();
		
		setScreen ();
	}
	
	private void setKeyboardListenerOnScrolly ()
	{
		if (scrolly != null && !keyboardListenerSet)
		{
			// Sets the flag before adding the listener; the scroll view keeps this one listener
			// across layout rebuilds.
			keyboardListenerSet = true;
			scrolly.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
			    @Override
			    public void onGlobalLayout()
			    {
			        for (int i = 1; i < 11; i++)
			        {
			            if (rewardsCard != null)
			            {
			                // Reads the rewardsCard field at the time of each layout pass, so
			                // after a rebuild the redraws go to the new card.
			                rewardsCard.postInvalidateDelayed(i * 10);
			            }
			        }
			    }
			});
		}
	}
	
	private void addScrollyLayout ()
	{
		// Views are added to this layout in the order they appear on screen, top to bottom.
		// addRewardsCard must run first because the lines after it use the edit text and button
		// fields it assigns.
		StyledLinearLayout scrollyLayout = UIUtils.addLinearToLayout (false, "rewardsscreen_scrolly", brand, scrolly, new LinearLayout.LayoutParams (LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT), this);	
		scrollyLayout.setGravity (Gravity.CENTER_HORIZONTAL);
		addRewardsCard (scrollyLayout);
		addBarcodeButton (scrollyLayout);
		// Forwards every touch straight to the edit text's own handler and returns true, so the
		// event is consumed there and no other listener sees it.
		memberNumberStyledEditTextView.setOnTouchListener(new View.OnTouchListener()
		{

			public boolean onTouch(View v, MotionEvent event)
			{
				memberNumberStyledEditTextView.onTouchEvent(event);
				return true;
			}
		});	
		checkRegisterButton ();
		addDiscountSection  (scrollyLayout);
		UIUtils.addTextToLayout ("", "spacer", LayoutParams.FILL_PARENT, scrollyLayout, this);
		addLoggedInModifier (scrollyLayout);
		addAccountDetailsButton (scrollyLayout);
		addNotifier (scrollyLayout);
		
		historyLayout = UIUtils.addLinearToLayout (false, "HistoryLayout", LayoutParams.FILL_PARENT, scrollyLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT), Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, this);
		// Runs after every section exists. Both branches leave the card in its signed-out state
		// until setLoggedIn runs.
		setInitialCardLayout ();

		webviewsLayout = UIUtils.addLinearToLayout (false, "WebviewsLayout", LayoutParams.FILL_PARENT, scrollyLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT), Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, this);
	}

	private void addRewardsCard (LinearLayout scrollyLayout)
	{
		rewardsCard = new RewardsCard (this, false, true);
		rewardsCard.setGravity (Gravity.CENTER_HORIZONTAL);
		rewardsCard.setPadding (0, 20, 0, 20);
		// The sign-in and registration buttons belong to the card; this screen only attaches
		// itself as their click listener, so onSFClick tells them apart by identity.
		signInButton = rewardsCard.getSignInButton ();
		registrationButton = rewardsCard.getRegistrationButton ();
		signInButton.setOnClickListener (this);
		registrationButton.setOnClickListener (this);
		
		signInButton.setID ("SignInButton");
		Analytics.addAction (signInButton, "", "Sign In");
		ViewStyler.styleView (signInButton, brand);
		
		registrationButton.setID ("GetPinButton");
		Analytics.addAction (registrationButton, "Open ", "Register");
		ViewStyler.styleView (registrationButton, brand);
		
		memberNumberStyledEditTextView = rewardsCard.getMemberNumber ();
		pinCodeStyledEditTextView = rewardsCard.getPinCode ();
				
		scrollyLayout.addView (rewardsCard);
		// INVISIBLE rather than GONE, so the PIN field keeps its space on the card even when the
		// program has no password.
		if (!getGBApplication().getAppSettings().getRewards().isHasPassword())
		{
			pinCodeStyledEditTextView.setVisibility (View.INVISIBLE);
		}
	}
			
	private void addBarcodeButton (LinearLayout scrollyLayout)
	{
		if (getGBApplication().getAppSettings().hasShowBarcode())
		{
			barcodeButton = new StandardButton ("barcode_button", brand, this);
			barcodeButton.setOnClickListener (this);
			// Starts hidden; setBarcodeButtonVisibility shows it only once the rewards are
			// validated.
			barcodeButton.setVisibility (View.GONE);
			Analytics.addAction (barcodeButton, "Open ", "Barcode");
			scrollyLayout.addView (barcodeButton);
		}
	}
	
	private void checkRegisterButton ()
	{
		// Hide the registration stuff if there is no URL
		if (getGBApplication().getGlobalVars().initResponse == null || VerifyFields.isNull (getGBApplication().getGlobalVars().initResponse.getPayload().getLoyaltyRegistrationWebViewUrl()))
		{
			registrationButton.setVisibility (View.GONE);
			// The label becomes INVISIBLE and keeps its space, while the button becomes GONE;
			// openRegistrationWebView relies on this hiding to avoid being reached when
			// initResponse is null.
			rewardsCard.getRegisterLabel().setVisibility (View.INVISIBLE);
		}
	}
	
	private void addDiscountSection (LinearLayout scrollyLayout)
	{		
		// Discount takes priority: a program with both discount and points shows only the discount
		// section.
		if (getGBApplication().getAppSettings().getRewards() != null && getGBApplication().getAppSettings().getRewards().isHasDiscount())
		{
			addDiscount (scrollyLayout);
		}
		else if (getGBApplication().getAppSettings().getRewards() != null && getGBApplication().getAppSettings().getRewards().isHasPoints())
		{
			addPoints (scrollyLayout);
		}		
	}
		
	private void addLoggedInModifier (LinearLayout scrollyLayout)
	{
		loggedInModifierTitle = UIUtils.addTextToLayout ("", "loggedInModifierTitle", getGBApplication().getAppSettings().getDefaultBrand(), scrollyLayout, this);
		loggedInModifierTitle.setGravity (Gravity.CENTER_HORIZONTAL);
		loggedInModifierText = UIUtils.addTextToLayout ("", "loggedInModifierText", getGBApplication().getAppSettings().getDefaultBrand(), scrollyLayout, this);
		loggedInModifierText.setGravity (Gravity.CENTER_HORIZONTAL);
		// Both texts start hidden; showValidRewards reveals each one only if it has non-empty
		// text, and doLogout hides them again.
		loggedInModifierTitle.setVisibility (View.GONE);
		loggedInModifierText.setVisibility (View.GONE);	
	}

	private void addAccountDetailsButton (LinearLayout scrollyLayout)
	{
		accountDetailsButton = new StandardButton ("AccountDetailsButton", brand, this);
		accountDetailsButton.setOnClickListener (this);
		accountDetailsButton.setVisibility (View.GONE);
		Analytics.addAction (accountDetailsButton, "Open ", "Account Details");
		scrollyLayout.addView (accountDetailsButton);
		// Adds a 10 px wide spacer whose height is 10 dp in pixels; for example, density 2.0 gives
		// a height of 20 px.
		UIUtils.addTextToLayout ("", "spacer", LayoutParams.FILL_PARENT, scrollyLayout, this).setLayoutParams (new LinearLayout.LayoutParams(10, (int)(10 * metrics.density)));	
	}

	private void addNotifier (LinearLayout scrollyLayout)	
	{
		if (getGBApplication().getAppSettings().getRewardsNotifier() != null)
		{
			notifier = UIUtils.addTextToLayout (getGBApplication().getAppSettings().getRewardsNotifier(), "rewardsnotifier", brand, scrollyLayout, this);
			// Converts 15 dp to pixels for the side padding; for example, density 3.0 gives 45 px
			// on each side.
			int padding = (int)TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
			notifier.setPadding (padding, 0, padding, 0);
			notifier.setTextSize (TypedValue.COMPLEX_UNIT_DIP, 15);		
		}
	}
	
	private void addDiscount (LinearLayout scrollyLayout)
	{
		StandardTextView text;
		text = new StandardTextView ("discounttitle", brand, this);
		text.setDefaultText (getString (R.string.rewards_screen_discount));
		text.setGravity (Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		text.setTextSize (TypedValue.COMPLEX_UNIT_DIP, 20);
		text.setTextColor (Color.WHITE);
		scrollyLayout.addView (text);
		
		priceText = new StandardTextView ("pricetext", brand, this);
		priceText.setGravity (Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		priceText.setTextSize (TypedValue.COMPLEX_UNIT_DIP, 50);
		priceText.setTypeface (Typeface.DEFAULT, Typeface.BOLD);
		priceText.setTextColor (Color.WHITE);
		scrollyLayout.addView (priceText);
		
		text = new StandardTextView ("maxtext", brand, this);
		text.setGravity (Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		text.setTextSize (TypedValue.COMPLEX_UNIT_DIP, 12);
		text.setTextColor (Color.WHITE);
		scrollyLayout.addView (text);
	}
	
	private void addPoints (LinearLayout scrollyLayout)
	{
		TextView pointsbalance = UIUtils.addTextToLayout ("pointsbalance", brand, scrollyLayout, this);
		pointsbalance.setGravity (Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		
		priceText = new StandardTextView ("pricetext", brand, this);
		priceText.setGravity (Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		priceText.setTextSize (TypedValue.COMPLEX_UNIT_DIP, 50);
		priceText.setTypeface (Typeface.DEFAULT, Typeface.BOLD);
		// Shows the placeholder "---" until showValidRewards puts the stored points balance here.
		priceText.setDefaultText ("---");
		scrollyLayout.addView (priceText);
	}
	
	protected void setTitleBarButtons (ScreenTitle screenTitle, String brand)
	{
		super.setTitleBarButtons(screenTitle, brand);
	}
	
	private void setScreen ()
	{
		// Does nothing without a stored response payload, which covers the time before any query
		// has answered.
		if (isRewardsResponseValid())
		{
			setBarcodeButtonVisibility ();
			showRewards ();
			setAccountDetailsButtonVisibility ();
			scrolly.requestFocus ();
			fillHistoryLayout ();
			fillWebviewLayout ();
		}
	}
	
	private void setBarcodeButtonVisibility ()
	{
		// Requires both validation and the barcode setting; barcodeButton is null whenever the
		// setting is off.
		if (getGBApplication().getGlobalVars().rewardsValidated && getGBApplication().getAppSettings().hasShowBarcode())
		{
			if (barcodeButton != null)
			{
				barcodeButton.setVisibility (View.VISIBLE);
			}
		}	
	}
	
	private void setAccountDetailsButtonVisibility ()
	{
		// The checks short-circuit in this order, so each later getter is only called once the
		// earlier value is known to be non-null. The button is shown only when account fields are
		// present.
		if (getGBApplication().getGlobalVars().rewardsResponse == null || 
				!getGBApplication().getAppSettings().getRewards().isHasAdditionalAccountDetails() || 
				getGBApplication().getGlobalVars().rewardsResponse.getPayload().getAccountDetails() == null || 
				getGBApplication().getGlobalVars().rewardsResponse.getPayload().getAccountDetails().getAccountFields() == null)
		{
			accountDetailsButton.setVisibility (View.GONE);	
		}
		else
		{
			accountDetailsButton.setVisibility (View.VISIBLE);	
		}
	}
	
	private void fillHistoryLayout ()
	{
		int i = 0;
		// Clearing first keeps repeated calls to setScreen from stacking duplicate buttons. An
		// empty or missing transaction list leaves the section empty.
		historyLayout.removeAllViews ();
		while (getGBApplication().getGlobalVars().rewardsResponse != null && 
				getGBApplication().getGlobalVars().rewardsResponse.getPayload().getTransactionsCollection() != null && 
				i < getGBApplication().getGlobalVars().rewardsResponse.getPayload().getTransactionsCollection().getTransactions().size())
		{
			Transaction transaction = getGBApplication().getGlobalVars().rewardsResponse.getPayload().getTransactionsCollection().getTransactions().get(i);
			StandardButton button = new StandardButton ("HistoryButton", brand, this);
			button.setDefaultText (transaction.getTitle());
			// The transaction is stored as the button's tag; onSFClick checks the tag's type to
			// route a click to showTransaction.
			button.setTag (transaction);
			button.setOnClickListener (this);
			historyLayout.addView (button);
			Analytics.addAction (button, "Open ", transaction.getTitle());
			UIUtils.addTextToLayout ("", "spacer", LayoutParams.FILL_PARENT, historyLayout, this).setLayoutParams (new LinearLayout.LayoutParams(10, (int)(10 * metrics.density)));
			i++;
		}	
	}
	
	private void fillWebviewLayout ()
	{
		int i = 0;
		// Cleared on each fill for the same reason as the history section. Each description is
		// tagged onto its button so that onSFClick routes the click to showWebview.
		webviewsLayout.removeAllViews ();		
		while (getGBApplication().getGlobalVars().rewardsResponse != null && 
				getGBApplication().getGlobalVars().rewardsResponse.getPayload().getWebviewDescriptionsCollection() != null && 
				i < getGBApplication().getGlobalVars().rewardsResponse.getPayload().getWebviewDescriptionsCollection().getWebviewDescriptions().size())
		{
			WebViewDescription webviewDescription = getGBApplication().getGlobalVars().rewardsResponse.getPayload().getWebviewDescriptionsCollection().getWebviewDescriptions().get(i);
			StandardButton button = new StandardButton ("WebButton", brand, this);
			button.setDefaultText (webviewDescription.getTitle());
			button.setTag (webviewDescription);
			button.setOnClickListener (this);
			Analytics.addAction (button, "Open ", webviewDescription.getTitle());
			webviewsLayout.addView (button);
			UIUtils.addTextToLayout ("", "spacer", LayoutParams.FILL_PARENT, webviewsLayout, this).setLayoutParams (new LinearLayout.LayoutParams(10, (int)(10 * metrics.density)));
			i ++;
		}
	}
	
	private void showRewards ()
	{
		// Real values appear only when GlobalVars reports a valid rewards value and the last query
		// attempt had a connection; otherwise a placeholder matching the program type is shown.
		if (GlobalVars.hasValidRewardsValue (this) && !noInternet)
		{
			showValidRewards ();
		}
		else if (getGBApplication().getAppSettings().getRewards() != null && getGBApplication().getAppSettings().getRewards().isHasDiscount())
		{
			priceText.setDefaultText ("---" + " " + rewardsScreenGallonAbbreviation);
		}
		else if (getGBApplication().getAppSettings().getRewards() != null && getGBApplication().getAppSettings().getRewards().isHasPoints())
		{
			priceText.setDefaultText ("---");
		}
	}
	
	private void showValidRewards ()
	{
		if (notifier != null)
		{
			notifier.setVisibility (View.GONE);
		}
		// The modifier texts are filled elsewhere; they are only shown here when they actually
		// carry text.
		if (!VerifyFields.isNull(loggedInModifierTitle.getText()))
		{
			loggedInModifierTitle.setVisibility (View.VISIBLE);
		}
		if (!VerifyFields.isNull(loggedInModifierText.getText()))
		{	
			loggedInModifierText.setVisibility (View.VISIBLE);	
		}	
		if (getGBApplication().getAppSettings().getRewards() != null)
		{
			if (getGBApplication().getGlobalVars().rewardsResponse != null && getGBApplication().getGlobalVars().rewardsResponse.getPayload().getAccountDetails() != null)
			{
				// A discount is shown only when both the app settings and the account allow it.
				// Points are shown from the balance stored in prefs, not read from the response.
				if (getGBApplication().getAppSettings().getRewards().isHasDiscount() && getGBApplication().getGlobalVars().rewardsResponse.getPayload().getAccountDetails().isHasPerGallonDiscount())
				{
					setRewardsText ();
				}
				else if (getGBApplication().getGlobalVars().rewardsResponse.getPayload().getAccountDetails().isHasPointsBalance() && getGBApplication().getAppSettings().getRewards().isHasPoints())
				{
					priceText.setDefaultText (prefs.getPoints());
				}
			}
		}
	}
	
	private void setRewardsText ()
	{
        float discount = getGBApplication().getGlobalVars().getDiscount (this);
        // Cent format applies only when dollar rewards are off and the discount is below 1. For
        // example, 0.25 becomes (int)25.0, which is "25" plus a superscript cent and "/g". A
        // discount of 1.5 goes to the dollar branch.
        if (!getGBApplication().getAppSettings().getHasDollarRewards() && !(discount >= 1))
        {
        	priceText.setDefaultText (Html.fromHtml((int)(discount * 100) + "<sup><small><small>¢</small></small></sup>" + rewardsScreenGallonAbbreviation));
        }
		else
		{
			// Two fixed fraction digits in the default locale's number format; for example, 1.5
			// becomes "$ 1.50 /g" and 0.25 with dollar rewards becomes "$ 0.25 /g".
			NumberFormat nf = NumberFormat.getInstance ();
			nf.setMinimumFractionDigits (2);
			nf.setMaximumFractionDigits (2);
			priceText.setDefaultText ("$ " + nf.format (discount) + " " + rewardsScreenGallonAbbreviation);
		}
	}
	
	private void setInitialCardLayout ()
	{
		// The member number stays on the card when validated, or when offline with a stored
		// number, so an offline user still sees their card.
		if (getGBApplication().getGlobalVars().rewardsValidated || (noInternet && !VerifyFields.isNull(prefs.getMemberNumber())))
		{
			rewardsCard.setMemberNumber (memberNumberPref);			
		}
		else
		{
			clearFrontCard ();
		}
		// Runs in both branches, so the card always starts signed out and setLoggedIn decides
		// later whether to flip it.
		rewardsCard.setNotLoggedIn ();
	}
	

	
	private void setLoggedIn ()
	{
		// Uses the same condition as setInitialCardLayout, so going offline with a stored member
		// number also shows the card as signed in.
		if ((getGBApplication().getGlobalVars().rewardsValidated || (noInternet && !VerifyFields.isNull(prefs.getMemberNumber()))))
		{
			rewardsCard.setLoggedIn (memberNumberPref);
			rewardsCard.setMemberNumber (memberNumberPref);
			setLogoutMenuItemVisibility(true);
		}
		else
		{
			clearFrontCard ();
			rewardsCard.setNotLoggedIn ();
			setLogoutMenuItemVisibility(false);
		}
		
		// Mark loyalty-dependent slides dirty after a user-initiated sign in or sign out
		if (userInitiatedAuthenticationChange)
		{
			notifyEventBusOfDirtySlides(SlideScheduleDependency.Type.Loyalty);
			userInitiatedAuthenticationChange = false;
		}
	}
	
	private void setLogoutMenuItemVisibility(boolean isLoggedIn)
	{
		// The action bar menu can be null before it has been created, and then nothing is changed.
		if (getActionBarMenu() != null) 
		{
			MenuItem logoutMenuItem = getActionBarMenu().findItem(R.id.menu_logout);
			MenuItem scanMenuItem = getActionBarMenu().findItem(R.id.menu_scan);
			
			// When called from onPrepareOptionsMenu with false, the menu follows rewardsValidated
			// alone. The scan item is shown exactly when the logout item is hidden, and only if
			// scanning is enabled.
			boolean showMenuItems = ((getGBApplication().getGlobalVars().rewardsValidated || isLoggedIn));

			if (logoutMenuItem != null) 
			{
				logoutMenuItem.setVisible(showMenuItems);
			}
			
			if (scanMenuItem != null)
			{
				// only show qr scan if not logged in 
				scanMenuItem.setVisible(!showMenuItems && getGBApplication().getAppSettings().hasRewardsScan());
			}
		}
		
	}

	private void fillBackCard ()
	{
		// A missing value or the stored "-1" both leave the member number field empty.
		if (VerifyFields.isNull (memberNumberPref) || memberNumberPref.equals ("-1"))
		{
			memberNumberStyledEditTextView.setDefaultText ("");
		}
		else
		{
			memberNumberStyledEditTextView.setDefaultText (memberNumberPref);
		}
	}
	
	private void clearFrontCard ()
	{
		// Clears both the barcode and the number, so a signed-out card shows no credentials.
		rewardsCard.setBarCode (null);
		rewardsCard.setMemberNumber ("");
	}
	
	private boolean isRewardsResponseValid ()
	{
		boolean validResponse = false;
		if (getGBApplication().getGlobalVars().rewardsResponse != null && getGBApplication().getGlobalVars().rewardsResponse.getPayload() != null)
		{
			validResponse = true;
		}		
		return validResponse;
	}
	
	private void startPassword2Dialog ()
	{
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		StyledScrollView editTextView = (StyledScrollView)View.inflate (this, R.layout.dialog_edittext, null);
		StyledTextView message = (StyledTextView)editTextView.findViewById (R.id.dialog_label);
		final StyledEditTextView password2Field = (StyledEditTextView)editTextView.findViewById (R.id.dialog_edittext);
		
		editTextView.setID ("EditPopupScrolly");
		ViewStyler.styleView (editTextView, brand);
		message.setID ("message");
		ViewStyler.styleView (message, brand);
		message.setDefaultText (getGBApplication().getAppSettings().getRewardsPassword2Message());
		password2Field.setID ("name");
		ViewStyler.styleView (password2Field, brand);
		
		// Takes the input type from the rewards settings, so the field can be numeric or text
		// depending on the program.
		password2Field.setInputType (getGBApplication().getAppSettings().getRewards().getPassword2InputType());
		
		builder.setTitle (getGBApplication().getAppSettings().getRewardsPassword2Title()); 
		builder.setContentView (editTextView);	
		builder.setPositiveButton (getGBApplication().getAppSettings().getOkString(), new SafeDialogListener()
		{
			public void afterDismiss()
			{
				// An empty entry only shows a toast, which leaves password2 null. The value is
				// kept both in the field and in prefs.
				if (VerifyFields.isNull (password2Field.getText().toString()))
				{
					ToastFactory.showMessage (thisActivity, getGBApplication().getAppSettings().getRewardsPassword2Invalid(), Toast.LENGTH_LONG);
				}
				else
				{
					password2 = password2Field.getText().toString();
					prefs.setPassword2 (password2);
				}
				// Re-checks sign in; prompts again while the second password is still missing
				isSignInValid ();
			}
		});
		builder.setReenableButtons (this);
		
		Dialog dialog = builder.create ("ManualInput");	
		dialog.show ();
	}
	
	protected void onActivityResult (int requestCode, int resultCode, Intent intent)
	{	
	// A result with request code 0 and result code 1 rebuilds the whole layout. Because the scan
	// check below fails for this code, the else branch also passes this result to the superclass.
	if (requestCode == 0 && resultCode == 1)
	{
		fillScreen ();
	}
    if (requestCode == IntentIntegrator.REQUEST_CODE && resultCode == RESULT_OK) 
    {
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) 
        {
        	String str = scanResult.getContents();
        	
        	// Drops the final character when the setting asks for it; for example, "123456789012"
        	// becomes "12345678901". This happens before the validity checks, so those checks see
        	// the shortened value.
        	if (!VerifyFields.isNull (str) && getGBApplication().getAppSettings().getDropLastScannedDigit())
        	{
        		 str = str.substring(0, str.length() - 1);
        	}
        	boolean isValid = true;
                 
            // confirm barcode validity based on the rewards settings
            if (this.getGBApplication().getAppSettings().getRewards().getCardNumberInputType() == InputType.TYPE_CLASS_NUMBER && !isNumeric(str))
            {
        	  isValid = false;
            }
             
            int maxLength = this.memberNumberStyledEditTextView.getMaxLength();
            
            // A max length of zero or less means no length limit on the card number field.
            if (maxLength > 0 && str.length() > maxLength)
            {
        	  isValid = false;
            }
             
            if (!isValid)
            {        
             // The retry button starts a new scan; cancel only closes the dialog. The return keeps
             // the rejected value out of the field.
             CustomDialog.Builder builder = new CustomDialog.Builder(thisActivity);
             AppSettings settings = this.application.getAppSettings(); 
            	
             SafeDialog dialog = builder.setTitle(settings.getInvalidBarcodeTitle()) 
            	.setMessage(settings.getInvalidBarcodeText()) 
            	.setPositiveButton(settings.getRetryString(), new SafeDialogListener() 
            	{ 
            	 public void afterDismiss() 
            	 { 
            		 appSectionController.startQRScan(thisActivity); 
            	 } 
            	}) 
            	.setNegativeButton(settings.getCancelText(), new SafeDialogListener()) 
            	.setID(getGBApplication().getAppSettings().getDefaultBrand(), "InvalidBarcodeDialog") 
            	.create(); 
            
            	dialog.show(); 
             return;           	
            }
            else
            {
                memberNumberStyledEditTextView.setText(str);
        		// Moves focus to the PIN only when that field is visible, that is, when the
        		// program uses a password.
        		if (pinCodeStyledEditTextView != null && pinCodeStyledEditTextView.getVisibility() == View.VISIBLE)
        		{
        			pinCodeStyledEditTextView.requestFocus ();
        		}
            }
        }
    } 
    else 
    {
    	super.onActivityResult(requestCode, resultCode, intent);
    }
}

	
	protected boolean onSFClick (View v)
	{
		boolean handled = true;
		if (v == signInButton)
		{
			// Marked before validation, so if the login response arrives, setLoggedIn notifies the
			// loyalty slides.
			userInitiatedAuthenticationChange = true;
			handled = isSignInValid ();
		}
		else if (v == registrationButton)
		{
			handled = openRegistrationWebView ();
		}
		else if (v == accountDetailsButton)
		{
			doAccountDetails ();
		}
		else if (v == barcodeButton)
		{
			showBarcode ();
		}
		else if (v.getTag () != null)
		{
			if (v.getTag () instanceof WebViewDescription)
			{
				showWebview (v);
			}
			else if (v.getTag () instanceof Transaction)
			{
				showTransaction (v);
			}
		}
		else
		{
			handled = super.onSFClick (v);
		}
		return handled;
	}

	/**
	 * Returns true only when a login query was started. Missing fields return false with no
	 * message, and opening the second-password dialog also returns false; that dialog then calls
	 * this method again when it closes.
	 */
	private boolean isSignInValid ()
	{
		boolean isValid = false;
		if (!isUsernameAndPasswordValid()) 
		{
			isValid = false;
		}
		else if (getGBApplication().getAppSettings().getRewards().isHasPassword2() && VerifyFields.isNull (password2))
		{
			startPassword2Dialog ();
		}
		else if (saveAndValidateInformation ())
		{
			startRewardsLoginQuery (false);
			KeyboardUtilities.hideKeyboard (this);
			isValid = true;
		}
		
		return isValid;
	}
	
	private boolean saveAndValidateInformation ()
	{
		boolean ready = false;
		
    	// Any NumberFormatException during the three saves becomes a toast and a false result, so
    	// no login query starts.
    	try 
        {
    		saveUsername ();
    		savePassword ();
    		saveLoyaltyInformationForGames ();
            ready = true;
        }
        catch (NumberFormatException nfe)
        {
        	ready = false;
        	ToastFactory.showMessage (this, "rewardscreen|dialog_message_rewards_number_error", getGBApplication().getAppSettings().getDefaultBrand());
        }
        
        return ready;
	}
	
	private boolean isUsernameAndPasswordValid ()
	{
    	String memeberNumberValue = memberNumberStyledEditTextView.getText().toString();
    	String pinValue = pinCodeStyledEditTextView.getText().toString();
    	
		// A member number is always required; a PIN is required only when the program has a
		// password.
		return (!VerifyFields.isNull(memeberNumberValue) && (!VerifyFields.isNull(pinValue) || !getGBApplication().getAppSettings().getRewards().isHasPassword()));  
	}
	
	private void saveUsername ()
	{
		String memberNumberValue = memberNumberStyledEditTextView.getText().toString();
		// An empty field leaves the previously stored member number unchanged.
		if (memberNumberValue.length() > 0)
		{
			prefs.setMemberNumber (memberNumberValue);
		}
	}
	
	private void savePassword ()
	{
		// The PIN is stored only for programs with a password; otherwise the stored PIN is left as
		// it was.
		String pinValue = pinCodeStyledEditTextView.getText().toString();
		if (getGBApplication().getAppSettings().getRewards().isHasPassword())
		{
			prefs.setPinNumber (pinValue);
		}
	}
	
	private void saveLoyaltyInformationForGames ()
	{
    	// Reads the PIN back from prefs, so it must run after savePassword. With hash type 2 and a
    	// non-empty PIN, the games credential is the upper-cased result of generateSessionVal
    	// rather than the PIN itself.
    	if (GamesController.isLoginTypeALoyaltyProgram(getGBApplication().getAppSettings().getGamesLoginType()))
    	{
    		String userCredential = prefs.getPinNumber();
    		 
    		if (GBApplication.getInstance().getAppSettings().getRewards().getHashType() == 2 && !VerifyFields.isNull(userCredential))
    		{
    			userCredential = GBSecurity.generateSessionVal(userCredential).toUpperCase();
    		}
    		
    		GamesController.saveAuthenticationInformation(this, prefs.getMemberNumber(), userCredential);
    		prefs.setGameLogin(getGBApplication().getAppSettings().getGamesLoginType());
    	}
	}
		
	private boolean openRegistrationWebView ()
	{
		// Uses the success and cancel substrings from the init response; the outcome comes back
		// through webActivityReturn.
		CancellingWebviewActivity.showCancellingWebView (
		getGBApplication().getGlobalVars().initResponse.getPayload().getLoyaltyRegistrationWebViewUrl(),
		getGBApplication().getGlobalVars().initResponse.getPayload().getLoyaltyRegistrationSuccessUrlSubstring(),
		getGBApplication().getGlobalVars().initResponse.getPayload().getLoyaltyRegistrationCancelUrlSubstring(),
		new WebViewRequest (this), true, true, true, "Loyalty Registration", this, this);
		return true;
	}
	
	private void doAccountDetails ()
	{
		Intents intents = new Intents (this);
		// Reached only while the button is visible, and setAccountDetailsButtonVisibility shows it
		// only when these account fields exist.
		intents.startRewardDetails (getGBApplication().getGlobalVars().rewardsResponse.getPayload().getAccountDetails().getAccountFields());
	}
	
	private void doLogout ()
	{
		// Credentials are wiped and validation cleared before the logout query starts, so the
		// screen shows signed out even if the query never runs.
		resetRewards ();
		getGBApplication().getGlobalVars().rewardsValidated = false;
		
		if (notifier != null)
		{
			notifier.setVisibility (View.VISIBLE);
		}
		loggedInModifierText.setVisibility (View.GONE);
		loggedInModifierTitle.setVisibility (View.GONE);
		
		final MenuItem logoutMenuItem = getActionBarMenu().findItem(R.id.menu_logout); 
		logoutMenuItem.setVisible(false);
		
		if (barcodeButton != null)
		{
			barcodeButton.setVisibility (View.GONE);
		}

		if (pinCodeStyledEditTextView != null)
		{
			pinCodeStyledEditTextView.setText("");	
		}
		
		// Goes through startRewardsQuery with init=false; offline, that call resets the rewards
		// again instead of contacting the server.
		startRewardsLogoutQuery();	
	}
	
	private void doScan()
	{
		appSectionController.startQRScan(this);
	}
	
	private void showBarcode ()
	{
		Intents i = new Intents (this);
		// Passes the member number that was loaded from prefs, not the text currently in the edit
		// field.
		i.startFullBarcodeScreen (memberNumberPref);
	}

	private void showWebview (View v)
	{
		WebViewDescription desc = (WebViewDescription)v.getTag ();
		RewardsRequest rewardsRequest = null;
		// A request object is attached only when the description's HTTP method is 1; otherwise
		// null is passed. Stacked navigation is used only for pages that open inside the app.
		if (desc.getHttpMethod() == 1)
		{
			rewardsRequest = new RewardsRequest (this); 
		}
		CancellingWebviewActivity.showCancellingWebView (desc.getUrl(), null, null, rewardsRequest, desc.getTitle(), !desc.isOpenUrlExternally() && desc.isNavigationShouldStack(), desc.isOpenUrlExternally(), true, desc.isShowTitleBar(), this, this);
	}
	
	private void showTransaction (View v)
	{
		Intents i = new Intents (this);
		i.startHistory ((Transaction)v.getTag ());
	}
	
	private void resetRewards ()
	{
		password2 = null;
		// Clears every stored credential and the cached points and discount. The games login is
		// cleared only when games use the loyalty login.
		prefs.setPinNumber ("");
		prefs.setMemberNumber ("");
		prefs.setPassword2 ("");		
		prefs.setDiscount (-1);
		prefs.setPoints ("");
		
		if (GamesController.isLoginTypeALoyaltyProgram(getGBApplication().getAppSettings().getGamesLoginType()))
		{   
			GamesController.resetGamesAuthenticationInformation(this);		
		}
	}
	
	@Override
	public void querySuccess (int id, BaseResponse<? extends BasePayload> result)
	{
		super.querySuccess (id, result);
		// The cast assumes that all three rewards queries deliver a RewardsResponse.
		processResponse ((RewardsResponse)result);
	}
	
	@Override
	public void queryError (int id, BaseResponse<? extends BasePayload> result)
	{
		super.queryError (id, result);
		ToastFactory.showMessage (this, result.getMessage(), Toast.LENGTH_LONG);
		
		// Response code 2 closes the screen. Any other error shows the card signed out and wipes
		// the stored credentials.
		if (result.getResponseCode() == 2) {
			finish();
		} else {
			rewardsCard.setNotLoggedIn ();
			resetRewards ();
		}
		
	}
	
	public void webActivityReturn (int id, boolean success)
	{
		// A failed or cancelled registration is ignored; only success shows a message, and the id
		// is not checked.
		if (success)
		{
			ToastFactory.showMessage (this, "rewardscreen|rewardsScreenSuccessfulRegistrationMessage", getGBApplication().getAppSettings().getDefaultBrand());
		}
	}
	
	private void processResponse (RewardsResponse result)
	{
		// Re-enables the buttons after the loading dialog. The member number is reloaded before
		// setScreen and setLoggedIn because both read memberNumberPref.
		enableButtons ();
		if (!VerifyFields.isNull(result.getMessage()))
		{
			ToastFactory.showMessage (this, result.getMessage(), Toast.LENGTH_LONG);
		}
		
		getMemberNumber ();
		setScreen ();
		setLoggedIn ();
	}
	
	private void getMemberNumber ()
	{
		memberNumberPref = prefs.getMemberNumber();
		// Treats the stored "-1" the same as an empty member number.
		if (memberNumberPref != null && memberNumberPref.equals ("-1"))
		{
			memberNumberPref = "";
		}
	}
	
	private void startRewardsQuery (RewardsQuery query, boolean init)
	{
		if (!checkConnection())
		{
			ToastFactory.showMessage (this, "internet_error", getGBApplication().getAppSettings().getDefaultBrand());
			noInternet = true;
			// When offline at creation, setLoggedIn shows whatever credentials are stored. An
			// offline sign in or logout instead wipes them. In both cases the barcode appears only
			// if validation is still set.
			if (init)
			{
				setLoggedIn ();
			}
			else
			{
				resetRewards ();
			}
			if (!VerifyFields.isNull (prefs.getMemberNumber()))
			{
				setBarcodeButtonVisibility ();
			}
		}
		else
		{	
			noInternet = false;
			// The loading dialog is shown before the query starts; processResponse re-enables the
			// buttons once the result arrives.
			loadDialog ();
			query.start ();
		}
	}
	
	
	private void startRewardsInitQuery ()
	{
		RewardsInitQuery query = new RewardsInitQuery (this, this);
		startRewardsQuery (query, true);
	}
	
	private void startRewardsLoginQuery (boolean init)
	{
		// init is true for the automatic login at creation and false for a sign in started by the
		// user.
		RewardsLoginQuery query = new RewardsLoginQuery (this, this);
		startRewardsQuery (query, init);
	}
	
	private void startRewardsLogoutQuery ()
	{
		RewardsLogoutQuery query = new RewardsLogoutQuery (this, this);
		startRewardsQuery (query, false);
	}
	
public String getID(){ return "RewardScreen"; }
	
	protected String getScreenName()
	{
		return "Loyalty Home";

	}
	
	public int getMenuId()
	{
		return R.menu.rewards_menu;
	}

	@Override
	public int getAppSectionId()
	{
		return AppSections.REWARDS;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean consumed = true;

		if (item.getItemId() == R.id.menu_logout)
		{
			doLogout();
			// Set after doLogout returns; setLoggedIn reads it when the logout response is
			// processed.
			userInitiatedAuthenticationChange = true;
		}
		else if (item.getItemId() == R.id.menu_scan)
		{
			doScan();
		}
		else
		{
			consumed = super.onOptionsItemSelected (item);
		}
		
		return consumed;
	}
	
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		// Passing false means the menu items reflect rewardsValidated alone each time the menu is
		// prepared.
		setLogoutMenuItemVisibility(false);
		return true;
	}
	
	private boolean isNumeric(String str)
	{
		boolean result = true;
		
		// Stops at the first character that is not a digit; an empty string leaves the result
		// true.
		for (char c : str.toCharArray())
		{
			if (!Character.isDigit(c)) 
			{
				result = false;
				break;
			}
		}
		
		return result;
	}
	
	@Override
	public void finish()
	{
		super.finish();
		SafeDialog.clear();
	}
}
