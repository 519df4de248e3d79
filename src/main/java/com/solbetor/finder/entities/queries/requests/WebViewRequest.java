/*
 * Request body for web view pages, filled at construction with the device id, network id, device
 * type, language, current time and app version. The context sits in a protected field for
 * subclasses and is transient, so it is not written when the request is serialized.
 */
package com.solbetor.finder.entities.queries.requests;

import android.content.Context;

import com.solbetor.finder.GBPreferenceManager;
import com.solbetor.finder.R;
import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.entities.configuration.OpenStoreVersion;

import java.util.Date;

/**
 * Body POSTed to a web view page. It does not pass through BaseQuery, so the constructor fills the
 * base fields itself.
 */
public class WebViewRequest extends BaseRequest {

    private static final long serialVersionUID = 1L;

    protected transient Context context;

    public WebViewRequest(Context context) {
        this.context = context;

        GBApplication application = GBApplication.getInstance();
        setDeviceId(application.getGlobalVars().getDeviceID(context));
        setGasNetworkId(application.getAppSettings().getNetworkId());
        setDeviceTypeId(context.getString(R.string.device_type));
        setLanguageCode(new GBPreferenceManager(context).getLanguageUsed());
        // The device time is the current epoch time in milliseconds, written as decimal text.
        setDeviceTime(String.valueOf(new Date().getTime()));
        setOpenStoreVersion(new OpenStoreVersion(application.getAppSettings().getAppVersion()));
    }
}
