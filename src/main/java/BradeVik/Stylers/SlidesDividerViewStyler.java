/*
 * Turns a divider style into a horizontal line. The thickness is scaled by the display density,
 * and a LineDrawable fills a band of that height centred in its bounds. The line is layered over
 * any existing background instead of replacing it.
 */
package BradeVik.Stylers;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.solbetor.finder.entities.styledviewdata.StyledDivider;
import com.solbetor.finder.ui.slides.SlidesDividerView;

/**
 * Draws a divider style's line, in its colour and thickness, across the middle of the divider
 * view, over the view's own background.
 */
public class SlidesDividerViewStyler {

    public static void styleSlidesDividerView(SlidesDividerView view, StyledDivider divider) {
        // A null colour, or a thickness of zero or below, returns with the view left unchanged.
        if (divider.getColor() == null || divider.getThickness() <= 0) {
            return;
        }
        // The int cast truncates and the result is at least 1 pixel. For example, 0.4 at density
        // 2.0 gives 0.8, which becomes 0 and then 1.
        int thickness = Math.max(1, (int) (divider.getThickness() * Resources.getSystem().getDisplayMetrics().density));
        Drawable line = new LineDrawable(divider.getColor().getNormal(), thickness);
        Drawable background = view.getBackground();

        if (background == null) {
            view.setBackgroundDrawable(line);
        } else {
            // The background comes first, so the line is drawn over it. Each call wraps the
            // current background again, adding one more line layer.
            view.setBackgroundDrawable(new LayerDrawable(new Drawable[] {background, line}));
        }
    }

    private static class LineDrawable extends Drawable {
        private final Paint paint = new Paint();
        private final int thickness;

        LineDrawable(int colour, int thickness) {
            this.thickness = thickness;
            paint.setColor(colour);
            paint.setStyle(Paint.Style.FILL);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // Example: centerY 50 and thickness 3 give top 49 (3 / 2 is 1), so the band fills rows
            // 49 to 52.
            int top = bounds.centerY() - thickness / 2;

            canvas.drawRect(bounds.left, top, bounds.right, top + thickness, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Only a band of the bounds is painted, so the rest stays transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
