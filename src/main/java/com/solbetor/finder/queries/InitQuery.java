/*
 * Builds the app's startup request, filling birthdate, loyalty number, device model and density,
 * app version numbers, favorites, language, encoded device token and SDK level, and a location
 * taken from a StandardActivity, then posts it to the init address with configurations included.
 * It skips the base validity check, so it runs even when ids are missing. Before delivery, finish
 * edits a parsed InitResponse payload: it stores the message count globally, puts an "all" entry
 * at the head of the fuel filters and brands, and drops brands that are not filterable and social
 * media that is not available.
 */
package com.solbetor.finder.queries;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import com.solbetor.finder.GBPreferenceManager;
import com.solbetor.finder.R;
import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.entities.filters.FeatureFilter;
import com.solbetor.finder.entities.queries.requests.InitRequest;
import com.solbetor.finder.entities.queries.responses.BaseResponse;
import com.solbetor.finder.entities.queries.responses.payloads.BasePayload;
import com.solbetor.finder.entities.queries.responses.payloads.InitPayload;
import com.solbetor.finder.entities.queries.responses.wrappers.InitResponse;
import com.solbetor.finder.entities.unsorted.Brand;
import com.solbetor.finder.entities.unsorted.SocialMedia;
import com.solbetor.finder.interfaces.QueryCallback;
import com.solbetor.finder.objects.models.Version;
import com.solbetor.finder.objects.models.WebServiceAddresses;
import com.solbetor.finder.screens.StandardActivity;
import com.solbetor.finder.utils.DeviceUtils;
import com.solbetor.finder.utils.UIUtils;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class InitQuery extends SlidesHomeQuery {

    /**
     * Passed to every callback method so listeners can tell init results from other queries.
     */
    public static final int CALLBACK_CODE = 25;
    private static final int TIME_TO_WAIT_FOR_GPS_IN_MS = 2000;
    /**
     * Null until setLanguage is called; a null value lets the base query fill the language from
     * preferences.
     */
    private String languageCode;

    private final GBPreferenceManager prefs;
    private GBApplication application;

    public InitQuery(Context context, QueryCallback callback) {
        super(context, callback);

        prefs = new GBPreferenceManager(context);
        application = GBApplication.getInstance();
    }

    /**
     * The base query runs fillBaseRequest after this, which resets device id and device type from
     * the same sources used here, sets network id, time, version and root, and may replace the
     * location when the context is a LocationHolder.
     */
    @Override
    protected InitRequest fillParameters() {
        InitRequest request = new InitRequest(context);
        super.fillRequest(request);

        GBApplication application = GBApplication.getInstance();

        // Clear the request token of the cached init response.
        if (application.getGlobalVars().initResponse != null && application.getGlobalVars().initResponse.getPayload() != null) {
            application.getGlobalVars().initResponse.getPayload().setRequestToken("");
        }

        Version version = application.getAppSettings().getAppVersion();

        // Empty string when no birthdate is stored.
        request.setDateOfBirthString(getBirthdayString());
        request.setLoyaltyCardNumber(prefs.getMemberNumber());
        request.setModel(Build.MODEL);
        request.setDisplayPixelDensity(UIUtils.getDensity(context));

        request.setDeviceId(application.getGlobalVars().getDeviceID(context));
        request.setDeviceTypeId(context.getString(R.string.device_type));
        request.setOpenStoreMobileAppVersion(version.getAppVersion());
        request.setOpenStoreMobileAppReleaseNumber(version.getReleaseNumber());
        request.setConfigurationNumber(version.getConfigurationNumber());

        request.setIncludeConfigurations(true);

        request.setFavoritesList(prefs.getFavorites());

        // Set language.
        request.setLanguageCode(languageCode);

        // An encoding failure leaves the token and software version unset; Java always supports
        // UTF-8, so this path is not expected.
        try {
            request.setDeviceToken(URLEncoder.encode(DeviceUtils.getAndroidId(), "UTF-8"));
            request.setSoftwareVersion(URLEncoder.encode(Integer.toString(Build.VERSION.SDK_INT), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }

        // Only do this if it is extending StandardActivity
        if (context instanceof StandardActivity) {
            // Only StandardActivity offers getLocationWithTimeout, which gets
            // TIME_TO_WAIT_FOR_GPS_IN_MS as its argument. This runs inside start on the caller's
            // thread, before the HTTP request is asked for.
            Location location = ((StandardActivity) context).getLocationWithTimeout(TIME_TO_WAIT_FOR_GPS_IN_MS);
            setDeviceLocation(request, location);
        }

        return request;
    }

    /**
     * Must be called before start to take effect, because fillParameters reads the field when
     * start runs.
     */
    public void setLanguage(String lang) {
        languageCode = lang;
    }

    private String getBirthdayString() {

        // -2 is the default returned when no birthdate is stored, and the check below uses the
        // same value to mean absent.
        long birthdate = prefs.getBirthdateInMilliseconds(-2);

        String birthday = "";
        if (birthdate != -2L) {
            // Formats with underscores (year_month_day) in ASCII digits, using the default time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.US);

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(birthdate);

            birthday = dateFormat.format(cal.getTime());
        }

        return birthday;
    }

    @Override
    protected String generateUrlString(Context context) {
        return WebServiceAddresses.APP_INIT;
    }

    @Override
    protected int getCallbackCode() {
        return CALLBACK_CODE;
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<InitResponse>() {}.getType();
    }

    @Override
    public void finish(BaseResponse<? extends BasePayload> result) {

        // The payload edits happen only for a non-null InitResponse with a payload and with global
        // vars present; any other result goes straight to the base finish. Every edit runs before
        // super.finish, so the callback sees the changed payload.
        if (application.getGlobalVars() != null && result != null && result.getPayload() != null && result instanceof InitResponse) {
            InitResponse res = (InitResponse) result;
            setGlobalMessageCount(res.getPayload());
            addAllToFuelFilters(res.getPayload());
            removeUnfilterableBrands(res.getPayload());
            // Brands are filtered before the "all" brand is added, so the new entry stays at index
            // 0 whatever its own filterable flag.
            addAllToBrandFilters(res.getPayload());
            removeUnavailableSocialMediaTypes(res.getPayload());
            super.finish(result);
        } else {
            super.finish(result);
        }
    }

    private void setGlobalMessageCount(InitPayload payload) {
        application.getGlobalVars().setMessageCount(payload.getMessageCount());
    }

    private void addAllToFuelFilters(InitPayload payload) {
        // The "all fuel" filter, built with 0 as its second argument, goes at index 0, so every
        // existing fuel filter moves down one place.
        payload.getFilterGroups().getFuelTypes().getFilters().add(0, new FeatureFilter(application.getAppSettings().getAllFuel(), 0));
    }

    private void removeUnfilterableBrands(InitPayload payload) {
        List<Brand> brands = payload.getBrands();
        // After a removal the index steps back so the element that slid into place is checked: for
        // [A, B] with A not filterable, A is removed at i = 0, i becomes -1, then 0, and B is
        // checked.
        for (int i = 0; i < brands.size(); i++) {
            if (!brands.get(i).isFilterable()) {
                brands.remove(i);
                i--;
            }
        }
    }

    private void addAllToBrandFilters(InitPayload payload) {
        payload.getBrands().add(0, new Brand(application.getAppSettings().getAllBrand(), 0));
    }

    private void removeUnavailableSocialMediaTypes(InitPayload payload) {
        List<SocialMedia> media = payload.getSocialMedia();
        // Same removal pattern as for brands, keeping only available social media entries.
        for (int i = 0; i < media.size(); i++) {
            if (!media.get(i).isAvailable()) {
                media.remove(i);
                i--;
            }
        }
    }

    @Override
    protected String getQueryName() {
        return getClass().getSimpleName();
    }

    /**
     * Always false, so start never stops the init request for missing device or network ids.
     */
    @Override
    public boolean isInvalidBaseProperties() {
        return false;
    }
}
