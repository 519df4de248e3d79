package BradeVik;

import StyledViewInterface.DrawableHolder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.solbetor.finder.entities.styledviewdata.RoundedCorner;
import com.solbetor.finder.entities.styledviewdata.StateColor;
import com.solbetor.finder.entities.styledviewdata.Stroke;
import com.solbetor.finder.ui.components.RoundedCornersDrawable;
import com.solbetor.finder.utils.PArray;

import java.util.List;

/**
 * A Button styled by ViewStyler under its id. Text from the style wins over the default text that
 * code sets. A layered background set by code is kept over one made from a style colour.
 */
public class StyledButtonView extends Button implements StyleableView, StyledTextViewInterface {
    private String id = "";
    private int brand = -1;
    private boolean styleOnAttach = false;
    private boolean textFromSettings = false;
    private Drawable layeredBackground;
    private List<Integer> normalColours;
    private List<Integer> pressColours;
    private RoundedCorner roundedCorner;
    private Stroke border;
    private StateColor backColour;
    private DrawableHolder drawableHolder;

    public StyledButtonView(String id, int brand, Context context) {
        super(context);
        this.id = id;
        this.brand = brand;
        styleOnAttach = true;
        ViewStyler.styleView(this, brand);
    }

    public StyledButtonView(String id, Context context) {
        super(context);
        this.id = id;
    }

    public StyledButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyledButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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

    @Override
    public void setDefaultText(CharSequence text) {
        if (!textFromSettings && text != null) {
            setText(text);
        }
    }

    @Override
    public void setTextFromSettings(CharSequence text) {
        textFromSettings = true;
        setText(text);
    }

    @Override
    public String[] getArgs() {
        return null;
    }

    public void setLayeredBackgroundDrawable(Drawable background) {
        layeredBackground = background;
        setBackgroundDrawable(background);
    }

    @Override
    public void setPaddingFromStyle(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }

    @Override
    public void setBorder(Stroke border) {
        this.border = border;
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
        if (layeredBackground == null) {
            setBackgroundDrawable(background);
        }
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
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RoundedCornersDrawable.drawBorder(canvas, this, border, roundedCorner);
    }
}
