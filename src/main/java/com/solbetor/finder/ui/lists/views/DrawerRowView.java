/*
 * Builds one row of a side drawer from a DrawerRowModel: an icon on the left, a column with title
 * and subtitle in the middle, and a count badge on the right. The constructor sets only the row
 * itself (padding, id, click listener, tag). addToView must then run once to create the child
 * views. After that, updateView can rebind the same row to another model, since it writes through
 * the child fields that addToView fills. The badge shows only when its text is neither empty nor
 * "0" and the model allows it.
 */
package com.solbetor.finder.ui.lists.views;

import BradeVik.StyledImageView;
import BradeVik.StyledLinearLayout;
import BradeVik.StyledRelativeLayout;
import BradeVik.StyledTextView;
import BradeVik.ViewStyler;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solbetor.finder.application.Analytics;
import com.solbetor.finder.objects.models.AppSections;
import com.solbetor.finder.objects.models.drawer.DrawerRowModel;
import com.solbetor.finder.screens.StandardActivity;
import com.solbetor.finder.ui.StandardLinearLayout;
import com.solbetor.finder.ui.StandardTextView;
import com.solbetor.finder.utils.UIUtils;
import com.solbetor.finder.utils.VerifyFields;

public class DrawerRowView extends StandardLinearLayout {

    /**
     * These sizes are scaled by the integer density before use, so 30 becomes 60 px at density 2.
     */
    private static final int BADGE_MINIMUM_WIDTH = 30;
    private static final int TEXT_LEFT_PADDING = 10;
    private static final int BADGE_TEXT_PADDING = 6;
    private static final int BADGE_CORNER_RADIUS = 6;
    private static final int MINIMUM_TEXT_WIDTH = 30;
    private static final int ICON_PADDING = 8;
    private final StandardActivity standardActivity;
    private StyledImageView drawerIconImageView;
    private StandardTextView titleTextView;
    private StandardTextView subtitleTextView;
    private DrawerRowModel drawerRowModel;
    private StyledTextView badgeTextView;
    /**
     * The density is cut to an int, so 2.625 becomes 2 and 1.5 becomes 1; all scaled sizes in the
     * row use this truncated value.
     */
    private int density;

    public DrawerRowView(StandardActivity standardActivity, DrawerRowModel drawerRowModel) {
        super(drawerRowModel.getStyleId(), UIUtils.NO_BRAND, standardActivity);
        this.standardActivity = standardActivity;
        this.drawerRowModel = drawerRowModel;
        setRowProperties();
    }

    private void setRowProperties() {
        density = (int) standardActivity.getMetrics().density;
        // The padding values from the app settings are scaled by density; for example, Y = 4 at
        // density 3 gives 12 px above and below.
        int sideBarPaddingY = (standardActivity.getGBApplication().getAppSettings().getSideBarPadding().getY() * density);
        int sideBarPaddingX = (standardActivity.getGBApplication().getAppSettings().getSideBarPadding().getX() * density);
        setPadding(sideBarPaddingX, sideBarPaddingY, sideBarPaddingX, sideBarPaddingY);
        setEnabled(true);
        setId(drawerRowModel.getId());
        setOnClickListener(drawerRowModel.getClickListener());
        setGravity(Gravity.CENTER_VERTICAL);
        // The tag carries the model's extra value so code holding the view can read it back;
        // updateView sets it again for a new model.
        setTag(drawerRowModel.getExtra());
    }

    /**
     * The order sets the row from left to right: icon, then a text column of weight 1, then the
     * badge of weight 0. Analytics runs last, once the model is bound.
     */
    public void addToView() {
        addIcon();
        addText();
        addBadge();
        setAnalyticsAction();
    }

    private void addIcon() {
        drawerIconImageView = new StyledImageView("drawer_icon_nostyle", standardActivity);
        drawerIconImageView.setPadding(density * ICON_PADDING, density * ICON_PADDING, density * ICON_PADDING, density * ICON_PADDING);
        drawerIconImageView.setImageDrawable(drawerRowModel.getImageDrawable());
        drawerIconImageView.setRoundedCorner(drawerRowModel.getImageRoundedCorner());
        drawerIconImageView.setBorder(drawerRowModel.getImageBorder());
        addView(drawerIconImageView);
    }

