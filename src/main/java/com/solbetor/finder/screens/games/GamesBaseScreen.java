/*
 * Chooses and runs a games sign-in path based on the login type in the app settings, then
 * authenticates with a GamesAuthenticateQuery. createScreenSpecific either starts a login flow or
 * queries directly. Device and social-media paths save credentials built from the device ID and
 * query at once; loyalty and test paths go through dialogs and the rewards or social sign-in
 * screens, whose results onActivityResult handles by calling login again. querySuccess stores the
 * game user ID, and queryError shows the server message and logs out. goBack, gamesInitSuccess and
 * gamesInitFailed are protected hooks that here end the screen.
 */
package com.solbetor.finder.screens.games;

import BradeVik.StyledEditTextView;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.solbetor.finder.Intents;
import com.solbetor.finder.R;
import com.solbetor.finder.controllers.GamesController;
import com.solbetor.finder.controllers.ToastFactory;
import com.solbetor.finder.entities.queries.requests.WebViewRequest;
import com.solbetor.finder.entities.queries.responses.BaseResponse;
import com.solbetor.finder.entities.queries.responses.payloads.BasePayload;
import com.solbetor.finder.entities.queries.responses.wrappers.GamesAuthenticateResponse;
import com.solbetor.finder.queries.GamesAuthenticateQuery;
import com.solbetor.finder.screens.CancellingWebviewActivity;
import com.solbetor.finder.screens.StandardActivity;
import com.solbetor.finder.ui.dialogs.CustomDialog;
import com.solbetor.finder.ui.dialogs.SafeDialog;
import com.solbetor.finder.ui.dialogs.SafeDialogListener;
import com.solbetor.finder.utils.GBSecurity;
import com.solbetor.finder.utils.VerifyFields;

/**
 * Base screen that signs the user in to games according to the configured login type. On success
 * it opens the games home screen; on failure it shows why and finishes.
 */
public class GamesBaseScreen extends StandardActivity implements DialogInterface.OnCancelListener
{   
    /**
     * Created in setVariables and used by the dialog listeners and startGamesLogin to open other
     * screens.
     */
    protected Intents intents;
    /**
     * Raised whenever an activity result arrives and lowered when the authenticate query answers,
     * either way.
     */
    protected boolean loggingIn;
    private View lastButtonPressed;
    /**
     * Holds the most recently built get-a-card or are-you-registered dialog.
     */
    private SafeDialog loyaltyDialog;
    
    @Override
	protected void setVariables(Bundle variables)
    {
        intents = new Intents(this);
    }
    
    protected boolean doesUserNeedToLogin()
    {
        int loginType = getGBApplication().getAppSettings().getGamesLoginType();
        // Because of short-circuit evaluation, the signed-in check runs only for social-media,
        // loyalty and device login types; any other type returns false and goes straight to the
        // query.
        return (loginType == GamesController.LOGIN_TYPE_SOCIAL_MEDIA || GamesController.isLoginTypeALoyaltyProgram(loginType) || loginType == GamesController.LOGIN_TYPE_DEVICE_ID_AND_DEVICE_TYPE) && !isLoginSuccessful();
    }
    
    protected boolean isLoginSuccessful()
    {
        if (GamesController.isSignedIn(this))
            return true;
        else
        {
            // When not signed in and the login type is unknown, the screen is closed, but false is
            // still returned to the caller.
            if (getGBApplication().getAppSettings().getGamesLoginType() == GamesController.LOGIN_TYPE_UNKNOWN)
                goBack();
            return false;
        }
    }
    
    protected void goBack()
    {
        finish();
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
		
		// Set before the request code is checked, so it is raised for any returned activity.
		loggingIn = true;
		
        if (requestCode == Intents.REWARDS_REQUEST_CODE)
        {
            // A stored member number means the rewards screen signed the user in; without one the
            // user backed out, so the screen closes.
            if (isUserLoggedInToLoyalty())
            {
                if (!isLoginSuccessful())
                	login();
            }
            else
                finish();
        }
        else if (requestCode == Intents.SOCIAL_NETWORK_LOGIN_REQUEST_CODE)
        {
            // Any result code other than RESULT_SIGNED_IN from the social login screen counts as a
            // failed sign-in.
            if (resultCode == GamesController.RESULT_SIGNED_IN)
            {
                if (!isLoginSuccessful())
                	login();
            }
            else
            	gamesInitFailed();
        }
    }
    
