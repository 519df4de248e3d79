package com.solbetor.finder.objects.beacons.filters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.solbetor.finder.entities.queries.requests.BaseRequest;
import com.solbetor.finder.entities.queries.responses.BaseResponse;
import com.solbetor.finder.entities.queries.responses.payloads.BasePayload;
import com.solbetor.finder.objects.beacons.SFBeacon;
import com.solbetor.finder.objects.models.WebServiceAddresses;
import com.solbetor.finder.queries.BaseQuery;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects the beacons that passed the UUID and major filters and submits each detection to the
 * server. A beacon (UUID, major, minor) is submitted again only after RESUBMIT_INTERVAL has
 * passed, so a beacon in range is not reported on every scan.
 */
public class BeaconFilterContainer {

    private static final long RESUBMIT_INTERVAL = 60 * 1000;

    private final Context context;
    // Scan results arrive on a binder thread; queries are started on the main thread.
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Long> lastSubmissionTimes = new HashMap<String, Long>();
    private boolean finished = false;

    public BeaconFilterContainer(Context context) {
        this.context = context;
    }

    public void addBeacon(SFBeacon beacon) {
        String key = beacon.getProximityUuid().toUpperCase() + ":" + beacon.getMajor() + ":" + beacon.getMinor();
        long now = System.currentTimeMillis();
        synchronized (lastSubmissionTimes) {
            if (finished) {
                return;
            }
            Long lastSubmission = lastSubmissionTimes.get(key);
            if (lastSubmission != null && now - lastSubmission < RESUBMIT_INTERVAL) {
                return;
            }
            lastSubmissionTimes.put(key, now);
        }
        final SubmitDetectionRequest request = new SubmitDetectionRequest(beacon);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                new SubmitDetectionQuery(context, request).start();
            }
        });
    }

    /**
     * Stops any further submission.
     */
    public void finish() {
        synchronized (lastSubmissionTimes) {
            finished = true;
            lastSubmissionTimes.clear();
        }
    }

    /**
     * Sent as ProximityUuid (upper case), Major, Minor, TxPower and Rssi with the base fields.
     */
    private static class SubmitDetectionRequest extends BaseRequest {

        private static final long serialVersionUID = 1L;

        private final String proximityUuid;
        private final int major;
        private final int minor;
        private final int txPower;
        private final int rssi;

        SubmitDetectionRequest(SFBeacon beacon) {
            proximityUuid = beacon.getProximityUuid().toUpperCase();
            major = beacon.getMajor();
            minor = beacon.getMinor();
            txPower = beacon.getTxPower();
            rssi = beacon.getRssi();
        }
    }

    /**
     * Nothing is read from the answer, so the query has no callback.
     */
    private static class SubmitDetectionQuery extends BaseQuery<BasePayload, SubmitDetectionRequest> {

        private static final int CALLBACK_CODE = 2347001;

        private final SubmitDetectionRequest request;

        SubmitDetectionQuery(Context context, SubmitDetectionRequest request) {
            super(context, null);
            this.request = request;
        }

        @Override
        protected String getQueryName() {
            return "SubmitBeaconDetectionQuery";
        }

        @Override
        protected int getCallbackCode() {
            return CALLBACK_CODE;
        }

        @Override
        protected Type getResponseType() {
            return new TypeToken<BaseResponse<BasePayload>>() {
            }.getType();
        }

        @Override
        protected String generateUrlString(Context context) {
            return WebServiceAddresses.BEACONS_SUBMIT_DETECTION;
        }

        @Override
        protected SubmitDetectionRequest fillParameters() {
            return request;
        }
    }
}
