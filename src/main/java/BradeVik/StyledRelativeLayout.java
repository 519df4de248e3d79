/*
 * A RelativeLayout that keeps its own StyleState and draws the style's border over its children in
 * dispatchDraw. The id-and-brand constructor styles it at once and on every attach. setStyle reads
 * only the view alignment, which it turns into gravity for the children. setRowHeight fixes both
 * the minimum height and the layout height.
 */
package BradeVik;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.solbetor.finder.entities.styledviewdata.StyledView;
import com.solbetor.finder.ui.components.RoundedCornersDrawable;
import com.solbetor.finder.utils.UIUtils;

/**
 * A RelativeLayout styled by ViewStyler under its id.
 */
public class StyledRelativeLayout extends RelativeLayout implements StyleableView {
    private String id = "";
    private int brand = -1;
    private boolean styleOnAttach = false;
    private final StyleState style = new StyleState();

    public StyledRelativeLayout(String id, Context context) {
        super(context);
        this.id = id;
    }

    public StyledRelativeLayout(String id, int brand, Context context) {
        super(context);
        this.id = id;
        this.brand = brand;
        // Set before styleView so that onAttachedToWindow repeats the styling; the other
        // constructors leave it false.
        styleOnAttach = true;
        ViewStyler.styleView(this, brand);
    }

    public StyledRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (styleOnAttach) {
            ViewStyler.styleView(this, brand);
        }
    }

    public void setID(String id) {
        this.id = id;
    }

    @Override
    public String getID() {
        return id;
    }

    public void setRowHeight(int height) {
        // The minimum height holds even while there are no LayoutParams. Setting the params again
        // triggers a new layout with the height.
        setMinimumHeight(height);
        ViewGroup.LayoutParams params = getLayoutParams();

        if (params != null) {
            params.height = height;
            setLayoutParams(params);
        }
    }

    /**
     * Aligns the children by the style's alignment.
     */
    public void setStyle(StyledView style) {
        // With a null alignment the current gravity stays. Otherwise the horizontal and vertical
        // results are OR-ed into one gravity, so one call sets both axes.
        if (style.getViewAlignment() != null) {
            setGravity(UIUtils.convertServerHorizontalAlignmentToGravity(style.getViewAlignment().getHorizontal())
                    | UIUtils.convertServerVerticalAlignmentToGravity(style.getViewAlignment().getVertical()));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the border lies over them.
        super.dispatchDraw(canvas);
        RoundedCornersDrawable.drawBorder(canvas, this, style.border, style.roundedCorner);
    }

    @Override
    public StyleState getStyleState() {
        return style;
    }
}
