/*
 * Reads configuration values by key and turns them into typed results for the current default
 * brand. Each private typed reader goes through getValue and getGenericSetting. These look first
 * in the in-memory override map filled by addSetting, then at the stored value for the brand, then
 * at the generic brand's value. The readers accept Java values, Gson JSON elements or StyledLabel
 * text, and fall back to a caller-given default. The language list is cached in a field until
 * afterInit or resetAppSettings clears it, and Gson reads structured settings into the nested
 * Coordinates and Rewards classes.
 */
package com.solbetor.finder.application;

import android.graphics.Color;
import android.text.InputType;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.solbetor.finder.GBPreferenceManager;
import com.solbetor.finder.R;
import com.solbetor.finder.entities.styledviewdata.ExternalLanguagesObject;
import com.solbetor.finder.entities.styledviewdata.StateColor;
import com.solbetor.finder.entities.styledviewdata.StyledLabel;
import com.solbetor.finder.objects.models.Version;
import com.solbetor.finder.screens.StandardActivity;
import com.solbetor.finder.utils.DeviceUtils;
import com.solbetor.finder.utils.VerifyFields;
import com.solbetor.finder.utils.persistance.DbWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The settings ConfigurationsController stores per brand in DbWrapper. Each typed getter reads one
 * key, first for the brand and then for the generic brand, with a default when the key is absent.
 */
public class AppSettings {

    /**
     * Brand 0 is the fallback brand: getGenericSetting looks here when a brand has no value of its
     * own, and the constructor uses it when no default brand is stored.
     */
    public static final int GENERIC_BRAND = 0;
    /**
     * getWebUrl uses this only when there is neither a stored WebUrl setting nor a finder.webUrl
     * system property.
     */
    public static final String DEFAULT_WEB_URL = "http://127.0.0.1:8080";

    public static int[] logoDrawables = {R.drawable.list_row_background, R.drawable.background_toplayer, R.drawable.logo_list_image};
    public static int[] mainScreenButtonDrawables = {R.drawable.home_button_reference};
    public static int[] statsScreenGroupChildBackgoundDrawables = {R.drawable.stats_container_reference};
    public static int[] statsScreenGroupChildHorizontalStrokeDrawables = {R.drawable.list_row_background};

    /**
     * UPPER_CAMEL_CASE maps Java field names to capitalised JSON keys, so hasPassword is read from
     * "HasPassword" and x from "X"; Rewards and Coordinates rely on this to match the stored
     * settings.
     */
    private static final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();

    public boolean inited;
    public String stationDescriptionPlural;

    /**
     * The brand every typed reader passes through getValue; when it is not GENERIC_BRAND, a
     * missing key falls back to the generic value.
     */
    private int defaultBrand;
    /**
     * Lazy cache for getLanguages, where null means not read yet; afterInit and resetAppSettings
     * set it to null to force a fresh read.
     */
    private ExternalLanguagesObject languages;
    /**
     * Overrides set through addSetting; getGenericSetting returns them ahead of stored values,
     * whatever brand is asked for.
     */
    private final Map<String, Object> addedSettings = new HashMap<String, Object>();

    public AppSettings() {
        // A null stored brand means none was chosen, so reads use GENERIC_BRAND.
        Integer storedBrand = GBApplication.getInstance().getDbWrapper().getDefaultBrand();
        defaultBrand = storedBrand != null ? storedBrand : GENERIC_BRAND;
        // Read once here through the normal brand lookup; afterInit reads it again so the field
        // follows the newest stored settings.
        stationDescriptionPlural = getString("StationDescriptionPlural", "Stations");
    }

    /**
     * The settings version of this build: the app's version code.
     */
    public static int getVersionNumber() {
        // An integer version code, so the stored and current numbers can be compared directly.
        return DeviceUtils.getAppVersionCode(GBApplication.getInstance());
    }

    /**
     * Drops every stored configuration and the cached init response, then records the current
     * version number so the reset runs once per version.
     */
    public static void resetAppSettings() {
        GBApplication application = GBApplication.getInstance();
        // The stored configurations go first; the live instance's override map and language cache
        // are emptied next, so no value from before the reset survives in memory either.
        application.getDbWrapper().clearAll();
        // The application may not hold an AppSettings yet when the reset runs, hence the null
        // check.
        if (application.getAppSettings() != null) {
            application.getAppSettings().addedSettings.clear();
            application.getAppSettings().languages = null;
        }
        GBPreferenceManager prefs = new GBPreferenceManager(application);
        // Together with the zero date below, this leaves no earlier init response or timestamp
        // behind after the reset.
        prefs.setLastInitResponse(null);
        prefs.setLastInitDate(0L);
        prefs.setVersionNumber(getVersionNumber());
    }