    protected void login()
    {
        int loginType = getGBApplication().getAppSettings().getGamesLoginType();
        // Login types matching none of these branches leave the screen without starting any query.
        if (GamesController.isLoginTypeALoyaltyProgram(loginType))
            loginToLoyalty();
        else if (loginType == GamesController.LOGIN_TYPE_TESTING_AND_QA)
            showLoginToTestDialog();
        else if (loginType == GamesController.LOGIN_TYPE_DEVICE_ID_AND_DEVICE_TYPE)
            loginToDevice();
        else if (loginType == GamesController.LOGIN_TYPE_SOCIAL_MEDIA)
        {
            long socialMediaNetwork = GamesController.getSocialMedia(thisActivity);
            // A negative value from GamesController means no network is stored, and nothing is
            // started.
            if (socialMediaNetwork >= 0)
                loginToSocialMedia(socialMediaNetwork);
        }
    }
    
    private void loginToLoyalty()
    {
        // A validated rewards member skips the dialogs and only needs a network check before the
        // query.
        if (getGBApplication().getGlobalVars().rewardsValidated)
            baseLogin();
        else
            showLoginToLoyaltyProgramDialog();
    }
    
    private void loginToDevice()
    {
        // The game name is the device ID joined to the device type string, and the auth key is
        // derived from it by GBSecurity and uppercased before both are saved.
        String gameName = getGBApplication().getGlobalVars().getDeviceID(this) + "_" + getString(R.string.device_type);
        String salt = "z@%" + "_" + gameName + "_" + "!Dp";
        String gbAuthKey = GBSecurity.GBAuthKey(salt, false).toUpperCase();
        GamesController.saveAuthenticationInformation(this, gameName, gbAuthKey);
        
        // Unlike baseLogin, this path starts the query without checking the connection first.
        startGamesInitQuery();
    }
    
    private void loginToSocialMedia(long socialMediaNetwork)
    {
        // The user name is the network ID as decimal text; the password mixes device ID, network
        // ID and the GBSecurity date string, then is turned into an uppercase key.
        String username = socialMediaNetwork + "";
        String password = "robin_" + getGBApplication().getGlobalVars().getDeviceID(this) + "_7_" + socialMediaNetwork + "_" + GBSecurity.getSecurityDateString() + "_rules";
        password = GBSecurity.GBAuthKey(password, false).toUpperCase();
        
        GamesController.saveAuthenticationInformation(this, username, password);
        startGamesInitQuery();
    }
    
    private void showLoginToTestDialog()
    {
        final StyledEditTextView input = new StyledEditTextView("gamename", this);
        // The dialog cannot be cancelled, so the user must press OK to save a name or Cancel to go
        // back.
        AlertDialog dialog = new AlertDialog.Builder(thisActivity).setTitle("Enter name_Unstyled").setMessage("Please enter your user name._Unstyled").setView(input).setPositiveButton(getGBApplication().getAppSettings().getOkString(), new SafeDialogListener() {
            public void afterDismiss()
            {
                String gameName = input.getText().toString();
                // Test login saves a fixed password and signs in with it unless already signed in.
                GamesController.saveAuthenticationInformation(thisActivity, gameName, "pass");
                
                // When already signed in, the saved name is kept but no query starts.
                if (!isLoginSuccessful())
                    startGamesInitQuery();
            }
        }).setNegativeButton(getGBApplication().getAppSettings().getCancelText(), new SafeDialogListener() {
            public void afterDismiss()
            {
                goBack();
            }
        }).setCancelable(false).create();
        dialog.show();
    }
    
    private void baseLogin()
    {
        // checkConnection comes from StandardActivity; with no connection the user sees the
        // internet error and the screen goes back.
        if (!checkConnection())
        {
            ToastFactory.showMessage(this, "internet_error", getGBApplication().getAppSettings().getDefaultBrand());
            goBack();
        }
        else
            startGamesInitQuery();
    }
    
