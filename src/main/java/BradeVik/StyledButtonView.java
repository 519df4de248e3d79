/*
 * A Button that keeps its own StyleState and draws the style's border over its content after each
 * draw. The id-and-brand constructor styles it at once and on every attach, while the other
 * constructors leave styling to callers. setDefaultText gives way once setTextFromSettings has
 * run. A non-null drawable given to setLayeredBackgroundDrawable stops setCreatedBackground from
 * replacing the background.
 */
package BradeVik;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.solbetor.finder.ui.components.RoundedCornersDrawable;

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
    /**
     * One StyleState per view: the interface's default setters fill it, and onDraw reads its
     * border and corner.
     */
    private final StyleState style = new StyleState();

    public StyledButtonView(String id, int brand, Context context) {
        super(context);
        this.id = id;
        this.brand = brand;
        // Set before styleView so that onAttachedToWindow styles again; the other constructors
        // leave it false, so attaching does nothing.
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
        // Runs on every attach, not only the first, so a view that is removed and added again is
        // styled again.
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
    public void setDefaultText(CharSequence text) {
        // Null text is ignored and the current text stays. Example: setTextFromSettings("Buy")
        // then setDefaultText("OK") still shows "Buy".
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
        // With null arguments, TextViewStyler shows the style's text without formatting it.
        return null;
    }

    public void setLayeredBackgroundDrawable(Drawable background) {
        layeredBackground = background;
        setBackgroundDrawable(background);
    }

    @Override
    public void setCreatedBackground(Drawable background) {
        // Passing null to setLayeredBackgroundDrawable lifts this block again.
        if (layeredBackground == null) {
            setBackgroundDrawable(background);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super so the border lies over the text and background.
        RoundedCornersDrawable.drawBorder(canvas, this, style.border, style.roundedCorner);
    }

    @Override
    public StyleState getStyleState() {
        return style;
    }
}
