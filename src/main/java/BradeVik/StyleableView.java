package BradeVik;

import BradeVik.StyledViewInterface.DrawableHolder;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.solbetor.finder.entities.styledviewdata.RoundedCorner;
import com.solbetor.finder.entities.styledviewdata.StateColor;
import com.solbetor.finder.entities.styledviewdata.Stroke;
import com.solbetor.finder.utils.PArray;

import java.util.List;

/**
 * A view that ViewStyler can style: it keeps the colours, corners, border and layered drawables
 * a style gives it in its StyleState.
 */
public interface StyleableView extends IDView, StyledViewInterface {
    StyleState getStyleState();

    default boolean alwaysStyleWithChildren() {
        return false;
    }

    /**
     * The style key tried when the path-based key has no style.
     */
    default String getDefaultId() {
        return getID();
    }

    @Override
    default void setPaddingFromStyle(int left, int top, int right, int bottom) {
        getView().setPadding(left, top, right, bottom);
    }

    /**
     * Keeps the border and draws again; a layout draws itself only once told to.
     */
    default void setBorder(Stroke border) {
        getStyleState().border = border;
        getView().setWillNotDraw(false);
        getView().invalidate();
    }

    default void setColours(List<Integer> normalColours, List<Integer> pressColours) {
        getStyleState().normalColours = normalColours;
        getStyleState().pressColours = pressColours;
    }

    default List<Integer> getNormalColours() {
        return getStyleState().normalColours;
    }

    default List<Integer> getPressColours() {
        return getStyleState().pressColours;
    }

    default void setRoundedCorner(RoundedCorner roundedCorner) {
        getStyleState().roundedCorner = roundedCorner;
    }

    default void setCreatedBackground(Drawable background) {
        getView().setBackgroundDrawable(background);
    }

    default void setBackColour(StateColor backColour) {
        getStyleState().backColour = backColour;
    }

    default DrawableHolder getDrawableHolder() {
        return getStyleState().drawableHolder;
    }

    default void setDrawableHolder(DrawableHolder drawableHolder) {
        getStyleState().drawableHolder = drawableHolder;
    }

    default View getView() {
        return (View) this;
    }

    default PArray getStackedDrawables() {
        return null;
    }

    default PArray getStates() {
        return null;
    }
}
