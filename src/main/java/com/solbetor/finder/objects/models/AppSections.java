/*
 * Holds the numeric ids of the app sections, turns an id into a display label and checks an id
 * against the small set a More screen row may open. All members are static, so the class is used
 * without an instance.
 */
package com.solbetor.finder.objects.models;

/**
 * The app sections by id, as the server lists them in the drawer, home and more orders.
 */
public class AppSections {

    public static final int NEAR_ME = 1;
    public static final int FEEDBACK = 2;
    public static final int FAVORITES = 3;
    public static final int GAMES = 4;
    public static final int DEALS = 5;
    public static final int REWARDS = 6;
    public static final int SEARCH = 7;
    public static final int CHECK_IN = 8;
    public static final int WEBVIEW = 9;
    /**
     * Ids 10, 12, 14 and 15 have no constant, so these ids are not a contiguous range.
     */
    public static final int MORE = 11;
    public static final int ROUTING = 13;
    public static final int TIRE_CARE = 16;
    public static final int MESSAGES = 17;
    public static final int HOME = 18;
    public static final int SCANNER = 19;
    public static final int RATE = 20;
    public static final int SHARE = 21;
    public static final int NCR = 22;

    /**
     * The sections a plain More screen row may open.
     */
    private static final int[] MORE_SCREEN_SECTIONS = {FAVORITES, GAMES, DEALS, REWARDS, SCANNER};

    /**
     * Returns a fixed English label; any id that is not one of the constants, including 0 and
     * negative ids, falls through to "Unknown".
     */
    public static String getNameForId(int id) {
        switch (id) {
        case NEAR_ME:
            return "Near Me";
        case FEEDBACK:
            return "Feedback";
        case FAVORITES:
            return "Favorites";
        case GAMES:
            return "Games";
        case DEALS:
            return "Deals";
        case REWARDS:
            return "Rewards";
        case SEARCH:
            return "Search";
        case CHECK_IN:
            return "Check In";
        case WEBVIEW:
            return "Web View";
        case MORE:
            return "More";
        case ROUTING:
            return "Routing";
        case TIRE_CARE:
            return "Tire Care";
        case MESSAGES:
            return "Messages";
        case HOME:
            return "Home";
        case SCANNER:
            return "Scanner";
        case RATE:
            return "Rate";
        case SHARE:
            return "Share";
        case NCR:
            return "NCR";
        default:
            return "Unknown";
        }
    }

    /**
     * Scans the five entries of MORE_SCREEN_SECTIONS in turn; for example 6 (REWARDS) gives true
     * and 7 (SEARCH) gives false.
     */
    public static boolean isMoreScreenAppSection(int id) {
        for (int section : MORE_SCREEN_SECTIONS) {
            if (section == id) {
                return true;
            }
        }
        return false;
    }
}
