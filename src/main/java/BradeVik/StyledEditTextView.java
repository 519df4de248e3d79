/*
 * An EditText that keeps its own StyleState and draws the style's border over its text after each
 * draw. setDefaultText replaces the text with no textFromSettings guard, because the style's text
 * is used as the hint and never as the text. No constructor calls ViewStyler, so styling is left
 * to callers.
 */
package BradeVik;

import android.content.Context;
import android.graphics.Canvas;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

import com.solbetor.finder.ui.components.RoundedCornersDrawable;

/**
 * An EditText styled by ViewStyler under its id; a style's text becomes its hint.
 */
public class StyledEditTextView extends EditText implements StyleableView {
    private String id = "";
    private final StyleState style = new StyleState();

    public StyledEditTextView(String id, Context context) {
        super(context);
        this.id = id;
    }

    public StyledEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setID(String id) {
        this.id = id;
    }

    @Override
    public String getID() {
        return id;
    }

    public void setDefaultText(CharSequence text) {
        setText(text);
    }

    /**
     * The limit of the length filter, or 0 when the text has none.
     */
    public int getMaxLength() {
        // Only the first LengthFilter counts. For example, filters holding LengthFilter(20) give
        // 20, and an empty filter array gives 0.
        for (InputFilter filter : getFilters()) {
            if (filter instanceof InputFilter.LengthFilter) {
                return ((InputFilter.LengthFilter) filter).getMax();
            }
        }
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super.onDraw so the border sits over the text.
        RoundedCornersDrawable.drawBorder(canvas, this, style.border, style.roundedCorner);
    }

    @Override
    public StyleState getStyleState() {
        return style;
    }
}
