package BradeVik.Stylers;

import BradeVik.StyledTextViewInterface;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.TextView;

import com.solbetor.finder.entities.styledviewdata.StateColor;
import com.solbetor.finder.entities.styledviewdata.StyledLabel;
import com.solbetor.finder.ui.StandardTextView;
import com.solbetor.finder.utils.SFMessageFormatter;
import com.solbetor.finder.utils.UIUtils;
import com.solbetor.finder.utils.VerifyFields;

/**
 * Applies a label style to a TextView: text, text colour, font, size and alignment.
 */
public class TextViewStyler {

    public static void styleTextView(TextView textView, StyledLabel label, Context context) {
        if (label == null) {
            return;
        }
        String text = label.getText();

        // An edit text shows the style's text as its hint. A styled text view formats it with its
        // arguments and remembers that its text came from the style.
        if (!VerifyFields.isNull(text)) {
            if (textView instanceof EditText) {
                textView.setHint(text);
            } else if (textView instanceof StyledTextViewInterface) {
                String[] args = ((StyledTextViewInterface) textView).getArgs();

                if (args != null) {
                    text = SFMessageFormatter.format(text, (Object[]) args);
                }
                ((StyledTextViewInterface) textView).setTextFromSettings(text);
            } else {
                textView.setText(text);
            }
        }

        StateColor textColor = label.getTextColor();

        if (textColor != null) {
            // Pressed, focused and selected share the pressed colour; the empty state set must
            // come last.
            int[][] states = new int[][] {
                    new int[] {android.R.attr.state_pressed},
                    new int[] {android.R.attr.state_focused},
                    new int[] {android.R.attr.state_selected},
                    new int[] {}};
            int[] colours = new int[] {textColor.getPressed(), textColor.getPressed(), textColor.getPressed(), textColor.getNormal()};

            textView.setTextColor(new ColorStateList(states, colours));
        }

        if (!VerifyFields.isNull(label.getFont())) {
            // A font that was never downloaded cannot be read; the view keeps its typeface.
            try {
                textView.setTypeface(UIUtils.getFont(label.getFont(), context));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        if (label.getFontSize() > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, label.getFontSize());
        }

        // A StandardTextView keeps the gravity set in code unless its alignment is enabled.
        if (!(textView instanceof StandardTextView) || ((StandardTextView) textView).isAlignmentEnabled()) {
            UIUtils.setAlignmentOnTextView(label.getViewAlignment(), textView);
        }
    }
}
