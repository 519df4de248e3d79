/*
 * Reads and writes the app's settings in the default SharedPreferences file. Each value lives
 * under a fixed string key, and a few keys are built from a prefix plus a name or id. Single
 * values are stored directly. Lists are stored as Gson JSON strings and read back through
 * readList, and each list getter decides whether a missing list comes back as an empty list or
 * null. Every write except setVersionNumber goes through apply, while setVersionNumber uses
 * commit. Registered listeners hear about changes made through any instance, because all of them
 * share one file.
 */
package com.solbetor.finder;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.application.ImageCache;
import com.solbetor.finder.utils.LanguageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's shared preferences, one getter and setter per stored value.
 */
public class GBPreferenceManager {

    /**
     * Returned by getLanguagePreference while nothing is stored, and written back as a real choice
     * when the settings list's "Default" entry is picked.
     */
    public static final String DEFAULT_LANGUAGE = "Default";
    /**
     * Cap used by updateSavedSearches. Searches past this count are dropped from the end of the
     * list, where the oldest ones sit.
     */
    private static final int MAX_SAVED_SEARCHES = 10;

    /**
     * These strings are the keys already on the device. If one is renamed, the stored value is no
     * longer read and its getter falls back to its default.
     */
    private static final String LANGUAGE_PREFERENCE = "language_preference";
    private static final String LANGUAGE_USED = "language_used";
    private static final String LAST_CHECKED_LANGUAGE = "last_checked_language";
    private static final String TRANSLATION_VERSION = "translation_version";
    private static final String LAST_INIT_DATE = "last_init_date";
    private static final String LAST_INIT_RESPONSE = "last_init_response";
    private static final String INIT_SUCCEEDED = "init_succeeded";
    private static final String HAS_INITED = "has_inited";
    private static final String DEVICE_ID = "device_id";
    private static final String VERSION_NUMBER = "version_number";
    private static final String START_MESSAGES = "start_messages";
    private static final String FAVORITES = "favorites";
    private static final String MEMBER_NUMBER = "member_number";
    private static final String PIN_NUMBER = "pin_number";
    private static final String PASSWORD2 = "password2";
    private static final String DISCOUNT = "discount";
    private static final String POINTS = "points";
    private static final String BIRTHDATE = "birthdate";
    private static final String GAME_ID = "game_id";
    private static final String GAME_NAME = "game_name";
    private static final String GAME_PASSWORD = "game_password";
    private static final String GAME_LOGIN = "game_login";
    private static final String SOCIAL_MEDIA_KEY = "social_media_key";
    private static final String CURRENT_BRAND = "current_brand";
    private static final String FUEL_PREFERENCE = "fuel_preference";
    private static final String PRICE_TYPE_PREFERENCE = "price_type_preference";
    private static final String AMENITY_FILTERS = "amenity_filters";
    private static final String DISTANCE_USED = "distance_used";
    private static final String GPS_REGISTRY = "gps_registry";
    private static final String SAVED_SEARCHES = "saved_searches";
    private static final String BEACONS_UUIDS = "beacons_detection_filters_uuids";
    private static final String BEACONS_MAJORS = "beacons_detection_filters_majors";
    private static final String APP_IN_FOREGROUND = "app_in_foreground";
    private static final String IMAGE_CACHE_VERSION = "image_cache_version";
    private static final String IMAGE_CACHE_KEY_PREFIX = "image_cache_key_prefix";
    /**
     * Per-name key prefix, for example "styled_version_" + "logo" gives the key
     * "styled_version_logo".
     */
    private static final String STYLED_VERSION_PREFIX = "styled_version_";
    /**
     * Per-template key prefix, for example template 7 gives the key "slide_style_cache_version_7".
     */
    private static final String SLIDE_STYLE_CACHE_VERSION_PREFIX = "slide_style_cache_version_";
    private static final String SIDEBAR_OPENED_BY_USER = "sidebar_opened_by_user";
    private static final String BUBBLE_POP_SOUND_ON = "bubble_pop_sound_on";

