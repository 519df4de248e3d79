package com.solbetor.finder.ui.slides;

import BradeVik.IDView;

import android.content.Context;
import android.view.View;

/**
 * A divider of a slide. Its divider style draws the line (SlidesDividerViewStyler); the style is
 * found under the divider's id.
 */
public class SlidesDividerView extends View implements IDView {

    private final String id;

    public SlidesDividerView(String id, Context context) {
        super(context);
        this.id = id;
        setMinimumHeight(Math.max(1, (int) getResources().getDisplayMetrics().density));
    }

    @Override
    public String getID() {
        return id;
    }
}
