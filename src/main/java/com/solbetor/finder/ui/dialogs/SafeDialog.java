package com.solbetor.finder.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A Dialog that is not shown once its activity is finishing, and whose dismiss does not fail
 * when the activity's window is already gone. Shown dialogs are kept until dismissed, so clear()
 * can close them all.
 */
public class SafeDialog extends Dialog {
    private static final List<SafeDialog> openDialogs = new ArrayList<SafeDialog>();

    private final Context owner;

    public SafeDialog(Context context) {
        super(context);
        this.owner = context;
    }

    public SafeDialog(Context context, int theme) {
        super(context, theme);
        this.owner = context;
    }

    @Override
    public void show() {
        if (owner instanceof Activity && (((Activity) owner).isFinishing() || ((Activity) owner).isDestroyed())) {
            return;
        }
        try {
            super.show();
            synchronized (openDialogs) {
                openDialogs.add(this);
            }
        } catch (WindowManager.BadTokenException e) {
            // The activity's window went away between the check and the show.
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        synchronized (openDialogs) {
            openDialogs.remove(this);
        }
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            // The window was already removed with its activity.
            e.printStackTrace();
        }
    }

    /**
     * Dismisses every dialog that is still open.
     */
    public static void clear() {
        List<SafeDialog> dialogs;

        synchronized (openDialogs) {
            dialogs = new ArrayList<SafeDialog>(openDialogs);
        }
        for (SafeDialog dialog : dialogs) {
            dialog.dismiss();
        }
    }
}
