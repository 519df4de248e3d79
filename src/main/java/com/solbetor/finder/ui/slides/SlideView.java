/*
 * Turns a Slide's tree of items into nested views. The constructor adds the root layout, and
 * createLayout walks each layout's items through createItem, which recurses into nested layouts,
 * builds images, labels and dividers, and returns null for any other item type, which is then
 * skipped. Each layout's orientation decides how its children are sized. The imageNumber counter
 * is shared by the whole tree, so each image in a slide gets its own cache name.
 */
package com.solbetor.finder.ui.slides;

import BradeVik.StyledLinearLayout;
import BradeVik.ViewStyler;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solbetor.finder.R;
import com.solbetor.finder.entities.slides.Slide;
import com.solbetor.finder.entities.slides.SlideCell;
import com.solbetor.finder.entities.slides.SlideDivider;
import com.solbetor.finder.entities.slides.SlideImage;
import com.solbetor.finder.entities.slides.SlideItem;
import com.solbetor.finder.entities.slides.SlideLabel;
import com.solbetor.finder.entities.slides.SlideLayout;
import com.solbetor.finder.screens.StandardActivity;
import com.solbetor.finder.ui.StandardLinearLayout;
import com.solbetor.finder.ui.StandardTextView;
import com.solbetor.finder.ui.WebImageView;
import com.solbetor.finder.utils.DisplayUtils;

import java.util.List;

/**
 * One slide: its root layout with the nested layouts, cells, images, labels and dividers, each
 * styled by its StyleId. A tapped cell reaches the activity's click handling with the id
 * SLIDE_VIEW_ID and the SlideCell (AppSectionId, Url) as its tag. The slide's schedule id is kept
 * in the tag R.id.slide_schedule_id.
 */
public class SlideView extends StyledLinearLayout {

    /**
     * Set as the id of every cell, so the activity's click handler can tell slide cells apart and
     * read the SlideCell from the plain tag.
     */
    public static final int SLIDE_VIEW_ID = 7564301;

    /**
     * Orientation value 0 means a row; any other value gives a column.
     */
    private static final int ORIENTATION_ROW = 0;

    private final StandardActivity activity;
    private final int brand;
    /**
     * Goes up by one for each image in creation order, giving cache names such as slide_12_0 and
     * slide_12_1 for schedule 12.
     */
    private int imageNumber = 0;

    public SlideView(Slide slide, StandardActivity activity) {
        super("", activity);
        this.activity = activity;
        this.brand = activity.getBrand();
        setOrientation(VERTICAL);
        // Stored under a keyed tag, so it does not clash with the plain tag that cells carry.
        setTag(R.id.slide_schedule_id, slide.getSlideScheduleId());
        // A slide without a root layout stays an empty vertical view.
        if (slide.getRootLayout() != null) {
            addView(createLayout(slide.getRootLayout(), slide.getSlideScheduleId()),
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    private View createItem(SlideItem item, int scheduleId) {
        if (item instanceof SlideLayout) {
            return createLayout((SlideLayout) item, scheduleId);
        } else if (item instanceof SlideImage) {
            return createImage((SlideImage) item, scheduleId);
        } else if (item instanceof SlideLabel) {
            StandardTextView label = new StandardTextView(getStyleId(item), brand, activity);
            // A null label text is shown as an empty string.
            label.setDefaultText(((SlideLabel) item).getText() == null ? "" : ((SlideLabel) item).getText());
            return label;
        } else if (item instanceof SlideDivider) {
            SlidesDividerView divider = new SlidesDividerView(getStyleId(item), activity);
            // The style is applied first. Only if it set no background does the divider fall back
            // to the separator colour, so the line stays visible; its constructor already makes it
            // at least one pixel high.
            ViewStyler.styleView(divider, brand);
            if (divider.getBackground() == null) {
                divider.setBackgroundColor(getResources().getColor(R.color.separator_color));
            }
            return divider;
        }
        return null;
    }

    /**
     * A layout, or a cell (a tappable layout), with its items in a row or a column.
     */
    private StandardLinearLayout createLayout(SlideLayout slideLayout, int scheduleId) {
        StandardLinearLayout layout = new StandardLinearLayout(getStyleId(slideLayout), brand, activity);
        boolean isRow = slideLayout.getOrientation() == ORIENTATION_ROW;
        layout.setOrientation(isRow ? HORIZONTAL : VERTICAL);

        // A cell is a layout that can be tapped. The activity becomes its click listener, and the
        // cell object itself travels as the tag.
        if (slideLayout instanceof SlideCell) {
            layout.setId(SLIDE_VIEW_ID);
            layout.setTag(slideLayout);
            layout.setClickable(true);
            layout.setOnClickListener(activity);
        }

        List<SlideItem> items = slideLayout.getItems();
        if (items != null) {
            for (SlideItem item : items) {
                View child = createItem(item, scheduleId);
                if (child != null) {
                    LinearLayout.LayoutParams params;
                    // In a row, width 0 with weight 1 shares the width equally, so three items get
                    // a third each; in a column, each item takes the full width.
                    if (isRow) {
                        params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    } else {
                        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    }
                    layout.addView(child, params);
                }
            }
        }
        return layout;
    }

    private View createImage(SlideImage slideImage, int scheduleId) {
        // The cache name combines the schedule id with the running image number. The image is
        // requested at the full display width with height 0.
        WebImageView image = new WebImageView(slideImage.getImageUrl(), "", "slide_" + scheduleId + "_" + imageNumber++,
                activity, DisplayUtils.getWidth(activity), 0);
        image.setStyleId(getStyleId(slideImage));
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return image;
    }

    /**
     * A missing style id becomes an empty string.
     */
    private static String getStyleId(SlideItem item) {
        return item.getStyleId() == null ? "" : item.getStyleId();
    }
}
