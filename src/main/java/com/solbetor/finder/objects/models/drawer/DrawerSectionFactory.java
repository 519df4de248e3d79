/*
 * Maps a section id to a freshly built DrawerSection through a single switch; the name from
 * AppSections is the title for most ids, while two ids take their title from AppSettings instead,
 * and every case sets an empty subtitle.
 */
package com.solbetor.finder.objects.models.drawer;

import com.solbetor.finder.R;
import com.solbetor.finder.application.AppSettings;
import com.solbetor.finder.objects.models.AppSections;

/**
 * Builds the default drawer row for a section id. Each call returns a new DrawerSection, because
 * web view rows overwrite the texts and the icon url. Sections without a drawer row give null.
 */
public class DrawerSectionFactory {

    public static DrawerSection getSectionForId(int id, AppSettings appSettings) {
        // Looked up before the switch for every id, including ids that end in null and the two
        // cases that ignore it.
        String name = AppSections.getNameForId(id);
        switch (id) {
        case AppSections.NEAR_ME:
            return new DrawerSection(R.drawable.icon_station_direction, "NearMe", name, "");
        case AppSections.FAVORITES:
            // FAVORITES and DEALS are the only cases that read appSettings, so the argument must
            // be non-null for these two ids and is unused for the rest.
            return new DrawerSection(R.drawable.icon_station_fav, "Favorites", appSettings.getFavouritesTitle(), "");
        case AppSections.GAMES:
            return new DrawerSection(R.drawable.home_icon_games, "Games", name, "");
        case AppSections.DEALS:
            return new DrawerSection(R.drawable.icon_station_promo, "Deals", appSettings.getPromotionsText(), "");
        case AppSections.REWARDS:
            return new DrawerSection(R.drawable.home_icon_rewards, "Rewards", name, "");
        case AppSections.SEARCH:
            return new DrawerSection(R.drawable.icon_station_map, "Search", name, "");
        case AppSections.WEBVIEW:
            // WEBVIEW and SHARE reuse the same icon, so only their style id and looked-up name
            // tell the two rows apart.
            return new DrawerSection(R.drawable.icon_station_features, "WebView", name, "");
        case AppSections.MORE:
            return new DrawerSection(R.drawable.menu_icon_settings, "More", name, "");
        case AppSections.TIRE_CARE:
            return new DrawerSection(R.drawable.home_icon_tire_care, "TireCare", name, "");
        case AppSections.MESSAGES:
            return new DrawerSection(R.drawable.icon_station_feedback, "Messages", name, "");
        case AppSections.HOME:
            return new DrawerSection(R.drawable.logo_action_bar, "Home", name, "");
        case AppSections.SCANNER:
            return new DrawerSection(R.drawable.icon_station_checkin, "Scanner", name, "");
        case AppSections.RATE:
            return new DrawerSection(R.drawable.icon_station_fav_added, "Rate", name, "");
        case AppSections.SHARE:
            return new DrawerSection(R.drawable.icon_station_features, "Share", name, "");
        // Any id outside these fourteen cases gets null, so callers must check the result before
        // use.
        default:
            return null;
        }
    }
}
