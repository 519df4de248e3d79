/*
 * A ListView that keeps its own StyleState and draws the style's border in dispatchDraw, after its
 * rows, so the border lies over them. Neither constructor calls ViewStyler.
 */
package BradeVik;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ListView;

import com.solbetor.finder.ui.components.RoundedCornersDrawable;

/**
 * A ListView styled by ViewStyler under its id.
 */
public class StyledListView extends ListView implements StyleableView {
    private String id = "";
    private final StyleState style = new StyleState();

    public StyledListView(String id, Context context) {
        super(context);
        this.id = id;
    }

    public StyledListView(Context context) {
        // The id stays empty until setID is called.
        super(context);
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
