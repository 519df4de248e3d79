/*
 * A vertical button that shows an icon above a label and paints a numeric badge and an optional
 * asterisk over the icon after its normal drawing. The constructor creates the state arrays and
 * loads the two badge bitmaps, which are static and so shared by every instance. It then adds the
 * icon and the label. updateView fills the button from a MainScreenAdapterModel and sets its IDs,
 * text, icon, analytics action and click listener. The badge and asterisk setters only store a
 * value and invalidate, so the drawing happens in the next draw pass.
 */
package com.solbetor.finder.ui.lists.views;

import BradeVik.StyledImageView;
import BradeVik.StyledLinearLayout;
import BradeVik.StyledTextView;
import BradeVik.ViewStyler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solbetor.finder.R;
import com.solbetor.finder.application.Analytics;
import com.solbetor.finder.application.AppSettings;
import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.controllers.BadgeFactory;
import com.solbetor.finder.objects.models.AppSections;
import com.solbetor.finder.objects.models.MainScreenAdapterModel;
import com.solbetor.finder.screens.StandardInterface;
import com.solbetor.finder.utils.PArray;

public class MainScreenButton extends StyledLinearLayout implements View.OnClickListener {
    /**
     * Used as the label text size and also as a density multiplier for the label's bottom padding
     * and the badge's side padding.
     */
    private static final int TEXT_SIZE = 10;

    private final Context context;
    /**
     * Static, so they are decoded once and reused by all buttons; populateButtons decodes them
     * again only when leftCircle is null or recycled.
     */
    private static Bitmap leftCircle;
    private static Bitmap rightCircle;
    private StyledImageView icon;
    private StyledTextView label;
    private boolean allowClick = true;
    /**
     * An empty string means no badge is drawn.
     */
    private String badgeNumber = "";
    private int yPadding = 0;
    private boolean showAsterisk = false;
    private final GBApplication application = GBApplication.getInstance();
    /**
     * Lets the anonymous icon subclass reach this button, since inside that subclass "this" is the
     * icon.
     */
    private final MainScreenButton thisLayout;
    private PArray stackedDrawables;
    private PArray states;


    public MainScreenButton(String id, Context context) {
        super(id, context);
        this.context = context;
        thisLayout = this;

        // The arrays are created with argument 4 and handed to the base class through setArrays
        // before any styling is applied.
        if(stackedDrawables == null) {
            stackedDrawables = new PArray(4);
            states = new PArray(4);
        }
        setArrays(stackedDrawables,states);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER);


        yPadding = (int) (application.getAppSettings().getMainScreenButtonsExtraPadding().getY() * getResources().getDisplayMetrics().density) * 0;

