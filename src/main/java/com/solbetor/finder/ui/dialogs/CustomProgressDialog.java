/*
 * Builds a cancelable loading dialog from the dialog_loading layout. It styles the layout and the
 * optional message, and tints the progress bar with the activity indicator color from app
 * settings. Builder.create constructs the dialog before it touches the static arrays, so the
 * constructor's lazy set-up has always run by the time the layout receives them. Cancelling the
 * dialog finishes the activity the Builder was given, while a touch outside the dialog does
 * nothing.
 */
package com.solbetor.finder.ui.dialogs;

import BradeVik.StyledLinearLayout;
import BradeVik.ViewStyler;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;

import com.solbetor.finder.R;
import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.ui.StandardTextView;
import com.solbetor.finder.ui.components.ColoredProgressBar;
import com.solbetor.finder.utils.PArray;

/**
*This class and its static inner class Builder is the reusable 
*activity indicator for the app.  The drawable and state caches are static 
*and shared by every instance.  Instances are built through the Builder.
*/
public class CustomProgressDialog extends SafeDialog {

    
    /**
     * Allocated by whichever constructor runs first and never reset afterwards; create hands it,
     * together with states, to each inflated layout.
     */
    private static PArray stackedDrawables;
    private static PArray states;
    
    public CustomProgressDialog(Activity context, int theme) {
        super(context, theme);
        // Only stackedDrawables is checked, which covers both arrays because they are always
        // assigned together.
        if (stackedDrawables == null) {
            stackedDrawables = new PArray(4);
            states = new PArray(4);
        }
    }
    
    public CustomProgressDialog(Activity context) {
        super(context);
        if (stackedDrawables == null) {
            stackedDrawables = new PArray(4);
            states = new PArray(4);
        }
    }
    

    public static class Builder {
        private final Activity context;
        private String message;
        private final GBApplication application;

        public Builder(Activity context) {
            this.context = context;
            this.application = GBApplication.getInstance();
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Resolves a string resource through the Builder's activity, so the argument must be a
         * valid string resource id.
         */
        public Builder setMessage(int message) {
            this.message = context.getString(message);
            return this;
        }

        /**
         * Create the custom dialog
         */
        public CustomProgressDialog create() {

            // instantiate the dialog with the custom Theme
            final CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.Dialog_Progress);

            StyledLinearLayout layout = (StyledLinearLayout) ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_loading, null);

            // Safe to read here only because the dialog was constructed above, which guarantees
            // both static arrays are non-null.
            layout.setArrays(stackedDrawables, states);
            
            layout.setID("progress_dialog");
            ViewStyler.styleView(layout);

            // With no message set, the message view keeps its layout defaults and is not given an
            // id or styled.
            if (message != null) {
                StandardTextView loadingMessage = (StandardTextView)layout.findViewById(R.id.dialog_loading_message);
                loadingMessage.setDefaultText(message);
                loadingMessage.setGravity(Gravity.CENTER_VERTICAL);
                loadingMessage.setID("LoadingMessage");
                ViewStyler.styleView(loadingMessage);
            }
        
            ColoredProgressBar progressBar = (ColoredProgressBar) layout.findViewById(R.id.dialog_loading_progress);
            // The color is read on each create call, so a settings change affects only dialogs
            // built afterwards.
            progressBar.setColor(application.getAppSettings().getActivityIndicatorColor());
            
            dialog.setContentView(layout);
            // The back button cancels the dialog and so fires the listener below.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                // cancelling the dialog closes the owning activity
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling finishes the Builder's activity rather than only dismissing the
                    // dialog.
                    Builder.this.context.finish();
                }
            });

            return dialog;
        }
    }
   
}