    private void addText() {
        // Weight 1 makes the text column take all the width that the icon and the badge leave
        // free.
        StyledLinearLayout textLinearLayout = UIUtils.addLinearToLayout(false, "", UIUtils.NO_BRAND, this, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1), standardActivity);
        addTitleText(textLinearLayout);
        addSubtitleText(textLinearLayout);
    }

    private void addTitleText(StyledLinearLayout textLinearLayout) {
        titleTextView = UIUtils.addTextToLayout(drawerRowModel.getTitle(), "Text_styleonly", UIUtils.NO_BRAND, textLinearLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1), standardActivity);
        titleTextView.setPadding(density * TEXT_LEFT_PADDING, 0, 0, 0);
    }

    private void addSubtitleText(StyledLinearLayout textLinearLayout) {
        subtitleTextView = UIUtils.addTextToLayout(drawerRowModel.getSubtitle(), "Subtitle_styleonly", UIUtils.NO_BRAND, textLinearLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1), standardActivity);
        subtitleTextView.setPadding(density * TEXT_LEFT_PADDING, 0, 0, 0);
        // This runs after the text is set, so an empty subtitle is GONE and takes no space from
        // the title.
        setSubtitleVisibility();
    }

    /**
     * A null badge text hides the badge, as an empty one does.
     */
    private void addBadge() {
        try {
            addView(createDrawerBadge(drawerRowModel.getBadgeText()), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
            // The badge view is created first so that updateBadge finds badgeTextView set and can
            // apply both text and visibility.
            updateBadge(drawerRowModel.getBadgeText());
        } catch (NullPointerException ignored) {
        }
    }

    private boolean isBadgeHidden(String badgeText) {
        // For example, "0" is hidden, while "3" is shown only when the model's isShowBadge is
        // true.
        return badgeText.equals("") || badgeText.equals("0") || !drawerRowModel.isShowBadge();
    }

    protected ViewGroup createDrawerBadge(String badgeText) {
        badgeTextView = new StyledTextView("BadgeText", standardActivity);
        StyledRelativeLayout badgeOuterContainerLayout = new StyledRelativeLayout("", standardActivity);
        StyledRelativeLayout badgeTextContainerLayout = new StyledRelativeLayout("SideBarBadge", standardActivity);

        // This styles the badge container with the brand the row inherits.
        ViewStyler.styleView(badgeTextContainerLayout, brand);

        // This is truncated the same way as the density field; with BADGE_TEXT_PADDING 6 at
        // density 2, the text gets 12 px on each side.
        int edgeWidth = (int) standardActivity.getMetrics().density;

        badgeTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0));
        badgeTextView.setPadding(edgeWidth * BADGE_TEXT_PADDING, 0, edgeWidth * BADGE_TEXT_PADDING, 0);
        badgeTextView.setTextColor(Color.WHITE);
        badgeTextView.setTextSize(16);
        badgeTextView.setGravity(Gravity.CENTER);

        badgeTextContainerLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        badgeTextContainerLayout.addView(badgeTextView);

        // Weight 0 keeps the badge at its wrapped width, and the gravity pins it right and
        // vertically centered.
        badgeOuterContainerLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
        badgeOuterContainerLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

        badgeOuterContainerLayout.addView(badgeTextContainerLayout);

        // The outer wrapper is what gets added to the row, but the badgeTextView field points at
        // the inner text, so later badge updates reach it directly.
        return badgeOuterContainerLayout;
    }

    public void updateView(DrawerRowModel drawerRowModel) {

        // The model is stored first because setAnalyticsAction and getTitle read the field rather
        // than the argument.
        setDrawerRowModel(drawerRowModel);
        setId(drawerRowModel.getId());
        setID("");
        setOnClickListener(drawerRowModel.getClickListener());
        setAnalyticsAction();
        setTag(drawerRowModel.getExtra());
        // Each child's style id is prefixed with the model's style id; for a style id "X", the
        // icon becomes "Xdrawer_icon_nostyle".
        updateStyleId(drawerRowModel.getStyleId());
        updateBadge(drawerRowModel.getBadgeText());
        updateIcon(drawerRowModel.getImageDrawable());
        updateSubtitleText(drawerRowModel.getSubtitle());
        updateTitleText(drawerRowModel.getTitle());
    }

    private void setAnalyticsAction() {
        String drawerRowTitle = AppSections.getNameForId(drawerRowModel.getId());
        // Only web view rows get their own title appended, so the label reads "<section name>
        // (<title>)".
        if (drawerRowModel.getId() == AppSections.WEBVIEW) {
            drawerRowTitle = drawerRowTitle + " (" + drawerRowModel.getTitle() + ")";
        }
        Analytics.addAction(this, "Open ", drawerRowTitle);
    }

    public void updateBadge(String badgeText) {
        // A null text, or a badge that was never created, takes the hidden path through
        // setBadgeVisibility("").
        if (VerifyFields.isNull(badgeText) || (badgeTextView == null)) {
            setBadgeVisibility("");
        } else {
            badgeTextView.updateDefaultTextNoStyle(badgeText);
            // The minimum width is the larger of the current width and 30 scaled units. Before the
            // first layout the width is 0, so density 2 gives 60 px. Because the current width
            // counts, a badge once laid out wide keeps at least that width when its text gets
            // shorter.
            badgeTextView.setMinWidth(Math.max(badgeTextView.getWidth(), BADGE_MINIMUM_WIDTH * (int) standardActivity.getMetrics().density));
            setBadgeVisibility(badgeText);
        }
    }

    /**
     * This needs addToView to have run, since all three child fields are dereferenced.
     */
    private void updateStyleId(String styleId) {

        drawerIconImageView.setID(styleId + "drawer_icon_nostyle");
        titleTextView.setID(styleId + "Text_styleonly");
        subtitleTextView.setID(styleId + "Subtitle_styleonly");
    }

    public void updateIcon(Drawable drawable) {
        boolean drawableValid = isIconDrawableValid(drawable);
        if (drawableValid) {
            drawerIconImageView.setImageDrawable(drawable);
        } else {
            // An invalid drawable clears the icon, so the image from a previous model does not
            // stay on a reused row.
            drawerIconImageView.setImageDrawable(null);
        }
        // The view is marked for a new layout pass so that a drawable of a different size is
        // measured again.
        drawerIconImageView.requestLayout();
        drawerIconImageView.forceLayout();
    }

    private void updateTitleText(String itemTitleText) {
        titleTextView.updateDefaultTextNoStyle(itemTitleText);
        titleTextView.requestLayout();
        titleTextView.forceLayout();
    }

    public String getTitle() {
        // A row with no model still gives a title, so toString never reads from a null model.
        if (drawerRowModel != null) {
            return drawerRowModel.getTitle();
        } else {
            return "";
        }
    }

    private void updateSubtitleText(String itemSubtitleText) {
        subtitleTextView.updateDefaultTextNoStyle(itemSubtitleText);
        setSubtitleVisibility();
        subtitleTextView.requestLayout();
        subtitleTextView.forceLayout();
    }

    private void setSubtitleVisibility() {
        // The subtitle is hidden when its text is null or empty, as judged by VerifyFields;
        // updateSubtitleText calls this again after each text change.
        if (VerifyFields.isNull(subtitleTextView.getText())) {
            subtitleTextView.setVisibility(GONE);
        } else {
            subtitleTextView.setVisibility(VISIBLE);
        }
    }

    private void setBadgeVisibility(String badgeText) {
        if (isBadgeHidden(badgeText)) {
            badgeTextView.setVisibility(GONE);
        } else {
            badgeTextView.setVisibility(VISIBLE);
        }
        requestLayout();
    }

    public DrawerRowModel getDrawerRowModel() {
        return drawerRowModel;
    }

    public void setDrawerRowModel(DrawerRowModel drawerRowModel) {
        this.drawerRowModel = drawerRowModel;
    }

    public String toString() {
        return "Drawer " + getTitle();
    }

    /**
     * This returns false for null, and for a StateListDrawable whose state array is null; every
     * other drawable counts as valid.
     */
    public boolean isIconDrawableValid(Drawable drawable) {
        boolean drawableValid = true;
        if (drawable == null) {
            drawableValid = false;
        } else if (drawable instanceof StateListDrawable) {
            int[] state = ((StateListDrawable) drawable).getState();
            if (state == null) {
                // Graphic is uninitialized
                drawableValid = false;
            }
        }
        return drawableValid;
    }
}