    /**
     * Runs once the init payload has been stored: the language list is read again from the new
     * settings.
     */
    public void afterInit(StandardActivity activity) {
        // Dropping the cache makes the next getLanguages call read "Languages" from the new
        // payload instead of returning the previous list.
        languages = null;
        stationDescriptionPlural = getString("StationDescriptionPlural", "Stations");
        inited = true;
    }

    public void addSetting(String key, Object value) {
        // An override stays in effect for every brand until resetAppSettings clears the map.
        addedSettings.put(key, value);
    }

    public int getDefaultBrand() {
        return defaultBrand;
    }

    public void setDefaultBrand(int defaultBrand) {
        this.defaultBrand = defaultBrand;
    }

    /**
     * The value for the brand, or the generic value when the brand has none.
     */
    public Object getGenericSetting(String key, int brand) {
        // containsKey rather than a null check on get, so addSetting("X", null) makes this return
        // null for "X" without consulting the database.
        if (addedSettings.containsKey(key)) {
            return addedSettings.get(key);
        }
        DbWrapper dbWrapper = GBApplication.getInstance().getDbWrapper();
        // Example: with brand 3, if "HasDrawer" is absent for brand 3 but false for brand 0, this
        // lookup gives null and the next one returns false.
        Object value = dbWrapper.getSetting(key, brand);
        // No second lookup when the brand already is GENERIC_BRAND, since it would only repeat the
        // first.
        if (value == null && brand != GENERIC_BRAND) {
            value = dbWrapper.getSetting(key, GENERIC_BRAND);
        }
        return value;
    }

    public Object getGenericSetting(String key) {
        // Always the generic brand, not defaultBrand; the typed getters use defaultBrand through
        // getValue instead.
        return getGenericSetting(key, GENERIC_BRAND);
    }

    /**
     * The text stored under the key (a StyledLabel or a plain string), or null when there is none.
     */
    public String getGenericString(String key, int brand) {
        // Unlike getString there is no default: an absent key, a JSON object or array, or any
        // other non-text value gives null.
        return toText(getGenericSetting(key, brand));
    }

    // Typed readers

    private Object getValue(String key) {
        // Single entry point for the typed readers, so they all share the override, brand and
        // generic-brand order.
        return getGenericSetting(key, defaultBrand);
    }

    private String getString(String key, String defaultValue) {
        // toText returns null both for a missing key and for a value it cannot render as text, so
        // either case yields the default.
        String text = toText(getValue(key));
        return text != null ? text : defaultValue;
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        Object value = getValue(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            // parseBoolean ignores case and accepts only "true": "TRUE" gives true, while "yes" or
            // "1" give false rather than the default.
            return Boolean.parseBoolean((String) value);
        }
        // Gson primitives such as JSON true or "true" are read with getAsBoolean; a JSON object,
        // array or null gives the default.
        if (value instanceof JsonElement && ((JsonElement) value).isJsonPrimitive()) {
            return ((JsonElement) value).getAsBoolean();
        }
        return defaultValue;
    }

    private long getLong(String key, long defaultValue) {
        Object value = getValue(key);
        try {
            if (value instanceof Number) {
                return ((Number) value).longValue();
            }
            if (value instanceof String) {
                // The text is parsed as a double and then truncated, so "2.9" gives 2 and "1e3"
                // gives 1000; text such as "abc" throws NumberFormatException and yields the
                // default.
                return (long) Double.parseDouble((String) value);
            }
            if (value instanceof JsonElement && ((JsonElement) value).isJsonPrimitive()) {
                // Gson's getAsLong on a non-numeric primitive, such as a JSON boolean, also throws
                // NumberFormatException, which the catch turns into the default.
                return ((JsonElement) value).getAsLong();
            }
        } catch (NumberFormatException e) {
            return defaultValue;
        }
        return defaultValue;
    }

    private int getInt(String key, int defaultValue) {
        // The int default is widened to long and cast back, so it comes back unchanged when the
        // key is missing; stored values are narrowed by the cast.
        return (int) getLong(key, defaultValue);
    }