    private void showLoginToLoyaltyProgramDialog()
    {
        // Any exception while building or showing this dialog sends the user back instead of
        // leaving an empty screen.
        try
        {
            // The positive button carries the No label and the negative the Yes label, so No leads
            // to the get-a-card dialog and Yes to the sign-in choices.
            SafeDialog dialog = new CustomDialog.Builder(thisActivity).setMessage("To play Spin & Win, you must be a registered Northgate Rewards Card member.\n\nDo you have a Northgate Rewards Card?_Unstyled").setCancelable(false).noTitleBar().setPositiveButton(getGBApplication().getAppSettings().getNoString(), new SafeDialogListener() {
                public void afterDismiss()
                {
                    showYouNeedToGetALoyaltyCardDialog();
                }
            }).setNegativeButton(getGBApplication().getAppSettings().getYesString(), new SafeDialogListener() {
                public void afterDismiss()
                {
                    // With no registration URL in the init response there is nothing to register
                    // with, so the user goes straight to rewards sign-in.
                    if(VerifyFields.isNull(getGBApplication().getGlobalVars().initResponse.getPayload().getLoyaltyRegistrationWebViewUrl()) == true)
                    {
                        intents.startRewards(thisActivity);
                    }
                    else
                    {
                        showLoginToLoyaltyDialog();
                    }
                }
            }).setOnCancelListener(this).setID(-1, "vegaseffectmainscreenhascarddialog").create();
            dialog.show();
        }
        catch (Exception e)
        {
            goBack();
        }
    }
    
    private void startGamesInitQuery()
    {
        // The loading dialog opens first; the query reports back through querySuccess or
        // queryError on this screen.
        loadDialog(getGBApplication().getAppSettings().getLoadingGeneral());
        
        GamesAuthenticateQuery query = new GamesAuthenticateQuery(this, this);
        query.start();
    }
    
    private void showYouNeedToGetALoyaltyCardDialog()
    {
        loyaltyDialog = new CustomDialog.Builder(thisActivity).setMessage("Please visit your local Northgate store to get a card.\n\nIt's 100% free!_Unstyled").setCancelable(false).noTitleBar().setPositiveButton(getGBApplication().getAppSettings().getOkString(), new SafeDialogListener() {
            public void afterDismiss()
            {
                finish();
            }
        }).setID(-1, "vegaseffectmainscreengetacarddialog").create();
        loyaltyDialog.show();
    }
    
    private void showLoginToLoyaltyDialog()
    {
        loyaltyDialog = new CustomDialog.Builder(thisActivity).setMessage("Have you registered your Northgate Rewards Card?_Unstyled").setCancelable(false).noTitleBar().setPositiveButton("Yes - Sign in_Unstyled", new SafeDialogListener() {
            public void afterDismiss()
            {
                intents.startRewards(thisActivity);
            }
        }).setNegativeButton("No - Register_Unstyled", new SafeDialogListener() {
            public void afterDismiss()
            {
                openLoyaltyRegistrationWebview();
                finish();
            }
        }).setID(-1, "vegaseffectmainscreenregistereddialog").create();
        loyaltyDialog.show();
    }
    
    /******************************************
     *
     *
     * Query back and fail events
     *
     *
     *******************************************/
	@Override
	public void querySuccess(int callbackCode, BaseResponse<? extends BasePayload> response)
	{
		super.querySuccess(callbackCode, response);
		
		if (callbackCode == GamesAuthenticateQuery.CALLBACK_CODE)
		{
			gamesInitCallFinished((GamesAuthenticateResponse)response);
		}
	}
	
	@Override
	public void queryError(int callbackCode, BaseResponse<? extends BasePayload> response)
	{
		super.queryError(callbackCode, response);
		
        if (callbackCode == GamesAuthenticateQuery.CALLBACK_CODE)
        {
            // On failure: clear the flag, show the server message, whose OK closes the screen
            // unless the login type is 4, then log out of games.
            loggingIn = false;
            // The failure dialog is shown and logout runs at once, without waiting for the user to
            // press OK.
            showGamesInitFailedDialog(response);
            GamesController.logout(thisActivity);
        }
	}
    
