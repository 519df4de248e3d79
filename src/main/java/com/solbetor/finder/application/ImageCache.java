/*
 * Two-level bitmap cache. The first level is an in-memory LruCache sized in kilobytes, and the
 * second is a set of image files in the directory given by CacheManagement. Each stored name has a
 * style version saved in preferences. A lookup returns nothing unless that version is the
 * not-styled sentinel or at least the current sum of the "Styles" and "SlideStyles" versions in
 * the database. Lookups check memory first and then disk, and disk hits are copied into memory on
 * a separate thread. Writes and preloads also run on new threads. onTrimMemory shrinks or clears
 * the memory level.
 */
package com.solbetor.finder.application;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.LruCache;

import com.solbetor.finder.GBPreferenceManager;
import com.solbetor.finder.interfaces.IPreloadCache;
import com.solbetor.finder.utils.FileUtils;
import com.solbetor.finder.utils.ImageUtils;
import com.solbetor.finder.utils.StreamUtils;
import com.solbetor.finder.utils.VerifyFields;
import com.solbetor.finder.utils.cache.CacheManagement;
import com.solbetor.finder.utils.persistance.DbWrapper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

public class ImageCache {

    private GBApplication app;
    /**
     * Version saved for images that do not depend on styling; isImageVersionValid accepts it
     * whatever the current style version is.
     */
    public static final int NOT_STYLED_IMAGE_VERSION = -1000;
    /**
     * The two flags are meant for the isStyledImage argument of putBitmapInCache.
     */
    public static final boolean IS_NOT_STYLED_IMAGE = false;
    public static final boolean IS_STYLED_IMAGE = true;
    /**
     * Keys are image names, or resource ids as decimal strings. Sizes are counted in kilobytes
     * through sizeOf.
     */
    private LruCache<String, Bitmap> lruImageCache;

    public ImageCache() {
        app = GBApplication.getInstance();
        initializeMemoryCache();
    }

