/*
 * Builds the app's dialogs with CustomDialog.Builder, taking titles, messages and button labels
 * from the application settings or from a response entry. Each static method makes a new builder
 * for the given activity, sets text and listeners, and returns the created dialog without showing
 * it. The scanner manual-input dialog inflates an edit-text layout and styles its views through
 * the three private helpers. When that dialog is confirmed, it either shows a toast for empty
 * input or posts a scan-result message to the capture activity's handler. Negative and OK buttons
 * that need no action get a bare SafeDialogListener.
 */
package com.solbetor.finder.controllers;

import BradeVik.StyledEditTextView;
import BradeVik.StyledScrollView;
import BradeVik.StyledTextView;
import BradeVik.ViewStyler;

import android.app.Activity;
import android.graphics.Color;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.solbetor.finder.Intents;
import com.solbetor.finder.R;
import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.objects.response.StandardResponseEntry;
import com.solbetor.finder.ui.dialogs.CustomDialog;
import com.solbetor.finder.ui.dialogs.SafeDialog;
import com.solbetor.finder.ui.dialogs.SafeDialogListener;
import com.solbetor.finder.utils.LogUtils;
import com.solbetor.finder.utils.UIUtils;
import com.solbetor.finder.utils.VerifyFields;

import jim.h.common.android.lib.zxing.CaptureActivity;
import jim.h.common.android.lib.zxing.integrator.IntentIntegrator;

public abstract class SafeDialogFactory {

    /**
     * Yes/no prompt built on the settings' leave-screen text, where only the yes button runs the
     * caller's listener.
     */
    public static SafeDialog createPromptFinishDialog (final Activity activity, final SafeDialogListener positiveButtonListener) {
        final GBApplication application = GBApplication.getInstance();
        final CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setPositiveButton(application.getAppSettings().getYesString(),
                                  positiveButtonListener)
            .setNegativeButton(application.getAppSettings().getNoString(), new SafeDialogListener())
            .setMessage(application.getAppSettings().getStandardActivityLeaveScreen())
            .noTitleBar();
        final SafeDialog dialog = builder.create();
        ((TextView) dialog.findViewById(R.id.dialog_message)).setTextSize(20);
        return dialog;
    }

    /**
     * Every text here comes from the entry's dialog object, so the caller decides the wording and
     * only the yes action.
     */
    public static SafeDialog createStandardResponseEntryDialog (final Activity activity,
                                                                final StandardResponseEntry standardResponseEntry,
                                                                final SafeDialogListener positiveButtonListener)
    {
        final CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setTitle(standardResponseEntry.getDialog().getTitle())
                .setMessage(standardResponseEntry.getDialog().getText())
                .setPositiveButton(standardResponseEntry.getDialog().getYesText(), positiveButtonListener)
                .setNegativeButton(standardResponseEntry.getDialog().getNoText(), new SafeDialogListener())
                .setID(UIUtils.NO_BRAND, "standardscreenmanysummariesdialog");
        return builder.create();
    }

    /**
     * Single-button message with no title bar, where OK only dismisses through the base listener.
     */
    public static SafeDialog createOkDialog (final Activity activity, final String message) {
        final CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setMessage(message).noTitleBar().setPositiveButton(GBApplication.getInstance().getAppSettings().getOkString(), new SafeDialogListener());
        return builder.create();
    }

    /**
     * Scanner warning with a title, a message and one OK button that runs the caller's listener.
     */
    public static SafeDialog createScannerDialog(final Activity activity, final SafeDialogListener positiveButtonListener){
        final GBApplication application = GBApplication.getInstance();
        final CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setTitle(application.getAppSettings().getScannerWarningTitle())
            .setMessage(application.getAppSettings().getScannerWarningText())
            .setPositiveButton(GBApplication.getInstance().getAppSettings().getOkString(), positiveButtonListener);
        return builder.create();
    }

    public static SafeDialog createScannerManualInputDialog(final Activity activity, final CaptureActivity capture) {
        final GBApplication application = GBApplication.getInstance();
        // The builder is given both the capture activity and the calling activity, and the layout
        // is inflated with the capture activity as its context.
        final CustomDialog.Builder builder = new CustomDialog.Builder(capture, activity);
        final StyledScrollView layout = (StyledScrollView) View.inflate(capture, R.layout.dialog_edittext, null);
        final StyledTextView title = (StyledTextView) layout.findViewById(R.id.dialog_label);
        final StyledEditTextView name = (StyledEditTextView) layout.findViewById(R.id.dialog_edittext);

        configureScannerManualName(name);
        configureScannerManualLayout(layout);
        configureScannerManualTitle(title);
        builder.setTitle(application.getAppSettings().getScannerManualInputTitle())
        .setContentView(layout)
        .setPositiveButton(application.getAppSettings().getOkString(), new SafeDialogListener() {

            @Override
            public void afterDismiss() {
                // This runs after the dialog has closed, and text that VerifyFields treats as null
                // gets a keyed toast in the default brand instead of a scan result.
                if( VerifyFields.isNull(name.getText().toString())){
                    ToastFactory.showMessage (activity, "barcode_scanner|manual_input|empty_input", application.getAppSettings().getDefaultBrand());
                }
                else{
                    // The message targets the capture handler as it is at this point and carries
                    // an intent built from the calling activity's action and the typed text.
                    final Message message = Message.obtain(capture.getHandler(), com.JaltaTix.finder.R.id.zxinglib_return_scan_result);
                    message.obj = Intents.getQRIntent(activity.getIntent().getAction(),name.getText().toString());
                    // Wait briefly for the capture handler to become available
                    int timeout = 0;
                    // The loop polls at most 10 times at 50 ms each, about 500 ms in total, and it
                    // stops as soon as a handler is present.
                    while(timeout < 10 && (capture == null || capture.getHandler() == null))
                    {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        timeout++;
                    }
                    if(capture.getHandler() == null){
                        LogUtils.v("TAG", "Capture handler null");
                    }
                    else{
                        // The result is delivered 1500 ms later, so the capture activity does not
                        // receive it at once.
                        capture.getHandler().sendMessageDelayed(message, 1500);
                    }
                    // The static caller is cleared for any non-empty input, whether or not the
                    // message was sent.
                    IntentIntegrator.caller = null;
                }
            }

        });
        return builder.create("ManualInput");
    }


    private static void configureScannerManualName(StyledEditTextView name) {
        // Plain text, without suggestions.
        name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        name.setID("ManualScannerInput");
        ViewStyler.styleView(name);
    }



    private static void configureScannerManualLayout(StyledScrollView layout) {
        layout.setBackgroundColor(Color.WHITE);
        layout.setID("ManualInputScrolly");
        ViewStyler.styleView(layout);
    }



    private static void configureScannerManualTitle(StyledTextView title) {
        title.setID("title");
        ViewStyler.styleView(title);
    }

}
