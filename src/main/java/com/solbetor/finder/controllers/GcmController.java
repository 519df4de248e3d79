/*
 * Sends the device's push token to the server, or tells the server to drop it, through one small
 * query class whose endpoint and request are chosen by the caller. Each public method hands the
 * blocking push-service call to a new worker thread, then posts the server request back to the
 * activity's handler. Neither method reports whether the push service or the server succeeded;
 * failures are only logged.
 */
package com.solbetor.finder.controllers;

import android.content.Context;
import android.content.DialogInterface;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.reflect.TypeToken;
import com.solbetor.finder.application.AppSettings;
import com.solbetor.finder.entities.queries.requests.BaseRequest;
import com.solbetor.finder.entities.queries.responses.BaseResponse;
import com.solbetor.finder.entities.queries.responses.payloads.BasePayload;
import com.solbetor.finder.objects.models.WebServiceAddresses;
import com.solbetor.finder.queries.BaseQuery;
import com.solbetor.finder.screens.StandardActivity;
import com.solbetor.finder.ui.dialogs.SafeDialog;
import com.solbetor.finder.utils.ConnectionUtils;
import com.solbetor.finder.utils.LogUtils;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Registers the device's push token with the server (Notifications/AndroidRegistrationIdSet) and
 * clears it (Notifications/AndroidRegistrationIdClear). The token is fetched off the main thread;
 * the request is then sent from the activity's handler.
 */
public class GcmController {

    private static final String SENDER_ID_KEY = "GcmSenderId";

    /**
     * Returns false when there is no connection to register over; the error dialog then carries
     * the caller's dismiss and cancel listeners.
     */
    public boolean registerForGcm(final StandardActivity activity, DialogInterface.OnDismissListener onDismissListener, DialogInterface.OnCancelListener onCancelListener) {
        // The no-connection message is looked up for the default brand, while the sender id below
        // is read from the generic settings.
        final AppSettings appSettings = activity.getGBApplication().getAppSettings();
        if (!ConnectionUtils.isConnectedToAny(activity)) {
            String message = appSettings.getGenericString("internet_error", appSettings.getDefaultBrand());
            // Falls back to a fixed English text when the settings hold no "internet_error"
            // string.
            if (message == null) {
                message = "No internet connection.";
            }
            SafeDialog dialog = SafeDialogFactory.createOkDialog(activity, message);
            dialog.setOnDismissListener(onDismissListener);
            dialog.setOnCancelListener(onCancelListener);
            dialog.show();
            // Nothing is started here, so the caller can rely on the dialog's listeners to
            // continue.
            return false;
        }
        final String senderId = appSettings.getGenericString(SENDER_ID_KEY, AppSettings.GENERIC_BRAND);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // register blocks until the token arrives, which is why it runs on the worker
                    // thread and not the caller's.
                    final String registrationId = GoogleCloudMessaging.getInstance(activity).register(senderId);
                    // Posting hands the token to the handler's thread, so the query is built and
                    // started there rather than on the worker.
                    activity.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            new RegistrationQuery(activity, WebServiceAddresses.NOTIFICATIONS_REGISTER, new RegistrationIdRequest(registrationId)).start();
                        }
                    });
                } catch (IOException e) {
                    // On failure nothing is sent to the server, though the caller has already been
                    // given true.
                    LogUtils.e("GcmController", "Push registration failed", e);
                }
            }
        }).start();
        return true;
    }

    public void unregisterForGcm(final StandardActivity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    GoogleCloudMessaging.getInstance(activity).unregister();
                } catch (IOException e) {
                    LogUtils.e("GcmController", "Push unregistration failed", e);
                }
                // The post sits outside the try, so the server is asked to clear the token even
                // when the local unregister threw.
                activity.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // A plain BaseRequest carries only the base fields, as clearing needs no
                        // token.
                        new RegistrationQuery(activity, WebServiceAddresses.NOTIFICATIONS_UNREGISTER, new BaseRequest()).start();
                    }
                });
            }
        }).start();
    }

    /**
     * Sent as AndroidRegistrationId with the base fields.
     */
    private static class RegistrationIdRequest extends BaseRequest {

        private static final long serialVersionUID = 1L;

        private final String androidRegistrationId;

        RegistrationIdRequest(String androidRegistrationId) {
            this.androidRegistrationId = androidRegistrationId;
        }
    }

    /**
     * Nothing is read from the answer, so the query has no callback.
     */
    private static class RegistrationQuery extends BaseQuery<BasePayload, BaseRequest> {

        private static final int CALLBACK_CODE = 4310077;

        private final String path;
        private final BaseRequest request;

        RegistrationQuery(Context context, String path, BaseRequest request) {
            // The null second argument is the query's callback.
            super(context, null);
            this.path = path;
            this.request = request;
        }

        @Override
        protected String getQueryName() {
            return "GcmRegistrationQuery";
        }

        @Override
        protected int getCallbackCode() {
            return CALLBACK_CODE;
        }

        @Override
        protected Type getResponseType() {
            // The anonymous TypeToken subclass keeps the generic BaseResponse<BasePayload> type,
            // which erasure would otherwise lose when the answer is parsed.
            return new TypeToken<BaseResponse<BasePayload>>() {
            }.getType();
        }

        @Override
        protected String generateUrlString(Context context) {
            // The path passed in is returned as given, so one query class serves both the register
            // and the clear endpoints.
            return path;
        }

        @Override
        protected BaseRequest fillParameters() {
            // Returns the request the query was built with.
            return request;
        }
    }
}
