/*
 * Keeps a launch count and an answered flag in a private preferences file that outlasts restarts.
 * checkRateUs is meant to run once per home screen opening: it counts, and on every tenth opening
 * it shows the dialog. Either button sets the flag, and after that checkRateUs returns at once
 * without counting.
 */
package com.solbetor.finder.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import com.solbetor.finder.application.AppSettings;
import com.solbetor.finder.objects.models.AppSections;
import com.solbetor.finder.screens.StandardActivity;
import com.solbetor.finder.ui.dialogs.CustomDialog;
import com.solbetor.finder.ui.dialogs.SafeDialogListener;

/**
 * Counts the home screen openings and, at every LAUNCHES_BETWEEN_PROMPTS-th one, asks the user to
 * rate the app until they either rate it or decline. Yes opens the store page (section 20).
 */
public class PromptForFeedbackController {

    private static final String PREFERENCES_NAME = "rate_us";
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String ANSWERED = "answered";
    private static final int LAUNCHES_BETWEEN_PROMPTS = 10;

    private final StandardActivity activity;
    private final SharedPreferences preferences;

    public PromptForFeedbackController(StandardActivity activity) {
        this.activity = activity;
        this.preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void checkRateUs() {
        if (preferences.getBoolean(ANSWERED, false)) {
            return;
        }
        // The count is saved before the check, so it keeps growing across restarts even on
        // launches where no dialog is shown.
        int launchCount = preferences.getInt(LAUNCH_COUNT, 0) + 1;
        preferences.edit().putInt(LAUNCH_COUNT, launchCount).apply();
        // With a gap of 10, launches 10, 20 and 30 prompt, and 11 to 19 do not.
        if (launchCount % LAUNCHES_BETWEEN_PROMPTS == 0) {
            showRateUsDialog();
        }
    }

    private void showRateUsDialog() {
        AppSettings appSettings = activity.getGBApplication().getAppSettings();
        int brand = appSettings.getDefaultBrand();
        new CustomDialog.Builder(activity)
                .setTitle(getText(appSettings, "RateUsDialog.Title", "Enjoying the app?", brand))
                .setMessage(getText(appSettings, "RateUsDialog.Message", "Would you like to rate it now?", brand))
                .setPositiveButton(appSettings.getYesString(), new SafeDialogListener() {
                    @Override
                    public void afterDismiss() {
                        // The answer is saved before the store section is opened.
                        setAnswered();
                        activity.getAppSectionController().clickedId(AppSections.RATE, null);
                    }
                })
                .setNegativeButton(appSettings.getNoString(), new SafeDialogListener() {
                    @Override
                    public void afterDismiss() {
                        setAnswered();
                    }
                })
                .setID(brand, "RateUsDialog")
                .create()
                .show();
    }

    private String getText(AppSettings appSettings, String key, String defaultText, int brand) {
        // A missing setting falls back to the built-in English text.
        String text = appSettings.getGenericString(key, brand);
        return text != null ? text : defaultText;
    }

    private void setAnswered() {
        preferences.edit().putBoolean(ANSWERED, true).apply();
    }
}
