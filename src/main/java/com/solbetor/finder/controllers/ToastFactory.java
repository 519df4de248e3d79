package com.solbetor.finder.controllers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.utils.VerifyFields;

/**
 * Shows a toast from any thread. The message may be a string key: when the settings translate it,
 * the translation is shown, otherwise the message itself.
 */
public class ToastFactory {

    public static void showMessage(Context context, String message) {
        show(context, translate(message, GBApplication.getInstance().getAppSettings().getDefaultBrand(), message));
    }

    /**
     * Callers pass either a brand or a toast duration as the number; it is used as the brand for
     * the translation (a duration matches no brand and falls back to the default one).
     */
    public static void showMessage(Context context, String message, int brand) {
        show(context, translate(message, brand, message));
    }

    public static void showMessage(Context context, String key, String defaultText, int brand, Object[] args) {
        String text = translate(key, brand, defaultText);
        if (text != null && args != null && args.length > 0) {
            text = String.format(text, args);
        }
        show(context, text);
    }

    private static String translate(String key, int brand, String defaultText) {
        if (VerifyFields.isNull(key)) {
            return defaultText;
        }
        String translated = GBApplication.getInstance().getAppSettings().getGenericString(key, brand);
        return VerifyFields.isNull(translated) ? defaultText : translated;
    }

    private static void show(final Context context, final String text) {
        if (VerifyFields.isNull(text)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
