package BradeVik;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.solbetor.finder.entities.styledviewdata.StateColor;
import com.solbetor.finder.utils.UIUtils;
import com.solbetor.finder.utils.VerifyFields;

/**
 * Styled under its String tag. A Spinner whose item texts take the font and text colour of its style.
 */
public class StyledSpinner extends Spinner {
    private Typeface typeface;
    private StateColor textColor;

    public StyledSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Uses the downloaded font of that name; a font that cannot be read leaves the default.
     */
    public void setFont(String font) {
        if (!VerifyFields.isNull(font)) {
            try {
                typeface = UIUtils.getFont(font, getContext());
            } catch (RuntimeException e) {
                typeface = null;
            }
            applyToItems();
        }
    }

    public void setTextColor(StateColor textColor) {
        this.textColor = textColor;
        applyToItems();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyToItems();
    }

    private void applyToItems() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            if (child instanceof TextView) {
                if (typeface != null) {
                    ((TextView) child).setTypeface(typeface);
                }
                if (textColor != null) {
                    ((TextView) child).setTextColor(UIUtils.getColorForState(child, textColor));
                }
            }
        }
    }
}
