package com.solbetor.finder.utils;

import com.solbetor.finder.application.GBApplication;

/**
 * Picks the action bar menu: with black action bar icons, a menu resource "<name>_black" replaces
 * "<name>" when it exists. The DEFAULT_MENU (-1) and NO_MENU (-2) markers pass through.
 */
public abstract class ActionBarIcon {

    public static int get(int menuId) {
        GBApplication application = GBApplication.getInstance();
        if (menuId < 0 || !application.getAppSettings().getHasBlackActionBarIcons()) {
            return menuId;
        }
        String name = application.getResources().getResourceEntryName(menuId) + "_black";
        int blackMenuId = application.getResources().getIdentifier(name, "menu", application.getPackageName());
        return blackMenuId != 0 ? blackMenuId : menuId;
    }
}
