/*
 * Runs one JSON web-service call per subclass: start asks the subclass for a request, stamps
 * shared device, network, language, location, time, version and root fields onto it, and stops
 * early when device or network ids are missing. SFHttpManager then hands back an HttpRequest, and
 * an AsyncTask posts the Gson-serialized request to the settings host plus the subclass path,
 * parses the reply into the subclass's response type, and turns failures into a code-2 error
 * response. finish attaches the request and routes the result to the callback as success,
 * signing-hash error or generic error.
 */
package com.solbetor.finder.queries;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.solbetor.finder.GBPreferenceManager;
import com.solbetor.finder.R;
import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.application.SFHttpManager;
import com.solbetor.finder.entities.configuration.OpenStoreVersion;
import com.solbetor.finder.entities.promotions.Deal;
import com.solbetor.finder.entities.queries.requests.BaseRequest;
import com.solbetor.finder.entities.queries.responses.BaseResponse;
import com.solbetor.finder.entities.queries.responses.payloads.BasePayload;
import com.solbetor.finder.entities.slides.SlideItem;
import com.solbetor.finder.entities.stations.Photo;
import com.solbetor.finder.entities.styledviewdata.Data;
import com.solbetor.finder.entities.styledviewdata.StateColor;
import com.solbetor.finder.entities.styledviewdata.StyledButton;
import com.solbetor.finder.entities.styledviewdata.StyledDivider;
import com.solbetor.finder.entities.styledviewdata.StyledSlideScreen;
import com.solbetor.finder.entities.styledviewdata.StyledTableCell;
import com.solbetor.finder.entities.styledviewdata.StyledTextField;
import com.solbetor.finder.interfaces.LocationHolder;
import com.solbetor.finder.interfaces.QueryCallback;
import com.solbetor.finder.queries.deserializers.ColorDeserializer;
import com.solbetor.finder.queries.deserializers.ConfigurationsDataValueDeserializer;
import com.solbetor.finder.queries.deserializers.PhotoDeserializer;
import com.solbetor.finder.queries.deserializers.PromotionDeserializer;
import com.solbetor.finder.queries.deserializers.StyledButtonDeserializer;
import com.solbetor.finder.queries.deserializers.StyledDividerDeserializer;
import com.solbetor.finder.queries.deserializers.StyledTextFieldDeserializer;
import com.solbetor.finder.queries.deserializers.StyledViewSubClassCellDeserializer;
import com.solbetor.finder.screens.StandardActivity;
import com.solbetor.finder.utils.DeviceUtils;
import com.solbetor.finder.utils.HttpRequest;
import com.solbetor.finder.utils.LogUtils;
import com.solbetor.finder.utils.Root;
import com.solbetor.finder.utils.SimpleEncryption;
import com.solbetor.finder.utils.StreamUtils;
import com.solbetor.finder.utils.UIUtils;
import com.solbetor.finder.utils.VerifyFields;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Date;

import org.apache.commons.io.IOUtils;

/**
 * PAYLOAD is the payload type inside the parsed BaseResponse; REQUEST is what fillParameters
 * builds and Gson serializes as the POST body.
 */
public abstract class BaseQuery<PAYLOAD extends BasePayload, REQUEST extends BaseRequest> implements SFHttpManager.HttpManagerListener {

    protected Context context;
    protected QueryCallback callback;
    /**
     * Null until httpRequestReady runs, so cancel before then does nothing.
     */
    private WebServiceAsyncTask task;
    /**
     * Built in start and read by the background task, the logging and finish, so start must run
     * before any of them.
     */
    private REQUEST request;

    /**
     * Supplied by SFHttpManager in httpRequestReady and used by the background task to send the
     * POST.
     */
    private HttpRequest httpRequest;

    private final static boolean DEVELOPMENT = false;
    private final static boolean STAGING = false;