    /**
     * Every instance built with the same app context reads and writes the same default file, so a
     * value set through one instance is seen through another.
     */
    private final SharedPreferences preferences;
    /**
     * Converts the list-valued settings to and from JSON strings.
     */
    private final Gson gson = new Gson();

    public GBPreferenceManager(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * SharedPreferences holds its listeners weakly, so the caller must keep its own reference or
     * the listener can silently stop firing.
     */
    public void registerGBPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Pass the same listener instance that was registered, or nothing is removed.
     */
    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    // Language

    public String getLanguagePreference() {
        // Returns DEFAULT_LANGUAGE until the user picks a language.
        return preferences.getString(LANGUAGE_PREFERENCE, DEFAULT_LANGUAGE);
    }

    public void setLanguagePreference(String language) {
        preferences.edit().putString(LANGUAGE_PREFERENCE, language).apply();
    }

    public String getLanguageUsed() {
        // Empty until a language has been recorded.
        return preferences.getString(LANGUAGE_USED, "");
    }

    public void setLanguageUsed(String language) {
        preferences.edit().putString(LANGUAGE_USED, language).apply();
    }

    /**
     * Before any language was checked, the language the app resolves to now counts as checked, so
     * a first start does not ask for a restart.
     */
    public String getLastCheckedLanguage() {
        // The null default separates "never stored" from any stored value, including an empty one.
        String language = preferences.getString(LAST_CHECKED_LANGUAGE, null);
        if (language == null) {
            // A getter with a side effect: the first read stores the resolved language, so later
            // reads return that value even if the resolution changes.
            language = LanguageUtils.getResolvedLanguage();
            setLastCheckedLanguage(language);
        }
        return language;
    }

    public void setLastCheckedLanguage(String language) {
        preferences.edit().putString(LAST_CHECKED_LANGUAGE, language).apply();
    }

    public int getTranslationVersion() {
        // 0 when no translation version has been stored.
        return preferences.getInt(TRANSLATION_VERSION, 0);
    }

    public void setTranslationVersion(int version) {
        preferences.edit().putInt(TRANSLATION_VERSION, version).apply();
    }

    // Init

    public long getLastInitDate() {
        // 0 when no init has been recorded.
        return preferences.getLong(LAST_INIT_DATE, 0L);
    }

    public void setLastInitDate(long date) {
        preferences.edit().putLong(LAST_INIT_DATE, date).apply();
    }

    public String getLastInitResponse() {
        // null when no init response has been stored.
        return preferences.getString(LAST_INIT_RESPONSE, null);
    }

    public void setLastInitResponse(String response) {
        preferences.edit().putString(LAST_INIT_RESPONSE, response).apply();
    }

    public boolean getInitSucceeded() {
        return preferences.getBoolean(INIT_SUCCEEDED, false);
    }

    public void setInitSucceeded(boolean succeeded) {
        preferences.edit().putBoolean(INIT_SUCCEEDED, succeeded).apply();
    }

    public boolean getHasInited() {
        return preferences.getBoolean(HAS_INITED, false);
    }

    public void setHasInited(boolean hasInited) {
        preferences.edit().putBoolean(HAS_INITED, hasInited).apply();
    }

    public String getDeviceId() {
        // null until a device id has been stored.
        return preferences.getString(DEVICE_ID, null);
    }

    public void setDeviceId(String deviceId) {
        preferences.edit().putString(DEVICE_ID, deviceId).apply();
    }

    public int getVersionNumber() {
        return preferences.getInt(VERSION_NUMBER, 0);
    }

    public void setVersionNumber(int versionNumber) {
        // commit writes to disk synchronously and returns a success flag that is ignored here.
        // Unlike apply, the value is already persisted when this call returns.
        preferences.edit().putInt(VERSION_NUMBER, versionNumber).commit();
    }

    public boolean getStartMessages() {
        return preferences.getBoolean(START_MESSAGES, false);
    }

    public void setStartMessages(boolean startMessages) {
        preferences.edit().putBoolean(START_MESSAGES, startMessages).apply();
    }

    // Favorites

    public ArrayList<Integer> getFavorites() {
        // readList returns null when the key was never written. Turning that into a new mutable
        // list lets callers add to the result straight away.
        ArrayList<Integer> favorites = readList(FAVORITES, new TypeToken<ArrayList<Integer>>() {});
        return favorites != null ? favorites : new ArrayList<Integer>();
    }

    public void setFavorites(List<Integer> favorites) {
        // A null list is written as the JSON text "null". Gson reads that back as null, so
        // getFavorites then returns an empty list.
        preferences.edit().putString(FAVORITES, gson.toJson(favorites)).apply();
    }

    // Rewards

    public String getMemberNumber() {
        return preferences.getString(MEMBER_NUMBER, "");
    }

    public void setMemberNumber(String memberNumber) {
        preferences.edit().putString(MEMBER_NUMBER, memberNumber).apply();
    }

    public String getPinNumber() {
        return preferences.getString(PIN_NUMBER, "");
    }

    public void setPinNumber(String pinNumber) {
        preferences.edit().putString(PIN_NUMBER, pinNumber).apply();
    }

    public String getPassword2() {
        return preferences.getString(PASSWORD2, "");
    }

    public void setPassword2(String password2) {
        preferences.edit().putString(PASSWORD2, password2).apply();
    }

    /**
     * -1 means no discount is known.
     */
    public float getDiscount() {
        return preferences.getFloat(DISCOUNT, -1);
    }

    public void setDiscount(float discount) {
        preferences.edit().putFloat(DISCOUNT, discount).apply();
    }

    public String getPoints() {
        return preferences.getString(POINTS, "");
    }

    public void setPoints(String points) {
        preferences.edit().putString(POINTS, points).apply();
    }

    /**
     * The caller supplies the fallback, so "no birthdate" means whatever value the caller passes
     * in.
     */
    public long getBirthdateInMilliseconds(long defaultValue) {
        return preferences.getLong(BIRTHDATE, defaultValue);
    }

    public void setBirthdateInMilliseconds(long birthdate) {
        preferences.edit().putLong(BIRTHDATE, birthdate).apply();
    }

    // Games

    public String getGameId(String defaultValue) {
        // The caller supplies the fallback returned while no game id is stored.
        return preferences.getString(GAME_ID, defaultValue);
    }

    public void setGameId(String id) {
        preferences.edit().putString(GAME_ID, id).apply();
    }

    public String getGameName() {
        return preferences.getString(GAME_NAME, "");
    }

    public void setGameName(String name) {
        preferences.edit().putString(GAME_NAME, name).apply();
    }

    public String getGamePassword() {
        return preferences.getString(GAME_PASSWORD, "");
    }

    public void setGamePassword(String password) {
        preferences.edit().putString(GAME_PASSWORD, password).apply();
    }

    /**
     * The caller supplies the fallback returned while no login type is stored.
     */
    public int getGameLogin(int defaultValue) {
        return preferences.getInt(GAME_LOGIN, defaultValue);
    }

    public void setGameLogin(int loginType) {
        preferences.edit().putInt(GAME_LOGIN, loginType).apply();
    }

    public long getSocialMediaKey() {
        // -1 when no key has been stored.
        return preferences.getLong(SOCIAL_MEDIA_KEY, -1);
    }

    public void setSocialMediaKey(long key) {
        preferences.edit().putLong(SOCIAL_MEDIA_KEY, key).apply();
    }

    public boolean getBubblePopSoundOn() {
        // Defaults to true, so the sound is on until it is switched off.
        return preferences.getBoolean(BUBBLE_POP_SOUND_ON, true);
    }

    public void setBubblePopSoundOn(boolean soundOn) {
        preferences.edit().putBoolean(BUBBLE_POP_SOUND_ON, soundOn).apply();
    }

    // Filters (0 = all brands / all fuels)

    public int getCurrentBrand() {
        return preferences.getInt(CURRENT_BRAND, 0);
    }

    public void setCurrentBrand(int brand) {
        preferences.edit().putInt(CURRENT_BRAND, brand).apply();
    }

    public int getFuelPreference() {
        return preferences.getInt(FUEL_PREFERENCE, 0);
    }

    public void setFuelPreference(int fuel) {
        preferences.edit().putInt(FUEL_PREFERENCE, fuel).apply();
    }

    /**
     * Until one is chosen, the first price type the service offers.
     */
    public int getPriceTypePreference() {
        // The default is read from the application's global vars on every call. Until a value is
        // stored, the result follows the current init data. This requires the GBApplication
        // instance to exist.
        return preferences.getInt(PRICE_TYPE_PREFERENCE, GBApplication.getInstance().getGlobalVars().getDefaultPriceType());
    }

    public void setPriceTypePreference(int priceType) {
        preferences.edit().putInt(PRICE_TYPE_PREFERENCE, priceType).apply();
    }

    public ArrayList<Integer> getAmenityFilters() {
        // Same empty-list fallback as getFavorites.
        ArrayList<Integer> amenities = readList(AMENITY_FILTERS, new TypeToken<ArrayList<Integer>>() {});
        return amenities != null ? amenities : new ArrayList<Integer>();
    }

    public void setAmenityFilters(List<Integer> amenities) {
        preferences.edit().putString(AMENITY_FILTERS, gson.toJson(amenities)).apply();
    }

    public int getDistanceUsed() {
        // The settings screen maps 0 to Miles and 1 to Kilometers. 0 is also the default.
        return preferences.getInt(DISTANCE_USED, 0);
    }

    public void setDistanceUsed(int distanceUnit) {
        preferences.edit().putInt(DISTANCE_USED, distanceUnit).apply();
    }

    public boolean getGpsRegistry() {
        // Defaults to true, so location use is on until turned off.
        return preferences.getBoolean(GPS_REGISTRY, true);
    }

    public void setGpsRegistry(boolean gps) {
        preferences.edit().putBoolean(GPS_REGISTRY, gps).apply();
    }

    public ArrayList<String> getSavedSearches() {
        // Same empty-list fallback as getFavorites.
        ArrayList<String> searches = readList(SAVED_SEARCHES, new TypeToken<ArrayList<String>>() {});
        return searches != null ? searches : new ArrayList<String>();
    }

    /**
     * Puts the search first, without duplicates, keeping the last MAX_SAVED_SEARCHES.
     */
    public void updateSavedSearches(String search) {
        // Null, empty and whitespace-only input such as "  " leaves the list untouched.
        if (search == null || search.trim().length() == 0) {
            return;
        }
        ArrayList<String> searches = getSavedSearches();
        // Removes the first exact, case-sensitive match, so "Main St" and "main st" are both kept.
        searches.remove(search);
        // Example: the stored list [a, b, c] with search b becomes [b, a, c], and search d gives
        // [d, a, b, c].
        searches.add(0, search);
        // Trims from the end. With 10 stored searches, adding a new one makes 11 and the oldest
        // entry is removed.
        while (searches.size() > MAX_SAVED_SEARCHES) {
            searches.remove(searches.size() - 1);
        }
        preferences.edit().putString(SAVED_SEARCHES, gson.toJson(searches)).apply();
    }

    // Beacons

    public ArrayList<String> getBeaconsDetectionFiltersUuids() {
        // No empty-list fallback here. The result is null when the key was never written or a null
        // list was stored, so callers must check for null.
        return readList(BEACONS_UUIDS, new TypeToken<ArrayList<String>>() {});
    }

    /** Kept upper-case, as BeaconsDetectorService compares the scanned UUIDs upper-cased. */
    public void setBeaconsDetectionFiltersUuids(List<String> uuids) {
        ArrayList<String> upper = null;
        // A null argument stays null and is stored as JSON "null", so the getter returns null
        // again.
        if (uuids != null) {
            upper = new ArrayList<String>();
            for (String uuid : uuids) {
                // Locale.US keeps the case conversion independent of the device locale. In some
                // locales, "i" would otherwise upper-case to a different character.
                upper.add(uuid.toUpperCase(Locale.US));
            }
        }
        preferences.edit().putString(BEACONS_UUIDS, gson.toJson(upper)).apply();
    }

    public ArrayList<Integer> getBeaconsDetectionFiltersMajors() {
        // Like the UUID list, this returns null when nothing or a null list was stored.
        return readList(BEACONS_MAJORS, new TypeToken<ArrayList<Integer>>() {});
    }

    public void setBeaconsDetectionFiltersMajors(List<Integer> majors) {
        preferences.edit().putString(BEACONS_MAJORS, gson.toJson(majors)).apply();
    }

    public boolean getAppInForeground() {
        // false until a value is stored.
        return preferences.getBoolean(APP_IN_FOREGROUND, false);
    }

    public void setAppInForeground(boolean inForeground) {
        preferences.edit().putBoolean(APP_IN_FOREGROUND, inForeground).apply();
    }

    // Caches

    public int getImageCacheVersion() {
        return preferences.getInt(IMAGE_CACHE_VERSION, 0);
    }

    public void setImageCacheVersion(int version) {
        preferences.edit().putInt(IMAGE_CACHE_VERSION, version).apply();
    }

    public String getImageCacheKeyPrefix() {
        // Empty until a prefix is stored.
        return preferences.getString(IMAGE_CACHE_KEY_PREFIX, "");
    }

    public void setImageCacheKeyPrefix(String prefix) {
        preferences.edit().putString(IMAGE_CACHE_KEY_PREFIX, prefix).apply();
    }

    public int getStyledVersion(String name) {
        // Returns ImageCache.NOT_STYLED_IMAGE_VERSION for any name whose version was never stored.
        return preferences.getInt(STYLED_VERSION_PREFIX + name, ImageCache.NOT_STYLED_IMAGE_VERSION);
    }

    public void setStyledVersion(String name, int version) {
        preferences.edit().putInt(STYLED_VERSION_PREFIX + name, version).apply();
    }

    public int getSlideStyleCacheVersion(int slideTemplateId) {
        // -1 for a template id that was never given a version.
        return preferences.getInt(SLIDE_STYLE_CACHE_VERSION_PREFIX + slideTemplateId, -1);
    }

    /**
     * Every slide template id gets the slide styles version it was delivered with.
     */
    public void setSlideStyleCacheVersions(List<Integer> slideTemplateIds, int version) {
        // A null list writes nothing. An empty list opens an editor but writes no keys.
        if (slideTemplateIds == null) {
            return;
        }
        // One editor collects every put, and the single apply stores them together. For example,
        // ids [3, 5] with version 2 store "slide_style_cache_version_3" and
        // "slide_style_cache_version_5" as 2.
        SharedPreferences.Editor editor = preferences.edit();
        for (Integer templateId : slideTemplateIds) {
            editor.putInt(SLIDE_STYLE_CACHE_VERSION_PREFIX + templateId, version);
        }
        editor.apply();
    }

    // Drawer

    public boolean getSidebarOpenedByUserState() {
        return preferences.getBoolean(SIDEBAR_OPENED_BY_USER, false);
    }

    public void setSidebarOpenedByUserState(boolean opened) {
        preferences.edit().putBoolean(SIDEBAR_OPENED_BY_USER, opened).apply();
    }

    /**
     * The TypeToken keeps the generic element type that erasure would lose, so Gson builds, for
     * example, an ArrayList of Integer rather than a list of doubles. Malformed stored JSON makes
     * Gson throw JsonSyntaxException.
     */
    private <T> T readList(String key, TypeToken<T> type) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, type.getType());
    }
}