    private void initializeMemoryCache() {
        // Example: a 100x100 ARGB_8888 bitmap is 40000 bytes, which counts as 39 KB after integer
        // division. A 64 MB heap gives a limit of 8192 KB.
        lruImageCache = new LruCache<String, Bitmap>(getMaxCacheSize()) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Bitmap byte counts are in bytes so divide by 1024 to get kilobytes
                return value.getByteCount() / 1024;
            }
        };
    }

    /**
     * Returns null for a stale version even when the bitmap is still held in memory, because the
     * version check runs before either cache is read.
     */
    public Bitmap getBitmap(String imageName) {
        Bitmap bitmap = null;

        // Make sure the image version is current with the current styling information,
        // if its is not then we want to return a null
        boolean isImageVersionCurrent = isImageVersionValid(imageName);

        if (isImageVersionCurrent) {
            // The item we want might be in the lru cache
            bitmap = lruImageCache.get(imageName);
            // Recycled bitmaps are dropped from memory so they are not found again. The check
            // below then falls through to the disk copy.
            if (bitmap != null && bitmap.isRecycled()) {
                // Don't give back bitmaps that have been recycled, remove them from the cache
                // so they don't come up again.
                lruImageCache.remove(imageName);
            }

            // We don't want to use a recycled bitmap
            if (bitmap == null || bitmap.isRecycled()) {
                // The item we want might be in the disk cache
                bitmap = getBitmapFromDiskCache(imageName);
                // A disk hit is copied into memory on another thread so the caller does not wait
                // for the put. An undecodable or recycled result becomes null.
                if (bitmap != null && !bitmap.isRecycled()) {
                    // Add it to the lru image cache
                    addBitmapToMemoryCacheAsync(imageName, bitmap);
                } else {
                    bitmap = null;
                }
            }
        }

        return bitmap;
    }

    /**
     * Falls back to decoding the resource when the cache misses, then caches the bitmap under the
     * id as a string. For example, resource id 2131 is cached under "2131".
     */
    public Bitmap getBitmapByResId(int resId) {
        Bitmap bitmap = getBitmap(Integer.toString(resId));

        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapFactory.decodeResource(app.getResources(), resId);
            addBitmapToMemoryCacheAsync(Integer.toString(resId), bitmap);
        }
        return bitmap;
    }

    /**
     * Any exception while wrapping the bitmap is swallowed, so the caller gets null rather than an
     * error.
     */
    public BitmapDrawable getDrawable(String imageName) {
        BitmapDrawable drawable = null;
        Bitmap bitmap = getBitmap(imageName);

        if (bitmap != null) {
            try {
                drawable = new BitmapDrawable(app.getResources(), bitmap);
            } catch (Exception ex) {
            }
        }
        return drawable;
    }

    public BitmapDrawable getDrawableByResId(int resId) {
        BitmapDrawable drawable = null;
        Bitmap bitmap = getBitmapByResId(resId);

        if (bitmap != null) {
            try {
                drawable = new BitmapDrawable(app.getResources(), bitmap);
            } catch (Exception ex) {
            }
        }
        return drawable;
    }

    /**
     * Starts a new thread for each call, so a put may finish after the caller has moved on.
     */
    public void addBitmapToMemoryCacheAsync(final String imageName, final Bitmap bitmap) {
        final Thread addBitmapThread = new Thread(new Runnable() {

            @Override
            public void run() {
                addBitmapToMemoryCache(imageName, bitmap);
            }
        });
        addBitmapThread.start();
    }

    /**
     * Null names or bitmaps are ignored. LruCache.put evicts least recently used entries once the
     * total size passes the limit.
     */
    private void addBitmapToMemoryCache(String imageName, Bitmap bitmap) {
        if (imageName != null && bitmap != null) {
            lruImageCache.put(imageName, bitmap);
        }
    }

    /**
     * TRIM_MEMORY_MODERATE and higher clears everything. Levels from TRIM_MEMORY_RUNNING_MODERATE
     * up to that trim to half on JELLY_BEAN_MR1 and later (for example 8192 KB down to 4096 KB),
     * and clear everything on older versions. Lower levels change nothing.
     */
    public void onTrimMemory(int level) {
        if (lruImageCache != null) {
            if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
                lruImageCache.evictAll();
            } else if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    lruImageCache.evictAll();
                } else {
                    lruImageCache.trimToSize(lruImageCache.maxSize() / 2);
                }
            }
        }
    }

    /**
     * Passes this cache to the caller's preloader on a background thread. A null preloader starts
     * nothing.
     */
    public void preloadImages(final IPreloadCache preloadCache) {
        if (preloadCache != null) {
            final Thread preloadingThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    preloadCache.preload(ImageCache.this);
                }
            });
            preloadingThread.start();
        }
    }

    public void preloadImageByResIdAsync(final int resId) {
        final Thread preloadingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                getBitmapByResId(resId);
            }
        });
        preloadingThread.start();
    }

    public void preloadImageByCacheNameAsync(final String imageName) {
        final Thread preloadingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                getBitmap(imageName);
            }
        });
        preloadingThread.start();
    }

    /**
     * Decodes a scaled copy and caches it under the resource id, so a later getBitmapByResId for
     * that id can find the scaled bitmap in memory instead of decoding the full resource.
     */
    public void preloadScaledImageByResIdAsync(final int resId, final int width, final int height) {
        final Thread preloadingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = ImageUtils
                        .getScaledBitmapThatFitsScreen(width, height, resId, app.getResources());
                addBitmapToMemoryCacheAsync(Integer.toString(resId), bitmap);
            }
        });
        preloadingThread.start();
    }

    /**
     * Lists the disk cache file names that contain the given text and starts one thread per name.
     * Each thread runs getBitmap, which moves version-valid files into memory.
     */
    public void preloadImagesContainingCacheName(final String containingName) {
        final Thread cacheNameThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> cacheNameList = getDiskCacheImageNamesContaining(containingName);
                if (cacheNameList != null && cacheNameList.size() >= 1) {
                    for (final String cacheName : cacheNameList) {
                        final Thread preloadingThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                getBitmap(cacheName);
                            }
                        });
                        preloadingThread.start();
                    }
                }
            }
        });
        cacheNameThread.start();
    }

    /**
     * Does nothing unless the bitmap exists and is not recycled, the name passes the VerifyFields
     * check and a context is given. Memory is filled on one thread. On a second thread the style
     * version is saved and then the PNG file is written.
     */
    public void putBitmapInCache(final Bitmap bitmap, final String name, final boolean isStyledImage, final Context context) {
        if (bitmap != null && !bitmap.isRecycled() && !VerifyFields.isNull(name)
                && context != null) {
            addBitmapToMemoryCacheAsync(name, bitmap);
            final Thread putBitmapInDiskCacheThread = new Thread() {
                @Override
                public void run() {
                    saveStyleVersionForImageName(name, isStyledImage, context);
                    saveBitmapToFile(bitmap, name, context);
                }
            };
            putBitmapInDiskCacheThread.start();
        }
    }

    /**
     * Example: a "Styles" version of 3 and a "SlideStyles" version of 2 give 5. A rise in either
     * one makes images saved under 5 invalid.
     */
    public int getCombinedStylesVersionNumber() {
        DbWrapper dbWrapper = app.getDbWrapper();
        int storeStyleVersion = dbWrapper.getVersion("Styles");
        int storeSlideStyleVersion = dbWrapper.getVersion("SlideStyles");
        return storeStyleVersion + storeSlideStyleVersion;
    }

    /**
     * Empties the cache directory but leaves the versions saved in preferences and the in-memory
     * entries untouched. Failures are printed, not thrown.
     */
    public static void clearDiskCache(Context context) {
        File cacheDir = CacheManagement.getCacheDirectory(context);
        if (cacheDir.exists()) {
            try {
                FileUtils.cleanDirectory(cacheDir);
            } catch (Exception ex) {
                // This has failed so just eat the exception but print the stack trace.
                ex.printStackTrace();
            }
        }
    }

    /**
     * A null stream means no file could be opened, so the result is null.
     * BitmapFactory.decodeStream also returns null for data it cannot decode.
     */
    private Bitmap getBitmapFromDiskCache(String imageName) {

        Bitmap bitmap = null;
        FileInputStream fileInputStream = CacheManagement.getCacheDirectoryInputStream(imageName, app);

        if (fileInputStream != null) {
            BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
            bitmap = BitmapFactory.decodeStream(bufferedInputStream);
            StreamUtils.closeStream(bufferedInputStream);
            StreamUtils.closeStream(fileInputStream);
        }
        return bitmap;
    }

    private List<String> getDiskCacheImageNamesContaining(String containingName) {
        File cacheDirectory = CacheManagement.getCacheDirectory(app);
        return FileUtils.getFileNamesInDirectoryWithName(cacheDirectory,
                containingName);
    }

    /**
     * Example: a 64 MB maximum heap is 65536 KB, and an eighth of that gives a 8192 KB cache
     * limit.
     */
    private int getMaxCacheSize() {
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        return maxMemory / 8;
    }

    /**
     * A styled image records the combined style version current at save time. Any other image
     * records the sentinel, so it stays valid.
     */
    private void saveStyleVersionForImageName(String name, boolean isStyledImage, Context context) {
        GBPreferenceManager gbPM = new GBPreferenceManager(context);
        if (isStyledImage) {
            int version = getCombinedStylesVersionNumber();
            gbPM.setStyledVersion(name, version);
        } else {
            gbPM.setStyledVersion(name, NOT_STYLED_IMAGE_VERSION);
        }
    }

    /**
     * PNG is lossless, so the file holds the same pixels that were cached in memory.
     */
    private void saveBitmapToFile(Bitmap bitmap, String name, Context context) {
        FileOutputStream fileOutputStream = CacheManagement.getCacheDirectoryOutputStream(name, context);
        if (fileOutputStream != null) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            StreamUtils.closeStream(fileOutputStream);
        }
    }

    /**
     * Example: an image saved at version 5 is rejected once the combined version reaches 6. An
     * image saved with -1000 is accepted whatever the combined version is.
     */
    private boolean isImageVersionValid(String name) {
        GBPreferenceManager gbPreferenceManager = new GBPreferenceManager(app);
        int imageVersion = gbPreferenceManager.getStyledVersion(name);
        return (imageVersion == NOT_STYLED_IMAGE_VERSION ||
                imageVersion >= getCombinedStylesVersionNumber());
    }
}