    /**
     * Colours are stored as numbers or as "#RRGGBB"/"#AARRGGBB" text.
     */
    private int getColor(String key, int defaultValue) {
        Object value = getValue(key);
        // Any text-like value (StyledLabel, Java String or JSON string) is parsed as colour text;
        // numbers and JSON numbers go to getInt instead.
        if (value instanceof StyledLabel || value instanceof String
                || (value instanceof JsonPrimitive && ((JsonPrimitive) value).isString())) {
            try {
                // Example: "#FF0000" parses to 0xFFFF0000, opaque red. Malformed text, or a
                // StyledLabel with null text, throws a RuntimeException and the default is
                // returned.
                return Color.parseColor(toText(value));
            } catch (RuntimeException e) {
                return defaultValue;
            }
        }
        // Reads the key again through getInt, so a numeric colour must already be a packed ARGB
        // int, such as -16777216 for opaque black.
        return getInt(key, defaultValue);
    }

    private List<Integer> getIntList(String key, Integer... defaultValue) {
        Object value = getValue(key);
        if (value instanceof List || value instanceof JsonElement || value instanceof Object[]) {
            List<Integer> result = new ArrayList<Integer>();
            // The value is turned into a JSON tree and read as an array, so a List, a Java array
            // and a JSON array all end up as Integer elements; for example [2,1,3] gives 2, 1, 3.
            for (JsonElement element : gson.toJsonTree(value).getAsJsonArray()) {
                result.add(element.getAsInt());
            }
            return result;
        }
        // Arrays.asList gives a fixed-size view, so the default is copied into an ArrayList;
        // callers get a list they can add to or remove from, as in the stored case.
        return new ArrayList<Integer>(Arrays.asList(defaultValue));
    }

    /**
     * The stored value as the given class: the value itself when it already is one, otherwise its
     * JSON form read into that class.
     */
    private <T> T getObject(String key, Class<T> type) {
        Object value = getValue(key);
        if (value == null) {
            return null;
        }
        // A value already of the requested class, such as an object put through addSetting, is
        // returned as it is, with no JSON round trip.
        if (type.isInstance(value)) {
            return type.cast(value);
        }
        // A String is parsed as JSON text first, and any other value is converted to a tree; both
        // then go through the same fromJson into the target class, with the capitalised field
        // naming.
        JsonElement tree = value instanceof String ? gson.fromJson((String) value, JsonElement.class) : gson.toJsonTree(value);
        return gson.fromJson(tree, type);
    }

    private static String toText(Object value) {
        // A StyledLabel gives only its text; its styling is dropped.
        if (value instanceof StyledLabel) {
            return ((StyledLabel) value).getText();
        }
        if (value instanceof String) {
            return (String) value;
        }
        // JSON numbers and booleans become their text, e.g. 12 becomes "12"; JSON objects, arrays
        // and JsonNull are not primitives and give null.
        if (value instanceof JsonElement && ((JsonElement) value).isJsonPrimitive()) {
            return ((JsonElement) value).getAsString();
        }
        return null;
    }

    // Server and app

    public String getWebUrl() {
        // The system property is looked up on every call and serves only as the default, so a
        // stored WebUrl always takes precedence over it.
        return getString("WebUrl", System.getProperty("finder.webUrl", DEFAULT_WEB_URL));
    }

    public int getNetworkId() {
        return getInt("NetworkId", 1);
    }

    public boolean getIsProd() {
        return getBoolean("IsProd", false);
    }

    /**
     * The app version is the package's version name, the release number its version code, and the
     * configuration number a setting.
     */
    public Version getAppVersion() {
        GBApplication application = GBApplication.getInstance();
        // The third argument is the ConfigurationNumber setting, defaulting to 1, unlike the first
        // two, which come from the installed package.
        return new Version(DeviceUtils.getAppVersionName(application), DeviceUtils.getAppVersionCode(application),
                getInt("ConfigurationNumber", 1));
    }

    public long getMaxSleepTime() {
        // The default is 30 × 60 × 1000 = 1,800,000 ms, i.e. 30 minutes; the L suffix keeps the
        // product in long arithmetic.
        return getLong("MaxSleepTime", 30 * 60 * 1000L);
    }

    public ExternalLanguagesObject getLanguages() {
        // Only a non-null result is kept, so when "Languages" is absent the lookup is repeated on
        // each call.
        if (languages == null) {
            languages = getObject("Languages", ExternalLanguagesObject.class);
        }
        return languages;
    }

    public void setLanguages(ExternalLanguagesObject languages) {
        this.languages = languages;
    }

