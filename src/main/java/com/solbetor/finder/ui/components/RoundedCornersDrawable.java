/*
 * Fills its bounds with one colour as a rounded rectangle, and offers two static helpers used
 * beside it: one turns a style's corner radius into pixels, the other draws a style's border
 * around any view. draw and drawBorder both take their radius from getRadius, so a fill and a
 * border built from the same RoundedCorner have matching corners.
 */
package com.solbetor.finder.ui.components;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.solbetor.finder.entities.styledviewdata.RoundedCorner;
import com.solbetor.finder.entities.styledviewdata.Stroke;
import com.solbetor.finder.utils.UIUtils;

/**
 * A plain colour filling the bounds, with the style's rounded corners.
 */
public class RoundedCornersDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RoundedCorner roundedCorner;

    public RoundedCornersDrawable(int colour, RoundedCorner roundedCorner) {
        this.roundedCorner = roundedCorner;
        paint.setColor(colour);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        float radius = getRadius(roundedCorner);

        // With a radius of 0, from a null or non-positive style radius, this draws a plain
        // rectangle.
        canvas.drawRoundRect(new RectF(getBounds()), radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent, because the pixels outside the rounded corners are left undrawn and the
        // colour or alpha may be partly transparent.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * The corner radius in pixels; the style gives it in density-independent units.
     */
    public static float getRadius(RoundedCorner roundedCorner) {
        if (roundedCorner == null || roundedCorner.getRadius() <= 0) {
            return 0;
        }
        // For example, a style radius of 4 on a screen of density 2 gives 8 pixels.
        return roundedCorner.getRadius() * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Draws the style's border around the view, in the pressed width and colour while the view
     * is pressed or focused. Nothing is drawn without a border.
     */
    public static void drawBorder(Canvas canvas, View view, Stroke border, RoundedCorner roundedCorner) {
        if (border == null || border.getColor() == null) {
            return;
        }
        // Focus counts as pressed, so a focused view also gets the pressed width.
        boolean pressed = view.isPressed() || view.isFocused();
        float width = (pressed ? border.getPressedWidth() : border.getNormalWidth()) * Resources.getSystem().getDisplayMetrics().density;

        // A width of zero or less, such as a pressed width of 0, draws no border in that state.
        if (width <= 0) {
            return;
        }
        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(width);
        strokePaint.setColor(UIUtils.getColorForState(view, border.getColor()));

        // A stroke is centred on its path, so insetting by half the width keeps the whole border
        // inside the view; a 3 px border is inset 1.5 px on each side.
        float inset = width / 2;
        // The scroll offsets are added because a scrolled view's canvas is shifted by them, so the
        // border stays on the visible area.
        RectF rect = new RectF(view.getScrollX() + inset, view.getScrollY() + inset,
                view.getScrollX() + view.getWidth() - inset, view.getScrollY() + view.getHeight() - inset);
        float radius = getRadius(roundedCorner);

        canvas.drawRoundRect(rect, radius, radius, strokePaint);
    }
}
