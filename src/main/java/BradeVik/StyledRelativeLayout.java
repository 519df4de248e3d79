package BradeVik;

import StyledViewInterface.DrawableHolder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.solbetor.finder.entities.styledviewdata.RoundedCorner;
import com.solbetor.finder.entities.styledviewdata.StateColor;
import com.solbetor.finder.entities.styledviewdata.Stroke;
import com.solbetor.finder.entities.styledviewdata.StyledView;
import com.solbetor.finder.ui.components.RoundedCornersDrawable;
import com.solbetor.finder.utils.PArray;
import com.solbetor.finder.utils.UIUtils;

import java.util.List;

/**
 * A RelativeLayout styled by ViewStyler under its id.
 */
public class StyledRelativeLayout extends RelativeLayout implements StyleableView {
    private String id = "";
    private int brand = -1;
    private boolean styleOnAttach = false;
    private List<Integer> normalColours;
    private List<Integer> pressColours;
    private RoundedCorner roundedCorner;
    private Stroke border;
    private StateColor backColour;
    private DrawableHolder drawableHolder;

    public StyledRelativeLayout(String id, Context context) {
        super(context);
        this.id = id;
    }

    public StyledRelativeLayout(String id, int brand, Context context) {
        super(context);
        this.id = id;
        this.brand = brand;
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

    @Override
    public String getDefaultId() {
        return id;
    }

    @Override
    public boolean alwaysStyleWithChildren() {
        return false;
    }

    public void setRowHeight(int height) {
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
        if (style.getViewAlignment() != null) {
            setGravity(UIUtils.convertServerHorizontalAlignmentToGravity(style.getViewAlignment().getHorizontal())
                    | UIUtils.convertServerVerticalAlignmentToGravity(style.getViewAlignment().getVertical()));
        }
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
        return null;
    }

    @Override
    public PArray getStates() {
        return null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        RoundedCornersDrawable.drawBorder(canvas, this, border, roundedCorner);
    }
}
