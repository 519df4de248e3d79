/*
 * Preloads the home-slide images into the given cache: the big home logo, the home background
 * scaled to the screen, and a blurred image fetched by cache name. A null cache skips every step,
 * including getting the BuiltInImageController instance.
 */
package com.solbetor.finder.controllers.cache;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.solbetor.finder.R;
import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.application.ImageCache;
import com.solbetor.finder.controllers.BuiltInImageController;
import com.solbetor.finder.interfaces.IPreloadCache;

public class HomeSlidesPreloader implements IPreloadCache {
    private GBApplication application = GBApplication.getInstance();

    public HomeSlidesPreloader() {

    }

    @Override
    public void preload( ImageCache imageCache) {
        if (imageCache != null) {
            imageCache.preloadImageByResIdAsync(R.drawable.home_logo_big);
            preloadHomeBackgroundNormalImage(imageCache);
            imageCache.preloadImageByCacheNameAsync("blurred_image.jpg");
            BuiltInImageController.getInstance();//TODO:Do we still need this?
        }
    }

    /**
     * The target size is the default display's size in pixels, taken through the application's
     * WindowManager service. For example, a 1080x1920 display asks the cache for a 1080x1920
     * scaled background.
     */
    private void preloadHomeBackgroundNormalImage(ImageCache imageCache) {
        WindowManager wm = (WindowManager) application
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        imageCache.preloadScaledImageByResIdAsync(
                R.drawable.background_image_home, size.x, size.y);
    }
}
