package com.solbetor.finder.ui.dialogs;

import android.content.DialogInterface;

/**
 * A dialog button listener that dismisses the dialog and then runs afterDismiss.
 */
public class SafeDialogListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        afterDismiss();
    }

    /**
     * What the button does once its dialog is gone; a plain listener only dismisses.
     */
    public void afterDismiss() {
    }
}
