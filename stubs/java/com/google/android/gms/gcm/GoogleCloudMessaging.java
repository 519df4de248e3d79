// Stand-in for Google Cloud Messaging's client (no registry serves it). register() hands out a
// token made on the device: a random UUID, kept in the app's own preferences so the same token
// comes back until unregister() forgets it. No Google server is contacted.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static final String PREFERENCES = "gcm_stand_in";
    private static final String REGISTRATION_ID = "registration_id";

    private static GoogleCloudMessaging instance;

    private final SharedPreferences preferences;

    private GoogleCloudMessaging(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        String registrationId = preferences.getString(REGISTRATION_ID, null);
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString();
            preferences.edit().putString(REGISTRATION_ID, registrationId).commit();
        }
        return registrationId;
    }

    public synchronized void unregister() throws IOException {
        preferences.edit().remove(REGISTRATION_ID).commit();
    }
}
