package BradeVik;

public interface StyledViewInterface {
    /**
     * Sets the padding that comes from a style, already scaled to pixels.
     */
    void setPaddingFromStyle(int left, int top, int right, int bottom);
}
