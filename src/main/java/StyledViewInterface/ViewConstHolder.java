package StyledViewInterface;

import android.content.Context;
import android.view.View;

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
