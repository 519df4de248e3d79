/*
 * Offers network checks and a bitmap loader. The loader looks in the application's image cache
 * first, downloads over HTTP only on a miss, and stores any decoded bitmap back under the same
 * cache name. hasNetworkConnection only delegates to isConnectedToAny.
 */
package com.solbetor.finder.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.application.ImageCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class ConnectionUtils {

    /**
     * True when any network (wifi, mobile...) is connected.
     */
    public static boolean isConnectedToAny(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service, or no active network, counts as not connected.
        NetworkInfo networkInfo = manager != null ? manager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean hasNetworkConnection(Context context) {
        return isConnectedToAny(context);
    }

    /**
     * The image from the cache under cacheName, or downloaded from the url and cached under it.
     * Null when it cannot be loaded.
     */
    public static Bitmap getBitmapFromUrl(String url, String cacheName, Context context) {
        ImageCache imageCache = GBApplication.getInstance().getImageCache();
        Bitmap bitmap = imageCache.getBitmap(cacheName);
        // A cache hit returns without touching the network. A miss with a url that VerifyFields
        // reports as null returns null.
        if (bitmap != null || VerifyFields.isNull(url)) {
            return bitmap;
        }
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            // A plain GET with default settings that blocks until the body is read.
            connection = (HttpURLConnection) new URL(url).openConnection();
            inputStream = connection.getInputStream();
            // decodeStream returns null for data that is not an image; then nothing is cached and
            // null is returned.
            bitmap = BitmapFactory.decodeStream(inputStream);
            if (bitmap != null) {
                imageCache.putBitmapInCache(bitmap, cacheName, false, context);
            }
        } catch (Exception e) {
            // Failures are logged, not thrown, and the method returns whatever was decoded, which
            // is usually null.
            LogUtils.e("ConnectionUtils", "Could not load " + url, e);
        } finally {
            // Runs on success and on failure, closing the stream before the connection is
            // released.
            StreamUtils.closeStream(inputStream);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap;
    }
}
