/*
 * An indeterminate progress spinner whose colour is set in code: the constructor switches it to
 * indeterminate mode, and setColor tints its spinning drawable.
 */
package com.solbetor.finder.ui.components;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * An indeterminate spinner whose colour is set in code.
 */
public class ColoredProgressBar extends ProgressBar {

    public ColoredProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void setColor(int colour) {
        if (getIndeterminateDrawable() != null) {
            // mutate gives this bar its own drawable state, so other bars using the same drawable
            // are not tinted too; SRC_IN keeps the drawable's shape and replaces its colour.
            getIndeterminateDrawable().mutate().setColorFilter(colour, PorterDuff.Mode.SRC_IN);
        }
    }
}
