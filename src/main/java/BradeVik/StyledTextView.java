package BradeVik;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solbetor.finder.R;
import com.solbetor.finder.ui.components.RoundedCornersDrawable;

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
    private final StyleState style = new StyleState();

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
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RoundedCornersDrawable.drawBorder(canvas, this, style.border, style.roundedCorner);
    }

    @Override
    public StyleState getStyleState() {
        return style;
    }
}
