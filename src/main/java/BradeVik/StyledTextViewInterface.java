package BradeVik;

/**
 * A styled view that shows text. Implementors are also StyleableViews.
 */
public interface StyledTextViewInterface {
    CharSequence getText();

    String[] getArgs();

    /**
     * Shows the text unless a style has already supplied one.
     */
    void setDefaultText(CharSequence text);

    /**
     * Shows text that comes from a style.
     */
    void setTextFromSettings(CharSequence text);
}
