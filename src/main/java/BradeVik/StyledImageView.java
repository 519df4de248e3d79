/*
 * An ImageView that keeps its own StyleState and the two PArrays set through setArrays, which
 * replace the interface's null defaults for getStackedDrawables and getStates. setImage wraps the
 * layers, reference drawable and cache name in a DrawableHolder for ViewStyler.setBackground. When
 * ImageUtils reports that the image can be scaled, measuring takes the size from ImageUtils. When
 * the style's corner radius is above zero, drawing clips the image to a rounded rectangle, and the
 * border is drawn last, outside that clip.
 */
package BradeVik;

import BradeVik.StyledViewInterface.DrawableHolder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.widget.ImageView;

import com.solbetor.finder.entities.styledviewdata.RoundedCorner;
import com.solbetor.finder.entities.styledviewdata.Stroke;
import com.solbetor.finder.ui.components.RoundedCornersDrawable;
import com.solbetor.finder.utils.ImageUtils;
import com.solbetor.finder.utils.PArray;

/**
 * An ImageView styled by ViewStyler under its id. Its image can be built from drawable layers
 * tinted with the style's colours, and is drawn with the style's rounded corners and border.
 */
public class StyledImageView extends ImageView implements StyleableView {
    private String id = "";
    private int brand = -1;
    private boolean styleOnAttach = false;
    private final StyleState style = new StyleState();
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
        // The flag is set so that onAttachedToWindow styles the view again with the same brand.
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
        // Both arrays are replaced together. Passing null makes the getters return null, as the
        // interface defaults do.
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
        return style.border;
    }

    @Override
    public void setRoundedCorner(RoundedCorner roundedCorner) {
        style.roundedCorner = roundedCorner;
        // The default setter only stores the corner; this view also redraws, because onDraw reads
        // the corner to clip the image.
        invalidate();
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
        // On the scalable path the measured size comes only from ImageUtils, and super.onMeasure
        // is not called.
        if (ImageUtils.isImageScalable(this, widthMeasureSpec, heightMeasureSpec)) {
            Point dimensions = ImageUtils.getScaledImageDimensions(this, widthMeasureSpec, heightMeasureSpec);

            setMeasuredDimension(dimensions.x, dimensions.y);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = RoundedCornersDrawable.getRadius(style.roundedCorner);

        // A radius of zero or below skips the Path and the save and restore, and draws the image
        // unclipped.
        if (radius > 0) {
            Path clip = new Path();

            // The rectangle is offset by the scroll so it covers the visible area in canvas
            // coordinates. For example, scrollX 10 and width 100 give left 10 and right 110.
            clip.addRoundRect(new RectF(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight()), radius, radius, Path.Direction.CW);
            // The save and restore pair keeps the clip to the image alone, so the border drawn
            // afterwards is not cut off at the corners.
            canvas.save();
            canvas.clipPath(clip);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
        // Drawn after restore, so it lies over the image and outside the clip.
        RoundedCornersDrawable.drawBorder(canvas, this, style.border, style.roundedCorner);
    }

    @Override
    public StyleState getStyleState() {
        return style;
    }
}
