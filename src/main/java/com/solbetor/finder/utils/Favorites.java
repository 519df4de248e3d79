/*
 * Keeps favorite station ids as a list in the preferences. Each method reads a fresh copy through
 * GBPreferenceManager, changes it and writes it back. Add and remove can then call
 * saveServerFavorites, which sends the full stored list through FavoritesQuery. New ids go to the
 * end, so the list keeps the order in which they were added.
 */
package com.solbetor.finder.utils;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.solbetor.finder.GBPreferenceManager;
import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.entities.queries.requests.BaseRequest;
import com.solbetor.finder.entities.queries.responses.BaseResponse;
import com.solbetor.finder.entities.queries.responses.payloads.BasePayload;
import com.solbetor.finder.objects.models.WebServiceAddresses;
import com.solbetor.finder.queries.BaseQuery;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The favorite station ids, kept in the preferences and sent to the server.
 */
public abstract class Favorites {

    public static List<Integer> getFavorites() {
        // Uses the application instance, so callers need no context.
        return new GBPreferenceManager(GBApplication.getInstance()).getFavorites();
    }

    /**
     * The station's position in the favorites, or -1.
     */
    public static int getIndex(int stationId, Context context) {
        return new GBPreferenceManager(context).getFavorites().indexOf(stationId);
    }

    public static boolean isInFavorites(int stationId, Context context) {
        return getIndex(stationId, context) > -1;
    }

    public static void addToFavorites(int stationId, boolean saveToServer, String stationName, Context context) {
        GBPreferenceManager prefs = new GBPreferenceManager(context);
        ArrayList<Integer> favorites = prefs.getFavorites();
        // A duplicate leaves the list and the log unchanged, but the server is still sent the list
        // when asked.
        if (!favorites.contains(stationId)) {
            favorites.add(stationId);
            prefs.setFavorites(favorites);
            LogUtils.v("Favorites", "Added " + stationName);
        }
        if (saveToServer) {
            saveServerFavorites(context);
        }
    }

    public static void removeFromFavorites(int stationId, boolean saveToServer, Context context) {
        GBPreferenceManager prefs = new GBPreferenceManager(context);
        ArrayList<Integer> favorites = prefs.getFavorites();
        // Integer.valueOf selects remove(Object). With a plain int, remove(5) would delete the
        // sixth entry instead of the id 5.
        if (favorites.remove(Integer.valueOf(stationId))) {
            prefs.setFavorites(favorites);
        }
        // Sent even when the id was not in the list.
        if (saveToServer) {
            saveServerFavorites(context);
        }
    }

    /**
     * Sends the whole favorites list to the server; the answer is not read.
     */
    public static void saveServerFavorites(Context context) {
        // The list is read at call time, so it includes a change stored just before.
        new FavoritesQuery(context, new GBPreferenceManager(context).getFavorites()).start();
    }

    private static class FavoritesRequest extends BaseRequest {
        private List<Integer> favoritesList;

        FavoritesRequest(List<Integer> favoritesList) {
            this.favoritesList = favoritesList;
        }
    }

    private static class FavoritesQuery extends BaseQuery<BasePayload, FavoritesRequest> {

        private static final int CALLBACK_CODE = 3310;
        private final List<Integer> favorites;

        FavoritesQuery(Context context, List<Integer> favorites) {
            super(context, null);
            this.favorites = favorites;
        }

        @Override
        protected String getQueryName() {
            return "FavoritesQuery";
        }

        @Override
        protected int getCallbackCode() {
            return CALLBACK_CODE;
        }

        @Override
        protected Type getResponseType() {
            // An anonymous TypeToken subclass keeps the generic type BaseResponse<BasePayload> at
            // runtime, which a class literal would lose to erasure.
            return new TypeToken<BaseResponse<BasePayload>>() {
            }.getType();
        }

        @Override
        protected String generateUrlString(Context context) {
            return WebServiceAddresses.FAVORITE_INPUT;
        }

        @Override
        protected FavoritesRequest fillParameters() {
            // The request carries the list captured when the query was created.
            return new FavoritesRequest(favorites);
        }
    }
}
