package com.solbetor.finder.ui;

import BradeVik.StyledLinearLayout;

import android.content.Context;

/**
 * The app's linear layout; one built with an id and a brand styles itself.
 */
public class StandardLinearLayout extends StyledLinearLayout {

    public StandardLinearLayout(Context context) {
        super(context);
    }

    public StandardLinearLayout(String id, int brand, Context context) {
        super(id, context);
        styleWithBrand(brand);
    }
}
