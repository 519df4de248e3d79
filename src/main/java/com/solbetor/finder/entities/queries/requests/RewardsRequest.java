package com.solbetor.finder.entities.queries.requests;

import android.content.Context;

import com.solbetor.finder.GBPreferenceManager;
import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.utils.GBSecurity;
import com.solbetor.finder.utils.VerifyFields;

/**
 * Loyalty request: the stored card number, PIN (hashed when the program's HashType is 2) and
 * second password. Also POSTed to loyalty web views.
 */
public class RewardsRequest extends WebViewRequest {

    private static final long serialVersionUID = 1L;

    private String memberNumber;
    private String pinNumber;
    private String password2;

    public RewardsRequest(Context context) {
        super(context);

        GBPreferenceManager prefs = new GBPreferenceManager(context);
        memberNumber = prefs.getMemberNumber();
        pinNumber = prefs.getPinNumber();
        if (GBApplication.getInstance().getAppSettings().getRewards().getHashType() == 2 && !VerifyFields.isNull(pinNumber)) {
            pinNumber = GBSecurity.generateSessionVal(pinNumber).toUpperCase();
        }
        password2 = prefs.getPassword2();
    }
}
