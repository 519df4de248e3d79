/*
 * A ScrollView that keeps its own StyleState and draws the style's border in dispatchDraw, after
 * its child, so the border sits over the scrolled content. Neither constructor calls ViewStyler;
 * styling is left to callers.
 */
package BradeVik;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.solbetor.finder.ui.components.RoundedCornersDrawable;

/**
 * A ScrollView styled by ViewStyler under its id.
 */
public class StyledScrollView extends ScrollView implements StyleableView {
    private String id = "";
    private final StyleState style = new StyleState();

    public StyledScrollView(String id, Context context) {
        super(context);
        this.id = id;
    }

    public StyledScrollView(Context context, AttributeSet attrs) {
        // The id stays empty until setID is called.
        super(context, attrs);
    }

    public void setID(String id) {
        this.id = id;
    }

    @Override
    public String getID() {
        return id;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        RoundedCornersDrawable.drawBorder(canvas, this, style.border, style.roundedCorner);
    }

    @Override
    public StyleState getStyleState() {
        return style;
    }
}
