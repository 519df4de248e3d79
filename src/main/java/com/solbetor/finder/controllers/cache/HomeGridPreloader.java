/*
 * Preloads the home grid: two drawables by resource id, queued asynchronously, followed by the
 * main-screen button images.
 */
package com.solbetor.finder.controllers.cache;

import com.solbetor.finder.R;
import com.solbetor.finder.application.ImageCache;
import com.solbetor.finder.interfaces.IPreloadCache;

public class HomeGridPreloader implements IPreloadCache {
    private static String MAIN_SCREEN_BUTTONS = "main_screen";

    @Override
    public void preload( ImageCache imageCache) {
        imageCache.preloadImageByResIdAsync(R.drawable.home_logo_big);
        imageCache.preloadImageByResIdAsync(R.drawable.background_image_home);
        // Matches any cached image whose name contains the prefix.
        imageCache.preloadImagesContainingCacheName(MAIN_SCREEN_BUTTONS);
    }

}
