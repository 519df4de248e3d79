package com.solbetor.finder.ui;

import BradeVik.StyledTextView;

import android.content.Context;
import android.util.AttributeSet;

import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.entities.styledviewdata.StyledLabel;
import com.solbetor.finder.utils.SFMessageFormatter;
import com.solbetor.finder.utils.UIUtils;
import com.solbetor.finder.utils.VerifyFields;

/**
 * The app's text view. A default text that is a key of the configured strings shows that
 * string, formatted with the view's arguments. The style's alignment applies only once enabled,
 * so gravity set in code is kept.
 */
public class StandardTextView extends StyledTextView {
    private boolean alignmentEnabled = false;

    public StandardTextView(String id, int brand, Context context) {
        super(id, context);
        styleWithBrand(brand);
    }

    public StandardTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setDefaultText(CharSequence text) {
        super.setDefaultText(resolveText(text));
    }

    public void setAlignmentEnabled(boolean alignmentEnabled) {
        this.alignmentEnabled = alignmentEnabled;
    }

    public boolean isAlignmentEnabled() {
        return alignmentEnabled;
    }

    /**
     * Plain text is looked up as a string key, with spaces as underscores, and the string found
     * is formatted with the arguments. Other text is kept as it is.
     */
    private CharSequence resolveText(CharSequence text) {
        if (!(text instanceof String) || VerifyFields.isNull((String) text)) {
            return text;
        }
        int textBrand = brand < 0 ? GBApplication.getInstance().getAppSettings().getDefaultBrand() : brand;
        Object label = UIUtils.getData(textBrand, ((String) text).replace(" ", "_"));
        if (!(label instanceof StyledLabel) || VerifyFields.isNull(((StyledLabel) label).getText())) {
            return text;
        }
        String resolved = ((StyledLabel) label).getText();

        if (getArgs() != null) {
            resolved = SFMessageFormatter.format(resolved, (Object[]) getArgs());
        }
        return resolved;
    }
}
