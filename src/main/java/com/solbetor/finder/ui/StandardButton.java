package com.solbetor.finder.ui;

import BradeVik.StyledButtonView;

import android.content.Context;

/**
 * The app's button, styled at once with its brand.
 */
public class StandardButton extends StyledButtonView {

    public StandardButton(String id, int brand, Context context) {
        super(id, brand, context);
    }
}
