/*
 * Builds the app's message dialog from values gathered by the Builder. The setters only record
 * values; create() then stacks an optional title, the message view, an optional content view and a
 * row of up to two buttons in one vertical layout. It styles the whole tree under the builder's
 * brand, and only then decides whether the message shows and sets cancel and dismiss behaviour.
 * Each create() call builds a new dialog from the builder's current values. A button click goes to
 * its DialogInterface listener with the dialog and the matching BUTTON_ constant.
 */
package com.solbetor.finder.ui.dialogs;

import BradeVik.StyledButtonView;
import BradeVik.StyledLinearLayout;
import BradeVik.StyledTextView;
import BradeVik.ViewStyler;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.solbetor.finder.R;
import com.solbetor.finder.screens.StandardActivity;
import com.solbetor.finder.utils.UIUtils;

import jim.h.common.android.lib.zxing.CaptureActivity;

/**
 * The app's message dialog: a title, a message or a content view, and up to two buttons, all
 * styled under the dialog's id. Built through the Builder.
 */
public class CustomDialog extends SafeDialog {

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Defaults: a title bar, a cancelable dialog, a visible positive button, brand -1 and an empty
     * id.
     */
    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private View contentView;
        private boolean hasTitleBar = true;
        private boolean cancelable = true;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private boolean positiveButtonVisible = true;
        private DialogInterface.OnCancelListener onCancelListener;
        private StandardActivity reenableActivity;
        private int brand = -1;
        private String id = "";

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The dialog belongs to the scanner screen, which shows it over the activity that
         * started the scan.
         */
        public Builder(CaptureActivity capture, Activity activity) {
            this.context = capture;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Shown in place of the message.
         */
        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        /**
         * The title stays hidden even when one is set.
         */
        public Builder noTitleBar() {
            hasTitleBar = false;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * The button is added only when the listener is non-null; text without a listener gives no
         * button.
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        /**
         * As with the positive button, a null listener means no negative button.
         */
        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * False hides the positive button even when its listener is set.
         */
        public Builder setPositiveButtonVisible(boolean visible) {
            positiveButtonVisible = visible;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            this.onCancelListener = onCancelListener;
            return this;
        }

        /**
         * The activity's buttons are enabled again once the dialog is dismissed.
         */
        public Builder setReenableButtons(StandardActivity activity) {
            reenableActivity = activity;
            return this;
        }

        /**
         * The brand and the id the dialog's views are styled under.
         */
        public Builder setID(int brand, String id) {
            this.brand = brand;
            this.id = id;
            return this;
        }

        /**
         * A titled message with one button that only closes it.
         */
        public Builder createMessagePopup(String title, String message, String okText, int brand, String id) {
            // SafeDialogListener dismisses the dialog on the click and runs nothing else, so the
            // button only closes the popup.
            return setTitle(title).setMessage(message).setPositiveButton(okText, new SafeDialogListener()).setID(brand, id);
        }

        /**
         * Replaces any id given to setID; the brand set there is kept.
         */
        public CustomDialog create(String id) {
            this.id = id;
            return create();
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // 12 dp in pixels, for example 24 px at density 2, used around the layout and below
            // the title and message.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());

            // The title is drawn by titleView inside the layout, so the window's own title is
            // removed; Android requires this before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            StyledLinearLayout layout = new StyledLinearLayout(id, context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(padding, padding, padding, padding);

            StyledTextView titleView = new StyledTextView("Title", context);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setPadding(0, 0, 0, padding);
            titleView.setDefaultText(title);
            // A null title or noTitleBar hides the title, while an empty string title still leaves
            // it visible.
            titleView.setVisibility(hasTitleBar && title != null ? View.VISIBLE : View.GONE);
            layout.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // The message view always exists, because callers look it up by R.id.dialog_message.
            StyledTextView messageView = new StyledTextView("Message", context);
            messageView.setId(R.id.dialog_message);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            messageView.setPadding(0, 0, 0, padding);
            messageView.setDefaultText(message);
            layout.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Android refuses a child that already has a parent, so the content view goes through
            // removeViewParent before it is added, which lets a view from an earlier dialog be
            // passed again.
            if (contentView != null) {
                UIUtils.removeViewParent(contentView);
                layout.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            StyledLinearLayout buttons = new StyledLinearLayout("Buttons", context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            // The negative button is added first, so it sits left of the positive one; with weight
            // 1 and width 0 both share the row equally, and a single button fills it.
            if (negativeListener != null) {
                buttons.addView(createButton(dialog, "NegativeButton", negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE),
                        new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            if (positiveListener != null && positiveButtonVisible) {
                buttons.addView(createButton(dialog, "PositiveButton", positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE),
                        new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            // Without any button the empty row is left out, so it adds no space.
            if (buttons.getChildCount() > 0) {
                layout.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // This runs once the tree is complete, so the buttons and any content view are styled
            // along with the title and message.
            ViewStyler.styleViewWithChildren(layout, brand);
            // Shown once styled, as the message may be the text stored for the dialog's id.
            messageView.setVisibility(messageView.getText().length() > 0 && contentView == null ? View.VISIBLE : View.GONE);

            dialog.setContentView(layout);
            // With false, the back key and touches outside do not close the dialog, so
            // onCancelListener is not reached that way.
            dialog.setCancelable(cancelable);
            if (onCancelListener != null) {
                dialog.setOnCancelListener(onCancelListener);
            }
            if (reenableActivity != null) {
                // Copied to a final local for the anonymous listener, so later builder calls do
                // not change what this dialog re-enables.
                final StandardActivity activity = reenableActivity;

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        activity.enableButtons();
                    }
                });
            }
            return dialog;
        }

        /**
         * which is the DialogInterface.BUTTON_ constant handed back to the listener, so one
         * listener can tell both buttons apart.
         */
        private StyledButtonView createButton(final CustomDialog dialog, String buttonId, String text,
                final DialogInterface.OnClickListener listener, final int which) {
            StyledButtonView button = new StyledButtonView(buttonId, context);

            button.setDefaultText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click does not dismiss the dialog by itself; the listener must, as
                    // SafeDialogListener does.
                    listener.onClick(dialog, which);
                }
            });
            return button;
        }
    }
}