    private void gamesInitCallFinished(GamesAuthenticateResponse gamesAuthenticateResponse)
    {
        loggingIn = false;
        
        ToastFactory.showMessage(this, gamesAuthenticateResponse.getMessage(), Toast.LENGTH_LONG);
        
        // The returned game user ID is saved as text together with the current login type.
        GamesController.saveId(thisActivity, String.valueOf(gamesAuthenticateResponse.getPayload().getGameUserId()), getGBApplication().getAppSettings().getGamesLoginType());

        if (lastButtonPressed != null)
        {
            onClick(lastButtonPressed);
            lastButtonPressed = null;
        }
        
        gamesInitSuccess();
    }
    
	private void showGamesInitFailedDialog(BaseResponse<? extends BasePayload> gameAuthenticateResponse)
    {
        SafeDialog dialog = new CustomDialog.Builder(thisActivity).setTitle(gameAuthenticateResponse.getMessageTitle()).setMessage(gameAuthenticateResponse.getMessage()).setPositiveButton(getGBApplication().getAppSettings().getOkString(), new SafeDialogListener() {
            public void afterDismiss()
            {
                // For social-media login the screen stays open after OK; every other type goes
                // back.
                if (getGBApplication().getAppSettings().getGamesLoginType() != GamesController.LOGIN_TYPE_SOCIAL_MEDIA)
                    goBack();
            }
        }).setID(-1, "vegaseffectmainscreenmessagedialog").create();
        dialog.show();
    }
    
    protected void startGamesLogin()
    {
        int loginType = getGBApplication().getAppSettings().getGamesLoginType();
        // Unlike login, the social-media path here opens the network login screen instead of using
        // a stored network, and every non-social, non-loyalty type, testing included, uses device
        // login.
        if (loginType == GamesController.LOGIN_TYPE_SOCIAL_MEDIA)
            intents.startGamesSocialNetworkLogin();
        else if (GamesController.isLoginTypeALoyaltyProgram(loginType))
            loginToLoyalty();
        else
        	loginToDevice();
    }
    
    private void openLoyaltyRegistrationWebview()
    {
    	// The registration page and the URL substrings that mark success and cancel all come from
    	// the stored init response.
    	CancellingWebviewActivity.showCancellingWebView(getGBApplication().getGlobalVars().initResponse.getPayload().getLoyaltyRegistrationWebViewUrl(), getGBApplication().getGlobalVars().initResponse.getPayload().getLoyaltyRegistrationSuccessUrlSubstring(), getGBApplication().getGlobalVars().initResponse.getPayload().getLoyaltyRegistrationCancelUrlSubstring(), new WebViewRequest(thisActivity), true, true, true, thisActivity, thisActivity);
    }
    
    private boolean isUserLoggedInToLoyalty()
    {
    	// A stored member number counts as being signed in to the loyalty program.
    	return !VerifyFields.isNull(getPrefs().getMemberNumber());
    }
    
    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Reached when a dialog that registered this screen as its cancel listener is cancelled.
        goBack();
    }
    
    protected void gamesInitSuccess()
    {
        // Subclasses may override this; here the games home screen opens and this screen closes.
        new Intents(this).startGamesHomeScreen();
        finish();
    }
    
    protected void gamesInitFailed()
    {
        finish();
    }
    
    /******************************************
     *
     *
     * Overridden on screen methods
     *
     *
     *******************************************/
    @Override
	public String getID() { return ""; }
    
    @Override
	protected void setTitle()
    {
        
    }
     
    @Override
	protected void createScreenSpecific(Bundle savedInstanceState)
    {
        // Users already signed in, or with a login type that needs no sign-in, go straight to the
        // authenticate query.
        if (doesUserNeedToLogin())
            startGamesLogin();
        else
            startGamesInitQuery();
    }
    
    @Override
	protected String getScreenName()
    {
        return "";
    }
}