    public BaseQuery(Context context, QueryCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Order matters: fillBaseRequest writes onto the object fillParameters returned, and the
     * validity check reads the fields just filled. When the check fails no HTTP request is asked
     * for, and any error callback comes only through showInvalidBasePropertyError.
     */
    public void start() {
        this.request = fillParameters();
        fillBaseRequest();

        if (isInvalidBaseProperties()) {
            showInvalidBasePropertyError();
            return;
        }

        SFHttpManager manager = SFHttpManager.getInstance();
        // The manager answers through httpRequestReady with this query as the listener; nothing is
        // sent here.
        manager.getHttpRequest(this);
    }

    /**
     * Stores the HttpRequest before execute so doInBackground can use it; each call creates a
     * fresh task, which replaces the one cancel acts on.
     */
    @Override
    public void httpRequestReady(HttpRequest httpRequest) {
        task = new WebServiceAsyncTask();
        if (task != null) {
            this.httpRequest = httpRequest;
            task.execute();
        }
    }

    /**
     * Nothing is reported unless there is a callback and the context is a StandardActivity;
     * otherwise start just returns. The error is posted 1500 ms later on the activity's handler,
     * carries the configured device-id error message, and the activity's buttons are re-enabled
     * after the callback.
     */
    private void showInvalidBasePropertyError() {
        if (callback != null && context instanceof StandardActivity) {
            final StandardActivity standardActivity = (StandardActivity) context;

            standardActivity.getHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    BaseResponse<?> errorResponse = new BaseResponse<BasePayload>();
                    errorResponse.setMessage(standardActivity.getGBApplication().getAppSettings().getDeviceIdZeroErrorMessage());
                    callback.queryError(getCallbackCode(), errorResponse);

                    standardActivity.enableButtons();
                }
            }, 1500);
        }
    }

    /**
     * A request is invalid when VerifyFields finds its device id or device type id null or zero,
     * or when its network id is below 1, such as 0. Subclasses may override this to skip the
     * check.
     */
    public boolean isInvalidBaseProperties() {
        if (VerifyFields.isNullOrZero(request.getDeviceId()) || request.getGasNetworkId() < 1 || VerifyFields.isNullOrZero(request.getDeviceTypeId()))
            return true;

        return false;
    }

    /**
     * Passing true lets the running thread be interrupted; a cancelled AsyncTask does not run
     * onPostExecute, so finish and the callback are not reached.
     */
    public void cancel() {
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * Runs the POST off the main thread and hands the parsed response to finish through
     * onPostExecute on the main thread.
     */
    private class WebServiceAsyncTask extends AsyncTask<Void, Void, BaseResponse<PAYLOAD>> {

        @Override
        protected BaseResponse<PAYLOAD> doInBackground(Void... params) {
            Gson gson = getGsonInstance();

            // The host comes from app settings and the subclass supplies the path, so the two are
            // joined with no separator added here.
            String urlString = getProtocolAndDomainName() + generateUrlString(context);

            String requestString = gson.toJson(request);

            logRequest(gson, urlString);

            String responseText = null;

            BaseResponse<PAYLOAD> response = null;

            // Use a HTTP client to POST the request.
            InputStream is = httpRequest.sendISPost(urlString, requestString, context,request);

            // A null stream from sendISPost is handled like a parse failure: both give the code-2
            // error response.
            if (is != null) {
                try {
                    // Convert the InputStream into a string.
                    responseText = IOUtils.toString(is, "UTF-8");

                    // Closed as soon as the text is read; the catch closes it as well in case
                    // reading threw first.
                    StreamUtils.closeStream(is);

                    if (UIUtils.isDebuggable()) {
                        LogUtils.v("PPC_ResponseString", responseText);
                    }

                    // If parsing throws, or Gson returns null for empty text so setRawResponse
                    // throws, the catch turns it into the error response; on success the raw text
                    // is kept on the response for the callback.
                    response = gson.fromJson(responseText, getResponseType());
                    response.setRawResponse(responseText);
                } catch (Exception e) {
                    StreamUtils.closeStream(is);

                    response = getErrorResponse();
                }

            } else {
                response = getErrorResponse();
            }

            return response;
        }

        public String readFully(Reader reader) {
            try {
                char[] arr = new char[8 * 1024];
                StringBuffer buffer = new StringBuffer();
                int numCharsRead;
                while ((numCharsRead = reader.read(arr, 0, arr.length)) > 0) {
                    buffer.append(arr, 0, numCharsRead);
                }
                return buffer.toString();
            } catch (Exception ioe) {
            }
            return "";
        }

        /**
         * Runs on the main thread; finish then delivers the result through the callback's handler
         * or directly.
         */
        @Override
        protected void onPostExecute(BaseResponse<PAYLOAD> result) {
            finish(result);
            super.onPostExecute(result);
        }

        /**
         * Response code 2 is not 1, so finishCallback never passes this to querySuccess; the
         * payload is null, so error handlers must not expect one.
         */
        private BaseResponse<PAYLOAD> getErrorResponse() {
            BaseResponse<PAYLOAD> response = new BaseResponse<PAYLOAD>();

            response.setResponseCode(2);
            response.setMessage("Error connecting to the server.");
            response.setPayload(null);

            return response;
        }

        /**
         * URL and request JSON go to logcat only in debuggable builds, while the crash-report keys
         * are set on every call so a crash report shows which query and URL ran last.
         */
        private void logRequest(Gson gson, String urlString) {
            if (UIUtils.isDebuggable() && gson != null && request != null) {
                Log.i("WebServiceRequests", urlString);
                Log.i("WebServiceRequests", gson.toJson(request));
            }

            Crashlytics.setString("last_query", getQueryName());
            Crashlytics.setString("last_url", urlString);

            // Each encrypted value has its own try, so a failure in one still lets the other be
            // recorded and the request go on.
            try {
                 Crashlytics.setString("A thing", SimpleEncryption.encrypt("An Encrypted Thing", request.getDeviceId()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Crashlytics.setString("Another thing", SimpleEncryption.encrypt("Another Encrypted Thing", URLEncoder.encode(DeviceUtils.getAndroidId(), "UTF-8")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Subclasses can override this to send one query to another host; by default it is the web URL
     * from app settings.
     */
    protected String getProtocolAndDomainName() {
        return getUrlHost();
    }

    protected abstract String getQueryName();

    public static String getUrlHost() {
        return GBApplication.getInstance().getAppSettings().getWebUrl();
    }

    /**
     * Passed to every callback method so a shared QueryCallback can tell which query answered.
     */
    protected abstract int getCallbackCode();

    /**
     * Gson target for the response body; it must be a BaseResponse type whose payload matches
     * PAYLOAD.
     */
    protected abstract Type getResponseType();

    protected abstract String generateUrlString(Context context);

    /**
     * Called first in start; the returned object is then completed by fillBaseRequest, which can
     * overwrite the shared fields set here, though a language set here is kept.
     */
    protected abstract REQUEST fillParameters();

    /**
     * Attaches the request to the response so the callback can see what was sent, then delivers it
     * on the callback's handler when one exists, else at once.
     */
    public void finish(BaseResponse<? extends BasePayload> result) {
        // With no callback the result is dropped and nothing else happens.
        if (callback != null) {
            result.setRequest(request);
            if (callback.getHandler() != null) {
                final BaseResponse<? extends BasePayload> baseResponse = result;
                callback.getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        finishCallback(baseResponse);
                    }
                });
            } else {
                finishCallback(result);
            }
        }
    }

    /**
     * Response code 1 means success; otherwise error code 5 goes to the signing-hash handler,
     * which also receives this query, and everything else is a plain error. The callback is
     * checked again because this may run later on the handler.
     */
    private void finishCallback(BaseResponse<? extends BasePayload> result) {
        if (callback != null) {
            if (result.getResponseCode() == 1) {
                callback.querySuccess(getCallbackCode(), result);
            } else if (result.getErrorCode() == 5) {
                callback.queryInvalidRequestSigningHash(getCallbackCode(), result, this);
            } else {

                callback.queryError(getCallbackCode(), result);
            }
        }
    }

    /**
     * Device id, network id and device type are always overwritten; language is filled from
     * preferences only when the subclass left it null, so a language chosen by the subclass wins.
     */
    private void fillBaseRequest() {
        GBApplication app = GBApplication.getInstance();
        request.setDeviceId(app.getGlobalVars().getDeviceID(context));
        request.setGasNetworkId(app.getAppSettings().getNetworkId());
        request.setDeviceTypeId(context.getString(R.string.device_type));
        if (VerifyFields.isNull(request.getLanguageCode())) {
            request.setLanguageCode(new GBPreferenceManager(app).getLanguageUsed());
        }

        // Acts only when the context is a LocationHolder; otherwise any coordinates the subclass
        // set stay.
        updateDeviceLocation(request, context);

        // Device time is sent as epoch milliseconds in decimal text.
        request.setDeviceTime(String.valueOf(new Date().getTime()));

        request.setOpenStoreVersion(getOpenStoreVersion());

        request.setRooted(new Root().isDeviceRooted());
    }

    protected void updateDeviceLocation(BaseRequest request, Context context) {
        if (context instanceof LocationHolder) {
            setDeviceLocation(request, ((LocationHolder) context).getLocation());
        }
    }

    /**
     * A null location changes nothing, and a coordinate of exactly 0 is treated as unknown: for
     * latitude 0.0 and longitude 12.5 only the longitude is set, and the latitude keeps whatever
     * the request held.
     */
    protected void setDeviceLocation(BaseRequest request, Location location) {
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            if (latitude != 0) {
                request.setDeviceLatitude(latitude);
            }
            if (longitude != 0) {
                request.setDeviceLongitude(longitude);
            }
        }
    }

    private OpenStoreVersion getOpenStoreVersion() {
        return new OpenStoreVersion(GBApplication.getInstance().getAppSettings().getAppVersion());
    }

    /**
     * Built fresh on each call. UPPER_CAMEL_CASE makes a field such as deviceId read and write as
     * "DeviceId" in JSON, and the registered deserializers take over the listed styled-view,
     * slide, photo, color, configuration-data and promotion types; StyledTableCell and
     * StyledSlideScreen each get their own instance of the same deserializer class.
     */
    public static Gson getGsonInstance() {
        return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).registerTypeAdapter(Data.class, new ConfigurationsDataValueDeserializer())
                .registerTypeAdapter(StateColor.class, new ColorDeserializer()).registerTypeAdapter(StyledButton.class, new StyledButtonDeserializer())
                .registerTypeAdapter(StyledDivider.class, new StyledDividerDeserializer()).registerTypeAdapter(SlideItem.class, new SlidesHomeDeserializer())
                .registerTypeAdapter(StyledTableCell.class, new StyledViewSubClassCellDeserializer())
                .registerTypeAdapter(StyledSlideScreen.class, new StyledViewSubClassCellDeserializer()).registerTypeAdapter(StyledTextField.class, new StyledTextFieldDeserializer())
                .registerTypeAdapter(Photo.class, new PhotoDeserializer()).registerTypeAdapter(Deal.class, new PromotionDeserializer()).create();
    }

}
