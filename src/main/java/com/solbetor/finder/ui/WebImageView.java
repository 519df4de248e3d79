package com.solbetor.finder.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solbetor.finder.interfaces.Callback;
import com.solbetor.finder.utils.ConnectionUtils;

/**
 * An ImageView that shows an image from a URL. On a worker thread the image is taken from the
 * image cache, or else downloaded and cached, and scaled to the requested width or height.
 */
public class WebImageView extends ImageView {
    /**
     * The code given to the callback once the load has ended; the drawable is null if it failed.
     */
    public static final int LOAD_FINISHED = 1;

    private int imageWidth = 0;
    private int imageHeight = 0;
    private Callback callback;

    public WebImageView(Context context) {
        super(context);
    }

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebImageView(String baseUrl, String path, String cacheName, Activity activity, int width, int height) {
        super(activity);
        imageWidth = width;
        imageHeight = height;
        setWebImageData(baseUrl, path, cacheName);
    }

    public WebImageView(String baseUrl, String path, String cacheName, int brand, Activity activity, Callback callback, int width, int height) {
        super(activity);
        this.callback = callback;
        imageWidth = width;
        imageHeight = height;
        setWebImageData(baseUrl, path, cacheName);
    }

    /**
     * The style id, kept as the view's tag.
     */
    public void setStyleId(String styleId) {
        setTag(styleId);
    }

    /**
     * The width the next image is scaled to, keeping its aspect ratio.
     */
    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    /**
     * Loads the image at baseUrl + path. The cache name is combined with the URL, so different
     * images given the same name do not replace each other.
     */
    public void setWebImageData(String baseUrl, String path, String cacheName) {
        // A deal without an image has a null URL; nothing is then downloaded.
        final String url = (baseUrl == null ? "" : baseUrl) + (path == null ? "" : path);
        final String cacheKey = cacheName + url;
        final Context context = getContext().getApplicationContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        new Thread() {
            @Override
            public void run() {
                // ConnectionUtils takes the image from the image cache, or downloads and caches it.
                final Bitmap image = scale(ConnectionUtils.getBitmapFromUrl(url, cacheKey, context));

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (image != null) {
                            setImageBitmap(image);
                        }
                        if (callback != null) {
                            callback.callback(LOAD_FINISHED);
                        }
                    }
                });
            }
        }.start();
    }

    private Bitmap scale(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return bitmap;
        }
        if (imageWidth > 0) {
            return Bitmap.createScaledBitmap(bitmap, imageWidth, bitmap.getHeight() * imageWidth / bitmap.getWidth(), true);
        }
        if (imageHeight > 0) {
            return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * imageHeight / bitmap.getHeight(), imageHeight, true);
        }
        return bitmap;
    }
}
