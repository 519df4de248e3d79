package BradeVik;

import StyledViewInterface.DrawableHolder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solbetor.finder.entities.styledviewdata.RoundedCorner;
import com.solbetor.finder.entities.styledviewdata.StateColor;
import com.solbetor.finder.entities.styledviewdata.Stroke;
import com.solbetor.finder.ui.components.RoundedCornersDrawable;
import com.solbetor.finder.utils.PArray;

import java.util.List;

/**
 * A LinearLayout styled by ViewStyler under its id.
 */
public class StyledLinearLayout extends LinearLayout implements StyleableView {
    protected String id = "";
    protected int brand = -1;
    protected int referenceDrawable = -1;
    private boolean styleOnAttach = false;
    private List<Integer> normalColours;
    private List<Integer> pressColours;
    private RoundedCorner roundedCorner;
    private Stroke border;
    private StateColor backColour;
    private DrawableHolder drawableHolder;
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

    @Override
    public String getDefaultId() {
        return id;
    }

    @Override
    public boolean alwaysStyleWithChildren() {
        return false;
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

        if (resource <= 0 && drawableHolder != null && drawableHolder.getDrawables() != null && drawableHolder.getDrawables().length > 0) {
            resource = drawableHolder.getDrawables()[0];
        }
        return resource > 0 && getResources().getDrawable(resource) instanceof NinePatchDrawable;
    }

    public void setRowHeight(int height) {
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
    public void setPaddingFromStyle(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }

    @Override
    public void setBorder(Stroke border) {
        this.border = border;
        setWillNotDraw(false);
        invalidate();
    }

    @Override
    public void setColours(List<Integer> normalColours, List<Integer> pressColours) {
        this.normalColours = normalColours;
        this.pressColours = pressColours;
    }

    @Override
    public List<Integer> getNormalColours() {
        return normalColours;
    }

    @Override
    public List<Integer> getPressColours() {
        return pressColours;
    }

    @Override
    public void setRoundedCorner(RoundedCorner roundedCorner) {
        this.roundedCorner = roundedCorner;
    }

    @Override
    public void setCreatedBackground(Drawable background) {
        setBackgroundDrawable(background);
    }

    @Override
    public void setBackColour(StateColor backColour) {
        this.backColour = backColour;
    }

    @Override
    public DrawableHolder getDrawableHolder() {
        return drawableHolder;
    }

    @Override
    public void setDrawableHolder(DrawableHolder drawableHolder) {
        this.drawableHolder = drawableHolder;
    }

    @Override
    public View getView() {
        return this;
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
        super.dispatchDraw(canvas);
        RoundedCornersDrawable.drawBorder(canvas, this, border, roundedCorner);
    }
}
