package BradeVik;

import StyledViewInterface.DrawableHolder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.solbetor.finder.entities.styledviewdata.RoundedCorner;
import com.solbetor.finder.entities.styledviewdata.StateColor;
import com.solbetor.finder.entities.styledviewdata.Stroke;
import com.solbetor.finder.ui.components.RoundedCornersDrawable;
import com.solbetor.finder.utils.ImageUtils;
import com.solbetor.finder.utils.PArray;

import java.util.List;

/**
 * An ImageView styled by ViewStyler under its id. Its image can be built from drawable layers
 * tinted with the style's colours, and is drawn with the style's rounded corners and border.
 */
public class StyledImageView extends ImageView implements StyleableView {
    private String id = "";
    private int brand = -1;
    private boolean styleOnAttach = false;
    private List<Integer> normalColours;
    private List<Integer> pressColours;
    private RoundedCorner roundedCorner;
    private Stroke border;
    private StateColor backColour;
    private DrawableHolder drawableHolder;
    private PArray stackedDrawables;
    private PArray states;

    public StyledImageView(String id, Context context) {
        super(context);
        this.id = id;
    }

    public StyledImageView(String id, int brand, Context context) {
        super(context);
        this.id = id;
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
     * Uses the layers, tinted with the style's colours, as the image.
     */
    public void setImage(int[] layers, int referenceDrawable, Context context, String cacheName) {
        ViewStyler.setBackground(this, new DrawableHolder(layers, referenceDrawable, cacheName));
    }

    public Stroke getBorder() {
        return border;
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
        invalidate();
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

    /**
     * A background larger than the space given is scaled down, keeping its aspect ratio.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ImageUtils.isImageScalable(this, widthMeasureSpec, heightMeasureSpec)) {
            Point dimensions = ImageUtils.getScaledImageDimensions(this, widthMeasureSpec, heightMeasureSpec);

            setMeasuredDimension(dimensions.x, dimensions.y);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = RoundedCornersDrawable.getRadius(roundedCorner);

        if (radius > 0) {
            Path clip = new Path();

            clip.addRoundRect(new RectF(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight()), radius, radius, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(clip);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
        RoundedCornersDrawable.drawBorder(canvas, this, border, roundedCorner);
    }
}
