/*
 * A LinearLayout that keeps its own StyleState and PArrays and draws the style's border in
 * dispatchDraw, after its children, so the border covers them. setBackground passes the layers to
 * ViewStyler.setBackground inside a DrawableHolder. isPatch9Stretchable checks referenceDrawable
 * first and falls back to the StyleState's holder. setRowHeight fixes both the minimum height and
 * the layout height.
 */
package BradeVik;

import BradeVik.StyledViewInterface.DrawableHolder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solbetor.finder.ui.components.RoundedCornersDrawable;
import com.solbetor.finder.utils.PArray;

/**
 * A LinearLayout styled by ViewStyler under its id.
 */
public class StyledLinearLayout extends LinearLayout implements StyleableView {
    protected String id = "";
    protected int brand = -1;
    /**
     * -1 means unset; isPatch9Stretchable uses only values above 0.
     */
    protected int referenceDrawable = -1;
    private boolean styleOnAttach = false;
    private final StyleState style = new StyleState();
    private PArray stackedDrawables;
    private PArray states;

    public StyledLinearLayout(String id, Context context) {
        super(context);
        this.id = id;
    }

    public StyledLinearLayout(Context context) {
        super(context);
    }

    public StyledLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Styles the layout at once with the brand, and again once it is attached, when its full id
     * path is known.
     */
    protected void styleWithBrand(int brand) {
        this.brand = brand;
        // Set before styleView so that each later attach styles again with this brand.
        styleOnAttach = true;
        ViewStyler.styleView(this, brand);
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

    public void setArrays(PArray stackedDrawables, PArray states) {
        this.stackedDrawables = stackedDrawables;
        this.states = states;
    }

    /**
     * Uses the layers, tinted with the style's colours, as the background.
     */
    public void setBackground(int[] layers, int referenceRes, Context context, String cacheName) {
        ViewStyler.setBackground(this, new DrawableHolder(layers, referenceRes, cacheName));
    }

    public boolean isPatch9Stretchable() {
        int resource = referenceDrawable;

        // The holder's first layer is used only when no positive reference is set and the holder
        // has at least one layer. Example: referenceDrawable -1 and layers {a, b} make a the one
        // checked.
        if (resource <= 0 && style.drawableHolder != null && style.drawableHolder.getDrawables() != null && style.drawableHolder.getDrawables().length > 0) {
            resource = style.drawableHolder.getDrawables()[0];
        }
        // A resource of 0 or below returns false without loading anything. Otherwise it is true
        // only when the loaded drawable is a NinePatchDrawable.
        return resource > 0 && getResources().getDrawable(resource) instanceof NinePatchDrawable;
    }

    public void setRowHeight(int height) {
        // The minimum height applies even while the layout has no LayoutParams. setLayoutParams is
        // called again so the new height triggers a layout.
        setMinimumHeight(height);
        ViewGroup.LayoutParams params = getLayoutParams();

        if (params != null) {
            params.height = height;
            setLayoutParams(params);
        }
    }

    public void setReferenceDrawable(int referenceDrawable) {
        this.referenceDrawable = referenceDrawable;
    }

    @Override
    public PArray getStackedDrawables() {
        return stackedDrawables;
    }

    @Override
    public PArray getStates() {
        return states;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // dispatchDraw runs even when the layout does not draw itself. Drawing after super puts
        // the border over the children.
        super.dispatchDraw(canvas);
        RoundedCornersDrawable.drawBorder(canvas, this, style.border, style.roundedCorner);
    }

    @Override
    public StyleState getStyleState() {
        return style;
    }
}