    public String getStartScreen() {
        return getString("StartScreen", "");
    }

    public int getHomeScreenType() {
        return getInt("HomeScreenType", 1);
    }

    public boolean getHomeScreenSearchBar() {
        return getBoolean("HomeScreenSearchBar", true);
    }

    public int getNumberOfSlidesToPreload() {
        return getInt("NumberOfSlidesToPreload", 3);
    }

    public String getPopupMessage() {
        return getString("PopupMessage", "This is a demo version of the app.");
    }

    public String getDeviceIdZeroErrorMessage() {
        return getString("DeviceIdZeroErrorMessage", "Error connecting to the server.");
    }

    public String getReinitMessage() {
        return getString("ReinitMessage", "Updating...");
    }

    // Look

    public boolean getHasBlackActionBarIcons() {
        return getBoolean("HasBlackActionBarIcons", false);
    }

    public int getActionBarBackButtonIconColor() {
        return getColor("ActionBarBackButtonIconColor", 0);
    }

    public int getActivityIndicatorColor() {
        return getColor("ActivityIndicatorColor", Color.GRAY);
    }

    public boolean getHasBackgroundImage() {
        return getBoolean("HasBackgroundImage", false);
    }

    /**
     * The text colour of the screen's title label style, else the app's TitleColor setting, or
     * null when neither exists.
     */
    public StateColor getTitleColor(String screenId) {
        // The per-screen style key is the screen id plus "Title", so "Home" looks up "HomeTitle".
        Object style = getValue(screenId + "Title");
        if (style instanceof StyledLabel && ((StyledLabel) style).getTextColor() != null) {
            return ((StyledLabel) style).getTextColor();
        }
        // Checked before getColor, so an absent TitleColor gives null; the WHITE default is
        // reached only when the value exists but is not a parseable colour.
        if (getValue("TitleColor") == null) {
            return null;
        }
        int color = getColor("TitleColor", Color.WHITE);
        // The same colour is passed as both StateColor arguments.
        return new StateColor(color, color);
    }

    public Coordinates getMainScreenButtonsExtraPadding() {
        return getCoordinates("MainScreenButtonsExtraPadding");
    }

    // Drawer

    public boolean getHasDrawer() {
        return getBoolean("HasDrawer", true);
    }

    public List<Integer> getDrawerButtonOrder() {
        // Each call builds a new list, so a caller that reorders the result does not change what
        // later calls return.
        return getIntList("DrawerButtonOrder", 18, 1, 3, 5, 6, 4, 11);
    }

    public boolean hasDrawerSearchBar() {
        return getBoolean("HasDrawerSearchBar", true);
    }

    public int getSideBarSeparatorColor() {
        return getColor("SideBarSeparatorColor", Color.LTGRAY);
    }

    public int getSideBarSeparatorHeight() {
        return getInt("SideBarSeparatorHeight", 1);
    }

    public int getSideBarState() {
        return getInt("SideBarState", 0);
    }

    public Coordinates getSideBarPadding() {
        return getCoordinates("SideBarPadding");
    }

    public String getSidebarTitle(String styleId, String defaultTitle) {
        return getString("Sidebar" + styleId + "Title", defaultTitle);
    }

    public String getSidebarSubtitle(String styleId, String defaultSubtitle) {
        return getString("Sidebar" + styleId + "Subtitle", defaultSubtitle);
    }

    // More screen

    public List<Integer> getMoreButtonOrder() {
        return getIntList("MoreButtonOrder", 17, 9, 21, 20);
    }

    public String getMoreMessagesLabel() {
        return getString("MoreMessagesLabel", "Messages");
    }

    // Common texts

    public String getYesString() {
        return getString("YesString", "Yes");
    }

    public String getNoString() {
        return getString("NoString", "No");
    }

    public String getOkString() {
        return getString("OkString", "OK");
    }

    public String getCancelText() {
        return getString("CancelText", "Cancel");
    }

    public String getRetryString() {
        return getString("RetryString", "Retry");
    }

    public String getLoadingGeneral() {
        return getString("LoadingGeneral", "Loading...");
    }

    public String getStandardActivityLeaveScreen() {
        return getString("StandardActivityLeaveScreen", "Are you sure you want to leave this screen?");
    }

    // Scanner

    public String getScannerWarningTitle() {
        return getString("ScannerWarningTitle", "Scanner");
    }

    public String getScannerWarningText() {
        return getString("ScannerWarningText", "Hold the barcode inside the frame to scan it.");
    }

