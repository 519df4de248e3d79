package BradeVik;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * The root of the drawer layout: the screen content and the side drawer.
 */
public class StyledDrawerLayout extends DrawerLayout {

    public StyledDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
