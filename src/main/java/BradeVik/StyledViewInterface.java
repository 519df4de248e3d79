package BradeVik;

import android.content.Context;
import android.view.View;

public interface StyledViewInterface {
    /**
     * Sets the padding that comes from a style, already scaled to pixels.
     */
    void setPaddingFromStyle(int left, int top, int right, int bottom);

    /**
     * The drawable layers, the nine-patch reference drawable and the cache name that a layered
     * background or image is built from.
     */
    public class DrawableHolder {
        private final int[] drawables;
        private final int referenceDrawable;
        private final String name;

        public DrawableHolder(int[] drawables, int referenceDrawable, String name) {
            this.drawables = drawables;
            this.referenceDrawable = referenceDrawable;
            this.name = name;
        }

        public int[] getDrawables() {
            return drawables;
        }

        public int getReferenceDrawable() {
            return referenceDrawable;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Makes View's protected state sets available outside View subclasses. It is never instantiated.
     */
    public final class ViewConstHolder extends View {
        public static final int[] PRESSED_ENABLED_STATE_SET = View.PRESSED_ENABLED_STATE_SET;
        public static final int[] FOCUSED_STATE_SET = View.FOCUSED_STATE_SET;
        public static final int[] SELECTED_STATE_SET = View.SELECTED_STATE_SET;

        private ViewConstHolder(Context context) {
            super(context);
        }
    }
}
