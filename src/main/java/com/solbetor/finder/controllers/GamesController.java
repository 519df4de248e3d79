/*
 * Static helpers that keep games sign-in data in GBPreferenceManager: a game id, login type,
 * social network key, user name and password. Signed-in state is derived, not stored: an id other
 * than NO_ID means signed in, and a social key other than -1 means a linked network. Each method
 * builds a fresh preference manager from the given context, so calls share state only through
 * stored preferences.
 */
package com.solbetor.finder.controllers;

import android.content.Context;

import com.solbetor.finder.GBPreferenceManager;
import com.solbetor.finder.utils.VerifyFields;

public abstract class GamesController {

    //default login types
    public final static int LOGIN_TYPE_UNKNOWN = 0;
    /**
     * Private, but still counted by isLoginTypeALoyaltyProgram.
     */
    private final static int LOGIN_TYPE_INHOUSE_LOYALTY = 1;
    public final static int LOGIN_TYPE_TESTING_AND_QA = 2;
    public final static int LOGIN_TYPE_DEVICE_ID_AND_DEVICE_TYPE = 3;
    public final static int LOGIN_TYPE_SOCIAL_MEDIA = 4;
    public final static int LOGIN_TYPE_KICKBACK_REWARDS = 5;
    public final static int LOGIN_TYPE_FIS = 6;
    /**
     * Written on logout and passed as the default to isSignedIn, so a missing id reads as signed
     * out.
     */
    public final static String NO_ID = "-1";
    public final static int RESULT_SIGNED_IN = 1337;
    public final static int RESULT_SIGNED_OUT = 1338;
    public final static int SOCIAL_NETWORK_NO_THANKS = 100;


    /**
     * An unset id returns the NO_ID default, so a fresh install reports false.
     */
    public static boolean isSignedIn(Context context) {
        GBPreferenceManager prefs = new GBPreferenceManager(context);
        String id = prefs.getGameId(NO_ID);
        return !id.equals(NO_ID);
    }

    public static boolean isSignedInToSocialNetwork(Context context) {
        GBPreferenceManager prefs = new GBPreferenceManager(context);
        // -1 is the value resetGamesAuthenticationInformation writes, meaning no linked network.
        return prefs.getSocialMediaKey() != -1;
    }

    public static void logout(Context context) {
        resetGamesAuthenticationInformation(context);
    }

    /**
     * Clears the social key, id, name and password; the saved login type is left as it was.
     */
    public static void resetGamesAuthenticationInformation(Context context) {
        GBPreferenceManager prefs = new GBPreferenceManager(context);
        prefs.setSocialMediaKey(-1);
        prefs.setGameId(NO_ID);
        prefs.setGameName("");
        prefs.setGamePassword("");
    }

    public static void saveId(Context context, String id, int loginType) {
        GBPreferenceManager prefs = new GBPreferenceManager(context);
        prefs.setGameId(id);
        prefs.setGameLogin(loginType);
    }

    /**
     * Linking a network clears the stored user name but keeps the id and password.
     */
    public static void saveSocialNetwork(Context context, int id) {
        GBPreferenceManager prefs = new GBPreferenceManager(context);
        prefs.setSocialMediaKey(id);
        prefs.setGameName("");
    }

    public static void saveAuthenticationInformation(Context context, String email, String password) {
        saveUsername(context, email);
        savePassword(context, password);
    }

    private static void saveUsername(Context context, String email) {
        GBPreferenceManager prefs = new GBPreferenceManager(context);
        prefs.setGameName(email);
    }

    public static void savePassword(Context context, String password) {
        GBPreferenceManager prefs = new GBPreferenceManager(context);
        prefs.setGamePassword(password);
    }

    public static String getId(Context context, String defaultValue) {
        GBPreferenceManager prefs = new GBPreferenceManager(context);
        return prefs.getGameId(defaultValue);
    }

    public static long getSocialMedia(Context context) {
        GBPreferenceManager prefs = new GBPreferenceManager(context);
        return prefs.getSocialMediaKey();
    }

    /**
     * Returns the default when VerifyFields.isNull rejects the stored name, otherwise the stored
     * name.
     */
    public static String getUsername(Context context, String defaultValue) {
        GBPreferenceManager prefs = new GBPreferenceManager(context);
        return VerifyFields.isNull(prefs.getGameName()) ? defaultValue : prefs.getGameName();
    }

    public static String getPassword(Context context, String defaultValue) {
        GBPreferenceManager prefs = new GBPreferenceManager(context);
        return VerifyFields.isNull(prefs.getGamePassword()) ? defaultValue : prefs.getGamePassword();
    }

    /**
     * Types 1, 6 and 5 (LOGIN_TYPE_INHOUSE_LOYALTY, LOGIN_TYPE_FIS, LOGIN_TYPE_KICKBACK_REWARDS)
     * count as loyalty; every other value, unknown ones included, gives false.
     */
    public static boolean isLoginTypeALoyaltyProgram(int loginType) {
        boolean isLoyalty = false;
        switch (loginType) {
            case LOGIN_TYPE_INHOUSE_LOYALTY:
            case LOGIN_TYPE_FIS:
            case LOGIN_TYPE_KICKBACK_REWARDS:
                isLoyalty = true;
                break;
            default:
                isLoyalty = false;
                break;
        }
        return isLoyalty;
    }
}
