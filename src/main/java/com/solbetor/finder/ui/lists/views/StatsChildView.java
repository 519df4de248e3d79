/*
 * A padded row for a stats group that shows one field's name and value side by side inside a
 * vertical container. A separator sits above the name and value, and a second one below them is
 * shown only for the last field. update picks the field by position from a Row and sets both
 * texts. It decides the last field by counting back from the end of the field list, one further
 * when the row has a footer.
 */
package com.solbetor.finder.ui.lists.views;

import BradeVik.StyledImageView;
import BradeVik.StyledViewInterface.DrawableHolder;
import BradeVik.ViewStyler;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solbetor.finder.R;
import com.solbetor.finder.application.AppSettings;
import com.solbetor.finder.entities.rewards.Field;
import com.solbetor.finder.entities.rewards.Row;
import com.solbetor.finder.ui.StandardLinearLayout;
import com.solbetor.finder.ui.StandardTextView;
import com.solbetor.finder.utils.UIUtils;
import com.solbetor.finder.utils.VerifyFields;

public class StatsChildView extends StandardLinearLayout {
    private final StandardTextView title;

    private final StandardTextView value;

    private final View bottomSeperator;

    private final StandardLinearLayout container;

    public StatsChildView(int brand, Context context) {
        super("", brand, context);

        double density = UIUtils.getDensity(context);

        // Adds 10 density-scaled pixels on the left and right around the container.
        setPadding((int) (10 * density), 0, (int) (10 * density), 0);
        ViewStyler.styleView(this, brand);

        container = new StandardLinearLayout("StatsScreen.ChildView", brand, context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackground(AppSettings.statsScreenGroupChildBackgoundDrawables, R.drawable.stats_container_reference, context, "StatsScreenGroupChildBack");

        addView(container, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        // Must follow the assignment of container, because addSeperator adds into it. This
        // separator sits above the title/value line.
        addSeperator(brand, context);

        // Given weight 1, so this horizontal line takes the container's remaining height.
        StandardLinearLayout horizontalSectionLayout = UIUtils.addLinearToLayout(true, ".Horiz", brand, container, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f), Gravity.CENTER_VERTICAL, context);

        title = UIUtils.addTextToLayout("", ".Title", brand, horizontalSectionLayout, context);
        // Width 0 with weights 3 and 1 splits the line so the title gets three quarters of the
        // width and the value one quarter.
        title.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3.0f));
        title.setPadding((int) (10 * density), 0, 0, 0);
        title.setTextSize(14f);

        value = UIUtils.addTextToLayout("", ".Value", brand, horizontalSectionLayout, context);
        value.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        value.setGravity(Gravity.CENTER);
        value.setTextSize(24f);

        // The bottom separator is added last so it sits below the line and starts hidden.
        bottomSeperator = addSeperator(brand, context);
        bottomSeperator.setVisibility(View.GONE);
    }

    /**
     * The separator's height is its drawable's intrinsic height, so that drawable must already be
     * set when the layout params are made. FIT_XY stretches it across the full width.
     */
    private View addSeperator(int brand, Context context) {
        StyledImageView seperator = new StyledImageView(".Seperator", brand, context);
        container.addView(seperator);
        ViewStyler.setBackground(seperator, new DrawableHolder(AppSettings.statsScreenGroupChildHorizontalStrokeDrawables, UIUtils.NO_DRAWABLE, "StatsSeperator"));
        seperator.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, seperator.getDrawable().getIntrinsicHeight(), 0));
        seperator.setScaleType(ImageView.ScaleType.FIT_XY);

        return seperator;
    }

    public void update(Row row, int position) {

        // get throws if position is outside the field list.
        Field fieldEntry = row.getFields().get(position);
        
        setTitle(fieldEntry.getName());
        setValue(fieldEntry.getValue());
        
        int lastChild = row.getFields().size()-1;
        
        // A footer takes the last field slot
        if(!VerifyFields.isNull(row.getFooter())) {
            // Example: 5 fields with a footer gives lastChild 3, so position 3 shows the bottom
            // separator and position 4 does not.
            lastChild--;
        }
        
        setAsLastRow(position == lastChild);
    }

    public void setTitle(String text) {
        title.setDefaultText(text);
    }

    public void setValue(String text) {
        value.setDefaultText(text);
    }

    /**
     * update calls this on every bind, so a reused view does not keep a separator from an earlier
     * row.
     */
    public void setAsLastRow(boolean isLastRow) {
        if (isLastRow)
            bottomSeperator.setVisibility(View.VISIBLE);
        else
            bottomSeperator.setVisibility(View.GONE);
    }
}
