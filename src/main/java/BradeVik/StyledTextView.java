package BradeVik;

import StyledViewInterface.DrawableHolder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.solbetor.finder.R;
import com.solbetor.finder.entities.styledviewdata.RoundedCorner;
import com.solbetor.finder.entities.styledviewdata.StateColor;
import com.solbetor.finder.entities.styledviewdata.Stroke;
import com.solbetor.finder.ui.components.RoundedCornersDrawable;
import com.solbetor.finder.utils.PArray;

import java.util.List;

/**
 * A TextView styled by ViewStyler under its id. Text from the style wins over the default text
 * that code sets; the style text is formatted with the view's arguments.
 */
public class StyledTextView extends TextView implements StyleableView, StyledTextViewInterface {
    private String id = "";
    protected int brand = -1;
    private boolean styleOnAttach = false;
    private boolean textFromSettings = false;
    private String[] args;
    private List<Integer> normalColours;
    private List<Integer> pressColours;
    private RoundedCorner roundedCorner;
    private Stroke border;
    private StateColor backColour;
    private DrawableHolder drawableHolder;

    public StyledTextView(String id, Context context) {
        super(context);
        this.id = id;
    }

    public StyledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Styles the view at once with the brand, and again once it is attached, when its full id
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

    /**
     * Shows the text even over a style's text, then styles the view again with the brand.
     */
    public void updateDefaultText(String text, int brand) {
        updateDefaultTextNoStyle(text);
        ViewStyler.styleView(this, brand);
    }

    public void updateDefaultText(CharSequence text) {
        textFromSettings = false;
        setText(text);
        ViewStyler.styleView(this, brand);
    }

    public void updateDefaultTextNoStyle(String text) {
        textFromSettings = false;
        setText(text);
    }

    /**
     * The arguments for the placeholders of the style's text. The next styleView applies the
     * style again with them.
     */
    public void setArgs(String... args) {
        this.args = args;
        setTag(R.id.style_tag, null);
    }

    @Override
    public String[] getArgs() {
        return args;
    }

    /**
     * Clears the text, the arguments and the applied style, so the next styleView starts afresh.
     */
    public void resetText() {
        args = null;
        textFromSettings = false;
        setText("");
        setTag(R.id.style_tag, null);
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