        populateButtons();
    }

    /**
     * Badge and asterisk are painted after super.draw, so they sit above the background and the
     * child views; setWillNotDraw(false) in populateBigButton is what makes this layout's draw run
     * at all.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        addBadge(canvas);
        addAsterisk(canvas);
    }

    private void addAsterisk(Canvas canvas) {
        
        if(showAsterisk) {
            BitmapDrawable asterixDraw = (BitmapDrawable) getResources().getDrawable(R.drawable.asterix_large);

            // Centres the asterisk on the icon's right edge when the icon is horizontally centred,
            // e.g. width 200, icon 80, asterisk 30 gives x = 125, spanning 125 to 155 around the
            // edge at 140. The y position centres it on the icon's top, clamped at 0.
            int xPadding = (getWidth()+icon.getWidth()-asterixDraw.getIntrinsicWidth())/2;
            int yPadding = Math.max(icon.getTop() - (asterixDraw.getIntrinsicHeight()/2),0);
            canvas.drawBitmap(asterixDraw.getBitmap(),xPadding,yPadding,new Paint());
        }
    }


    private void addBadge(Canvas canvas) {
        if (!"".equals(badgeNumber) && icon!=null) {
            String text = badgeNumber;

            Rect bounds = new Rect();
            float density = getResources().getDisplayMetrics().density;

            Paint paint = new Paint();
            paint.setColor(Color.WHITE);

            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setTextSize(17 * density);
            paint.getTextBounds(text, 0, text.length(), bounds);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setStrokeWidth((float) (1.2 * density));
            
            int safetyPadding = (int) (TEXT_SIZE*density);

            // The badge is at least as wide as both circle halves together and otherwise as wide
            // as the text plus padding on each side.
            int requiredWidth = Math.max(bounds.right - bounds.left + (2 * safetyPadding), leftCircle.getWidth() + rightCircle.getWidth());
            float textWidth = paint.measureText(text);

            // Example at density 2: width 200, icon 80, text bounds 16, measured text 18, padding
            // 20, circles 40 each gives requiredWidth max(56, 80) = 80, leftPadding
            // (200+80-80-18)/2 = 91, and x passed to the factory 40 + 91 = 131.
            int leftPadding = (int) ((getWidth()+icon.getWidth()-requiredWidth-textWidth)/2);
            
            // The badge top is half a circle height above the icon top but never less than 4
            // density-scaled pixels from the button's top.
            int topPadding = (int) Math.max(icon.getTop() - (leftCircle.getHeight()/2),4*density);
            BadgeFactory badgeFactory = BadgeFactory.getInstance(getContext());
            badgeFactory.addBadge(text, (icon.getWidth()/2)+leftPadding, topPadding, 1.0f, canvas, this.context);
        }
    }

    private void populateButtons() {
        // The context is cast to StandardInterface, so the button can only be built with a context
        // that implements it.
        if (leftCircle == null || leftCircle.isRecycled()) {
            leftCircle = ((StandardInterface) context).decodeResource(getResources(), R.drawable.badge_left, true);
            rightCircle = ((StandardInterface) context).decodeResource(getResources(), R.drawable.badge_right, true);
        }

        populateBigButton();
    }

    private void populateBigButton() {

        float density = getResources().getDisplayMetrics().density;
        
        setBackground(AppSettings.mainScreenButtonDrawables, R.drawable.home_button_reference, context, "main_screen_button_back");
        this.setWillNotDraw(false);

        addBigButtonIcon(density);
        addBigButtonLabel(density);
        
        this.setFocusable(true);
        icon.setFocusable(false);
        label.setFocusable(false);
        this.setFocusable(true);
        this.setWillNotDraw(false);
        this.setClickable(true);
    }



    /**
     * The icon is disabled and not clickable. It forwards its touches to the whole button and
     * mirrors the button's pressed state, so pressing the icon presses the button.
     */
    private void addBigButtonIcon(float density) {
        icon = new StyledImageView("button_icon", context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Forward touches on the icon to the whole button
                thisLayout.onTouchEvent(event);

                return super.onTouchEvent(event);

            }
        };
        icon.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.0f));
        icon.setAdjustViewBounds(false);
        icon.setClickable(false);
        icon.setEnabled(false);
        icon.setDuplicateParentStateEnabled(true);

        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.0f));
    }
    

    private void addBigButtonLabel(float density) {
        label = new StyledTextView("label", context);
        label.setTextSize(TEXT_SIZE);

        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.BLACK);
        label.setDuplicateParentStateEnabled(true);
        label.setID("label");
        label.setPadding(0, 0, 0, (int) (TEXT_SIZE*density));
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }


    /**
     * When the icon has a drawable, the width is the icon background's intrinsic width plus this
     * view's horizontal padding; otherwise it is the button background's width, and with neither
     * nothing changes.
     */
    public void setMinimumWidth() {
        if (icon.getDrawable() != null) {
            this.setMinimumWidth(icon.getBackground().getIntrinsicWidth() + this.getPaddingLeft() + this.getPaddingRight());
        } else if (this.getBackground() != null) {
            this.setMinimumWidth(this.getBackground().getIntrinsicWidth());
        }
    }


    public void setBadgeNumber(String value) {
        this.badgeNumber = value;
        invalidate();
    }


    public void setBadgeAsterisk(boolean isVisible) {
        this.showAsterisk = isVisible;
        invalidate();
    }


    public void setFontSize(int fontSize) {
    }


    public void setIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    public void setIcon(int[] drawableResources, int referenceDrawable, String backCode) {
        icon.setImage(drawableResources, referenceDrawable, getContext(), "main_screen_icon"+getID());
    }

    public void setText(String text) {

        label.updateDefaultText(text,-1);
    }


    public String getText() {
        return label.getText().toString();
    }


    @Override
    public void onClick(View v) {
        // performClick only proceeds while allowClick is true. It is opened for this call and set
        // back afterwards.
        boolean allowed = this.allowClick;
        this.allowClick = true;
        performClick();
        this.allowClick = allowed;

    }


    /**
     * Gates the normal click dispatch on allowClick: when it is false the listener is not called
     * and false is returned.
     */
    @Override
    public boolean performClick() {
        if (allowClick)
            return super.performClick();
        else return false;
    }


    /**
     * A view that still has a parent cannot be added to another ViewGroup, so a reused button is
     * detached first.
     */
    public void clearParent() {
        if (this.getParent() != null)
            ((ViewGroup) this.getParent()).removeView(this);
    }




    public void updateView(MainScreenAdapterModel button, View.OnClickListener listener) {
        // The string style ID (setID) and the numeric view ID (setId) are separate values, both
        // taken from the model.
        setID(button.getStyleId());
        setText(button.getTitle());
        setIcon(button.getIcon());
        setId(button.getButtonId());
        setAnalyticsAction(button);
        setOnClickListener(listener);
        setTag(button.getTag());
        this.setVisibility(View.VISIBLE);
    }


    /**
     * The action name is the section name for the button's ID, recorded with the prefix "Open ".
     */
    private void setAnalyticsAction(MainScreenAdapterModel button) {

        String action = AppSections.getNameForId(button.getButtonId());

        // For web view buttons only, the title is appended so the action reads like "Name (Title)".
        if (button.getButtonId() == AppSections.WEBVIEW) {
            action += " (" + button.getTitle() + ")";
        }

        Analytics.addAction(this, "Open ", action);

    }


    @Override
    public String toString() {
        return "MainButton " + getText();
    }


    public void updateViewWithStyle(MainScreenAdapterModel button, View.OnClickListener listener) {
        updateView(button, listener);
        // Styling runs after updateView, so the style ID just set by the model applies to the
        // button and its children.
        ViewStyler.styleViewWithChildren(this, brand);
    }

    @Override
    public boolean alwaysStyleWithChildren() {
        return true;
    }
}
