/*
 * Preload step that asks the image cache for every image whose cache name contains the drawer
 * prefix.
 */
package com.solbetor.finder.controllers.cache;

import com.solbetor.finder.application.ImageCache;
import com.solbetor.finder.interfaces.IPreloadCache;

public class DrawerPreloader implements IPreloadCache {
    private static String DRAWER_PREFIX = "drawer";

    @Override
    public void preload(ImageCache imageCache) {
        imageCache.preloadImagesContainingCacheName(DRAWER_PREFIX);
    }

}
