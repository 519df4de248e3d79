package BradeVik;

import StyledViewInterface.DrawableHolder;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.solbetor.finder.entities.styledviewdata.RoundedCorner;
import com.solbetor.finder.entities.styledviewdata.StateColor;
import com.solbetor.finder.entities.styledviewdata.Stroke;
import com.solbetor.finder.utils.PArray;

import java.util.List;

/**
 * A view that ViewStyler can style: it keeps the colours, corners, border and layered drawables
 * a style gives it.
 */
public interface StyleableView extends IDView, StyledViewInterface_2 {
    boolean alwaysStyleWithChildren();

    /**
     * The style key tried when the path-based key has no style.
     */
    String getDefaultId();

    void setBorder(Stroke border);

    void setColours(List<Integer> normalColours, List<Integer> pressColours);

    List<Integer> getNormalColours();

    List<Integer> getPressColours();

    void setRoundedCorner(RoundedCorner roundedCorner);

    void setCreatedBackground(Drawable background);

    void setBackColour(StateColor backColour);

    DrawableHolder getDrawableHolder();

    void setDrawableHolder(DrawableHolder drawableHolder);

    View getView();

    PArray getStackedDrawables();

    PArray getStates();
}
