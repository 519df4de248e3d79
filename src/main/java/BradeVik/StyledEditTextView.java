package BradeVik;

import StyledViewInterface.DrawableHolder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.solbetor.finder.entities.styledviewdata.RoundedCorner;
import com.solbetor.finder.entities.styledviewdata.StateColor;
import com.solbetor.finder.entities.styledviewdata.Stroke;
import com.solbetor.finder.ui.components.RoundedCornersDrawable;
import com.solbetor.finder.utils.PArray;

import java.util.List;

/**
 * An EditText styled by ViewStyler under its id; a style's text becomes its hint.
 */
public class StyledEditTextView extends EditText implements StyleableView {
    private String id = "";
    private List<Integer> normalColours;
    private List<Integer> pressColours;
    private RoundedCorner roundedCorner;
    private Stroke border;
    private StateColor backColour;
    private DrawableHolder drawableHolder;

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

    @Override
    public String getDefaultId() {
        return id;
    }

    @Override
    public boolean alwaysStyleWithChildren() {
        return false;
    }

    public void setDefaultText(CharSequence text) {
        setText(text);
    }

    /**
     * The limit of the length filter, or 0 when the text has none.
     */
    public int getMaxLength() {
        for (InputFilter filter : getFilters()) {
            if (filter instanceof InputFilter.LengthFilter) {
                return ((InputFilter.LengthFilter) filter).getMax();
            }
        }
        return 0;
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
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RoundedCornersDrawable.drawBorder(canvas, this, border, roundedCorner);
    }
}
