package BradeVik;

import BradeVik.StyledViewInterface.DrawableHolder;

import com.solbetor.finder.entities.styledviewdata.RoundedCorner;
import com.solbetor.finder.entities.styledviewdata.StateColor;
import com.solbetor.finder.entities.styledviewdata.Stroke;

import java.util.List;

/**
 * What ViewStyler gives a StyleableView: its colours, rounded corner, border, back colour and
 * layered drawables, kept through the interface's default members.
 */
public class StyleState {
    List<Integer> normalColours;
    List<Integer> pressColours;
    RoundedCorner roundedCorner;
    Stroke border;
    StateColor backColour;
    DrawableHolder drawableHolder;
}
