/*
 * Lazily created singleton that builds one HttpRequest on an AsyncTask. Callers ask through
 * getHttpRequest with a listener: it runs at once if the request exists, or is queued until
 * onPostExecute, which runs on the main thread, notifies the queued listeners and empties the
 * queue.
 */
package com.solbetor.finder.application;

import android.os.AsyncTask;

import com.solbetor.finder.utils.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class SFHttpManager {

    private static SFHttpManager instance;
    /**
     * Written on the background thread and read from the caller's thread.
     */
    private volatile HttpRequest httpRequest;
    private List<HttpManagerListener> httpManagerListenerList;

    private SFHttpManager() {

        // We only create the HttpRequest async if it hasn't been created yet.
        if (httpRequest == null) {
            initializeList();
            new CreateHttpRequestAsync().execute();
        }
    }

    public static SFHttpManager getInstance() {
        if (instance == null) {
            instance = new SFHttpManager();
        }
        return instance;
    }

    /**
     * A listener that arrives before the task finishes is queued and called later from
     * onPostExecute rather than right away.
     */
    public void getHttpRequest(HttpManagerListener listener) {
        if (httpRequest != null && listener != null) {
            listener.httpRequestReady(httpRequest);
        } else {
            httpManagerListenerList.add(listener);
        }
    }

    private void initializeList() {
        if (httpManagerListenerList == null) {
            httpManagerListenerList = new ArrayList<HttpManagerListener>();
        }
    }

    public interface HttpManagerListener {
        void httpRequestReady(HttpRequest httpRequest);
    }

    class CreateHttpRequestAsync extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... params) {
            // The request is built from the application instance, so GBApplication must have
            // stored itself first.
            httpRequest = new HttpRequest(GBApplication.getInstance());
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            for (HttpManagerListener listener : httpManagerListenerList) {
                // Null entries are skipped when the queue is delivered.
                if (listener != null) {
                    listener.httpRequestReady(httpRequest);
                }
            }
            httpManagerListenerList.clear();
        }
    }
}
