/*
 * Manages app cache files. The image cache counts as expired when the stored version differs from
 * the app's version code, and clearing it empties the cache directory and the image disk cache,
 * then records the current version. The name helpers strip non-alphanumeric characters and add
 * fixed extensions. The stream helpers open files in the cache directory and return null on
 * failure.
 */
package com.solbetor.finder.utils.cache;

import android.content.Context;
import android.os.Environment;

import com.solbetor.finder.GBPreferenceManager;
import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.application.ImageCache;
import com.solbetor.finder.utils.DeviceUtils;
import com.solbetor.finder.utils.FileUtils;
import com.solbetor.finder.utils.StringUtils;
import com.solbetor.finder.utils.VerifyFields;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.commons.io.FilenameUtils;

public class CacheManagement {
    private static final String OPENSTORE_FILE_EXTENSION = ".opsf";
    private static final String OPENSTORE_IMAGE_EXTENSION = ".opsi";

    public static boolean isCacheExpired(GBPreferenceManager gbPreferenceManager) {
        // The version is the app's version code, so any install with a different code expires the
        // cache.
        int newVersion = getImageCacheVersion();
        return gbPreferenceManager.getImageCacheVersion() != newVersion;
    }

    private static int getImageCacheVersion() {
        return DeviceUtils.getAppVersionCode(GBApplication.getInstance());
    }

    public static void clearCache(Context context, GBPreferenceManager gbPreferenceManager) {
        File cacheDirectory = getCacheDirectory(context);
        // The directory is only cleaned when it exists, so a missing one is not an error here.
        if (cacheDirectory.exists()) {
            FileUtils.cleanDirectory(cacheDirectory);
        }

        ImageCache.clearDiskCache(context);
        // The version is recorded last, so if either clear throws, the cache is not marked
        // current.
        setImageCacheVersion(gbPreferenceManager);
    }

    public static void setImageCacheVersion(GBPreferenceManager gbPreferenceManager) {
        gbPreferenceManager.setImageCacheVersion(getImageCacheVersion());
    }

    /**
     * The key is the preference prefix, then the stripped last path segment, then ".opsi"; a null
     * or empty url is returned unchanged. URLs with the same file name share a key.
     */
    public static String getCachedUrlFileName(String url) {

        if (!VerifyFields.isNull(url)) {
            GBPreferenceManager gbPreferenceManager = new GBPreferenceManager(GBApplication.getInstance());

            String fileName = FilenameUtils.getName(url);
            fileName = StringUtils.stripNonAlphanumericCharacters(fileName);
            url = gbPreferenceManager.getImageCacheKeyPrefix() + fileName + OPENSTORE_IMAGE_EXTENSION;
        }

        return url;
    }

    public static String getCachedFileName(String localFileName) {
        // Null or empty input gives "", with no extension.
        if (VerifyFields.isNull(localFileName))
            localFileName = "";
        else
            localFileName = StringUtils.stripNonAlphanumericCharacters(localFileName) + OPENSTORE_FILE_EXTENSION;

        return localFileName;
    }

    public static File getCacheDirectory(Context context) {
        File cacheDir = null;
        if (FileUtils.isSDCardAvailable()) {
            // With an SD card, files go under Android/data/<package> on external storage; without
            // one, they go in the internal cache directory.
            cacheDir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getApplicationContext().getPackageName());
        } else {
            cacheDir = context.getApplicationContext().getCacheDir();
        }

        return cacheDir;
    }

    public static FileOutputStream getCacheDirectoryOutputStream(String fileName, Context context) {
        FileOutputStream outputStream = null;

        File file = getCacheDirectory(context);
        // The result of mkdirs is ignored; any failure to open shows up only as a null stream,
        // because the exception is swallowed. Callers must check for null and close the stream.
        if (!file.exists()) {
            file.mkdirs();
        }

        try {
            file = getFile(file, fileName);
            outputStream = new FileOutputStream(file);
        } catch (Exception e) {
        }

        return outputStream;
    }

    public static FileInputStream getCacheDirectoryInputStream(String fileName, Context context) {
        FileInputStream inputStream = null;

        File file = getCacheDirectory(context);
        // A missing directory returns null at once and is not created.
        if (!file.exists()) {
            return inputStream;
        }

        try {
            file = getFile(file, fileName);
            inputStream = new FileInputStream(file);
        } catch (Exception e) {
        }

        return inputStream;
    }

    private static File getFile(File directory, String fileName) {
        return new File(directory, fileName);
    }
}