    public String getScannerManualInputTitle() {
        return getString("ScannerManualInputTitle", "Enter the code");
    }

    public String getInvalidBarcodeTitle() {
        return getString("InvalidBarcodeTitle", "Invalid barcode");
    }

    public String getInvalidBarcodeText() {
        return getString("InvalidBarcodeText", "The scanned barcode is not a valid card number.");
    }

    public boolean getDropLastScannedDigit() {
        return getBoolean("DropLastScannedDigit", false);
    }

    // Stations

    public String getAllFuel() {
        return getString("AllFuel", "All Fuels");
    }

    public String getAllBrand() {
        return getString("AllBrand", "All Brands");
    }

    public String getStationListLine1Pattern() {
        return getString("StationListLine1Pattern", "{Name}");
    }

    public String getStationListLine2Pattern() {
        return getString("StationListLine2Pattern", "{Address}");
    }

    public String getStationListLine3Pattern() {
        return getString("StationListLine3Pattern", "{City}");
    }

    public List<Integer> getStationScreenOrder() {
        return getIntList("StationScreenOrder", 0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
    }

    public boolean getStationDetailsHeadCellHideImage() {
        return getBoolean("StationDetailsHeadCellHideImage", false);
    }

    public boolean getAlwaysShowMenuList() {
        return getBoolean("AlwaysShowMenuList", false);
    }

    public boolean getHasCheckIn() {
        return getBoolean("HasCheckIn", false);
    }

    public boolean getHasFavourites() {
        return getBoolean("HasFavourites", true);
    }

    public String getAddToFavorites() {
        return getString("AddToFavorites", "Add to Favorites");
    }

    public String getRemoveFromFavorites() {
        return getString("RemoveFromFavorites", "Remove from Favorites");
    }

    public String getFavoriteLabel() {
        return getString("FavoriteLabel", "Favorite");
    }

    public String getFavoritesLabel() {
        return getString("FavoritesLabel", "Favorites");
    }

    public String getFavouritesTitle() {
        return getString("FavouritesTitle", "My Favorites");
    }

    public String getPromotionsText() {
        return getString("PromotionsText", "Promotions");
    }

    public String getShowAllStations() {
        return getString("ShowAllStations", "Showing all stations");
    }

    public String getShowSomeStations() {
        return getString("ShowSomeStations", "Showing filtered stations");
    }

    public int getMaximumAmenityIconsPerRow() {
        return getInt("MaximumAmenityIconsPerRow", 6);
    }

    public boolean getShowAmenityFilterNamesInList() {
        return getBoolean("ShowAmenityFilterNamesInList", false);
    }

    public String getAmenityFiltersAppliedNone() {
        return getString("AmenityFiltersAppliedNone", "No amenity filters");
    }

    public String getAmenityFiltersAppliedSingular() {
        return getString("AmenityFiltersAppliedSingular", "{0} amenity filter");
    }

    public String getAmenityFiltersAppliedPlural() {
        return getString("AmenityFiltersAppliedPlural", "{0} amenity filters");
    }

    public String getListScreenAmenitiesListLabel() {
        return getString("ListScreenAmenitiesListLabel", "Amenities: ");
    }

    public String getListScreenAnyAmenities() {
        return getString("ListScreenAnyAmenities", "Any");
    }

    // Rewards

    /**
     * The loyalty program's options, or null when the app has no rewards program.
     */
    public Rewards getRewards() {
        return getObject("RewardsProgram", Rewards.class);
    }

    public boolean isUserLoggedInToLoyalty() {
        String memberNumber = new GBPreferenceManager(GBApplication.getInstance()).getMemberNumber();
        // Logged in requires a member number that VerifyFields.isNull does not flag and that is
        // not the "-1" marker.
        return !VerifyFields.isNull(memberNumber) && !memberNumber.equals("-1");
    }

    public boolean hasShowBarcode() {
        return getBoolean("ShowBarcode", false);
    }

    public boolean hasRewardsScan() {
        return getBoolean("RewardsScan", false);
    }

    public boolean getHasDollarRewards() {
        return getBoolean("HasDollarRewards", false);
    }

    public String getRewardsNotifier() {
        // With a null default, this returns null when no notifier text is stored, so callers must
        // handle that.
        return getString("RewardsNotifier", null);
    }

    public String getRewardsPassword2Title() {
        return getString("RewardsPassword2Title", "Second password");
    }

    public String getRewardsPassword2Message() {
        return getString("RewardsPassword2Message", "Enter your second password.");
    }

    public String getRewardsPassword2Invalid() {
        return getString("RewardsPassword2Invalid", "The second password is not valid.");
    }

    // Games

    public Integer getGamesLoginType() {
        // The int result is boxed into an Integer, so it is never null here.
        return getInt("GamesLoginType", 0);
    }

    public List<Integer> getGameTypesEnabled() {
        return getIntList("GameTypesEnabled", 1, 2);
    }

    public Coordinates getCloudPos() {
        return getCoordinates("CloudPos");
    }

    public String getPopBubbleContextMenuHelpLabel() {
        return getString("PopBubbleContextMenuHelpLabel", "Help");
    }

    public String getPopBubbleContextMenuTermsLabel() {
        return getString("PopBubbleContextMenuTermsLabel", "Terms and Conditions");
    }

    public String getVegasEffectBubblePopPostLeaderboardTitle() {
        return getString("VegasEffectBubblePopPostLeaderboardTitle", "Leaderboard");
    }

    // Tire care

    public String getTruckTireCareCallButton() {
        return getString("TruckTireCareCallButton", "Call for assistance");
    }

    public String getTruckTireCarePhoneNumber() {
        return getString("TruckTireCarePhoneNumber", "");
    }

    // Beacons (milliseconds)

    public int getBeaconsForegroundActiveTime() {
        // Beacon timings are in milliseconds: 5000 is 5 seconds, and the background delay's 60000
        // is one minute.
        return getInt("BeaconsForegroundActiveTime", 5000);
    }

    public int getBeaconsForegroundDelayTime() {
        return getInt("BeaconsForegroundDelayTime", 5000);
    }

    public int getBeaconsBackgroundActiveTime() {
        return getInt("BeaconsBackgroundActiveTime", 5000);
    }

    public int getBeaconsBackgroundDelayTime() {
        return getInt("BeaconsBackgroundDelayTime", 60000);
    }

    /**
     * An {"X":..,"Y":..} setting, or a single number used for both.
     */
    private Coordinates getCoordinates(String key) {
        Object value = getValue(key);
        Coordinates coordinates = new Coordinates();
        if (value instanceof Number || value instanceof JsonPrimitive) {
            // Any JSON primitive, including a string such as "8", is read through getInt and gives
            // (8, 8); a JSON boolean fails number parsing and gives (0, 0).
            coordinates.x = coordinates.y = getInt(key, 0);
        } else if (value != null) {
            // Objects and JSON text go through getObject, which fills the private fields from the
            // "X" and "Y" keys; a missing key leaves that field at 0.
            coordinates = getObject(key, Coordinates.class);
        }
        // An absent setting returns a fresh Coordinates at (0, 0) rather than null.
        return coordinates;
    }

    /**
     * An x/y pair in density-independent units.
     */
    public static class Coordinates {
        /**
         * Private and without setters; written only by Gson through reflection or by
         * getCoordinates in the enclosing class.
         */
        private int x;
        private int y;

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }

    /**
     * The loyalty program's options.
     */
    public static class Rewards {
        /**
         * Each field is filled from the capitalised JSON key of the same name, e.g. "HasPassword2"
         * for hasPassword2.
         */
        private boolean hasPassword;
        private boolean hasPassword2;
        private boolean hasDiscount;
        private boolean hasPoints;
        private boolean hasAdditionalAccountDetails;
        /**
         * Gson builds Rewards with its no-argument constructor, so when the JSON omits these keys,
         * the initialisers here remain as defaults.
         */
        private int cardNumberInputType = InputType.TYPE_CLASS_NUMBER;
        /**
         * TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD is 0x01 | 0x80 = 0x81, masked text entry.
         */
        private int password2InputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        /**
         * No initialiser, so an absent HashType reads as 0.
         */
        private int hashType;

        public boolean isHasPassword() {
            return hasPassword;
        }

        public boolean isHasPassword2() {
            return hasPassword2;
        }

        public boolean isHasDiscount() {
            return hasDiscount;
        }

        public boolean isHasPoints() {
            return hasPoints;
        }

        public boolean isHasAdditionalAccountDetails() {
            return hasAdditionalAccountDetails;
        }

        public int getCardNumberInputType() {
            return cardNumberInputType;
        }

        public int getPassword2InputType() {
            return password2InputType;
        }

        public int getHashType() {
            return hashType;
        }
    }
}
