package BradeVik;

/**
 * A view or screen with a string id used as its style key.
 */
public interface IDView {
    String getID();
}
