package com.solbetor.finder.controllers;

import android.app.Activity;

import com.solbetor.finder.ui.dialogs.CustomProgressDialog;
import com.solbetor.finder.ui.dialogs.SafeDialog;

/**
 * Builds the app's loading dialog. The dialog's styles carry no brand, so every brand gets the
 * same dialog.
 */
public class CustomProgressDialogFactory {

    public static SafeDialog createCustomProgressDialog(Activity activity, String message, int brand) {
        return new CustomProgressDialog.Builder(activity).setMessage(message).create();
    }
}
