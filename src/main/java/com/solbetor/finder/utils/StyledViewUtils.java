/*
 * Builds view keys from the view hierarchy and looks up brand-specific label text in styled data,
 * falling back to the label itself.
 */
package com.solbetor.finder.utils;

import BradeVik.IDView;

import android.view.View;

import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.entities.styledviewdata.StyledLabel;

public class StyledViewUtils {

    /**
     * Walks from the view up to the root, putting each IDView ID or string tag in front of the
     * result, so ancestors come first. Example: parent "list" and child tag "row" give "listrow".
     * Views with neither add nothing.
     */
    public static String getUniqueID (View view) {
        StringBuffer uniqueID = new StringBuffer();

        while (view != null) {
            String id = "";
            if (view instanceof IDView) {
                id = ((IDView)view).getID();
            } else if (view.getTag() instanceof String) {
                id = (String)view.getTag();
            }

            if (!VerifyFields.isNull(id))
                uniqueID = uniqueID.insert(0, id);

            if (view.getParent() instanceof View)
                view = (View)view.getParent();
            else
                view = null;
        }

        return uniqueID.toString();
    }

    public static String getText(String label, int brand) {
        GBApplication globals = GBApplication.getInstance();
        // Only the lookup key uses underscores: "Sign In" is looked up as "Sign_In", but the
        // fallback keeps the spaces. A negative brand means the default brand.
        String newLabel = label.replace(" ", "_");

        if (brand < 0)
            brand = globals.getAppSettings().getDefaultBrand();

        UIUtils.logID(newLabel + " basictext ");

        String text = label;
        StyledLabel styledLabel = (StyledLabel) UIUtils.getData(brand, newLabel);
        if (styledLabel != null)
            text = styledLabel.getText();

        return text;
    }
}
