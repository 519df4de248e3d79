/*
 * Applies per-brand style data, looked up by each view's string id, to Android views. styleView
 * resolves the id and brand, fetches a StyledView and then applies padding, height, background,
 * text or spinner fonts, divider settings, layout gravity and border, in that order. The applied
 * style is stored in a view tag so an equal style is not applied twice. styleViewWithChildren
 * walks a view tree and styles every StyleableView it reaches. The setBackground overloads build
 * layered state drawables from a DrawableHolder and the colour lists that setViewBackground stores
 * on the view first.
 */
package BradeVik;

import BradeVik.StyledViewInterface.DrawableHolder;
import BradeVik.StyledViewInterface.ViewConstHolder;
import BradeVik.Stylers.SlidesDividerViewStyler;
import BradeVik.Stylers.TextViewStyler;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.solbetor.finder.R;
import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.entities.styledviewdata.RoundedCorner;
import com.solbetor.finder.entities.styledviewdata.StateColor;
import com.solbetor.finder.entities.styledviewdata.Stroke;
import com.solbetor.finder.entities.styledviewdata.StyledButton;
import com.solbetor.finder.entities.styledviewdata.StyledDivider;
import com.solbetor.finder.entities.styledviewdata.StyledLabel;
import com.solbetor.finder.entities.styledviewdata.StyledView;
import com.solbetor.finder.ui.LayeredButton;
import com.solbetor.finder.ui.components.RoundedCornersDrawable;
import com.solbetor.finder.ui.slides.SlidesDividerView;
import com.solbetor.finder.utils.PArray;
import com.solbetor.finder.utils.SFMessageFormatter;
import com.solbetor.finder.utils.StyledViewUtils;
import com.solbetor.finder.utils.UIUtils;
import com.solbetor.finder.utils.VerifyFields;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * All members are static; any per-view state lives on the views themselves, in tags and
 * StyleableView setters.
 */
public class ViewStyler {
    private static final int STYLE_TAG = 957693;
    /**
     * Marker substring; any text containing it is reported by checkStringForUnstyledTag as text
     * that never received a style.
     */
    public static final String UNSTYLED_TAG = "_Unstyled";

    /**
     * Passes brand -1, which styleView replaces with the app's default brand.
     */
    public static void styleView(View view) {
        styleView(view, -1);
    }

    /**
     * styleOnlyThisView is false, so a view that asks to always be styled with its children is
     * styled recursively.
     */
    public static void styleView(View view, int brand) {
        styleView(view, brand, false);
    }

    public static void styleView(View view, int brand, boolean styleOnlyThisView) {
        // styleViewWithChildren calls back into this method with styleOnlyThisView true, so this
        // branch is skipped on that call and the recursion ends.
        if (!styleOnlyThisView && view instanceof StyleableView && ((StyleableView) view).alwaysStyleWithChildren()) {
            styleViewWithChildren(view, brand);
            return;
        }
        Context context = view.getContext();
        // This id is the key for the style lookup, and it is also logged and, in debuggable
        // builds, exposed as the content description.
        String viewId = StyledViewUtils.getUniqueID(view);

        UIUtils.logID(viewId);
        if (UIUtils.isDebuggable()) {
            view.setContentDescription(viewId);
        }

        // Any negative brand means the application's default brand.
        if (brand < 0) {
            brand = GBApplication.getInstance().getAppSettings().getDefaultBrand();
        }
        // Views with neither an IDView id nor a String tag are left completely untouched.
        if (isStylable(view)) {
            StyledView style = UIUtils.getStyledViewData(brand, viewId);

            // Fall back to the view's default style id when no style exists for its own id
            if (style == null && view instanceof StyleableView) {
                style = UIUtils.getStyledViewData(brand, ((StyleableView) view).getDefaultId());
            }

            // With no style found, a text view still gets its text set, after formatting with its
            // args when it has any.
            if (style == null) {
                if (view instanceof StyledTextViewInterface) {
                    CharSequence text = ((StyledTextViewInterface) view).getText();
                    // Text is set only when VerifyFields.isNullWithoutEmpty returns false for it.
                    if (!VerifyFields.isNullWithoutEmpty(text)) {
                        String[] args = ((StyledTextViewInterface) view).getArgs();

                        if (args != null) {
                            text = SFMessageFormatter.format(text.toString(), args);
                        }
                        ((StyledTextViewInterface) view).setDefaultText(text);
                    }
                    // Runs whether or not the text was set, so a marker left in the raw text is
                    // still reported.
                    checkStringForUnstyledTag(text, ((StyleableView) view).getID());
                }
            }
            else {
                Object otherStyle = view.getTag(R.id.style_tag);

                // Skip restyling when the same style has already been applied
                if(otherStyle == null || !style.equals(otherStyle)) {
                    // The style is recorded before anything is applied, so a later call with an
                    // equal style returns early at the check above.
                    view.setTag(R.id.style_tag, style);

                    // StyleableView padding goes through setDensityPaddingFromStyle; any other
                    // view goes through setDensityPadding.
                    if (style.getPadding() != null) {
                        if (view instanceof StyleableView) {
                            UIUtils.setDensityPaddingFromStyle((StyleableView) view, style.getPadding(), context);
                        } else {
                            UIUtils.setDensityPadding(view, style.getPadding(), context);
                        }
                    }
                    // The style height is scaled by screen density, so 48 at density 2.0 becomes
                    // 96 px. A height of zero or less leaves the layout height alone.
                    if (style.getHeight() > 0) {
                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

                        if (layoutParams == null) {
                            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                        int height = (int) (style.getHeight() * UIUtils.getDensity(context));

                        layoutParams.height = height;
                        // Styled linear and relative layouts also receive the pixel height as
                        // their row height.
                        if (view instanceof StyledLinearLayout) {
                            ((StyledLinearLayout) view).setRowHeight(height);
                        }
                        else if (view instanceof StyledRelativeLayout) {
                            ((StyledRelativeLayout) view).setRowHeight(height);
                        }
                    }

                    // The background is set before any text styling.
                    setViewBackground(view, style);

                    // A label style or a button's inner label styles a TextView. Spinners take
                    // only the font and, when present, the text colour from whichever label
                    // applies.
                    if (style instanceof StyledLabel && view instanceof TextView) {
                        TextViewStyler.styleTextView((TextView) view, (StyledLabel) style, context);
                    } else if (style instanceof StyledButton && view instanceof TextView) {
                        TextViewStyler.styleTextView((TextView) view, ((StyledButton) style).getLabel(), context);
                    } else if (view instanceof StyledSpinner) {
                        StyledLabel styledLabel = null;

                        if (style instanceof StyledLabel) {
                            styledLabel = (StyledLabel) style;
                        } else if (style instanceof StyledButton) {
                            styledLabel = ((StyledButton) style).getLabel();
                        }

                        // A style that is neither a label nor a button leaves the spinner's font
                        // and colour unchanged.
                        if (styledLabel != null) {
                            ((StyledSpinner) view).setFont(styledLabel.getFont());

                            if (styledLabel.getTextColor() != null) {
                                ((StyledSpinner) view).setTextColor(styledLabel.getTextColor());
                            }
                        }
                    }

                    // Divider settings apply only when both the view and the style are divider
                    // types.
                    if (view instanceof SlidesDividerView && style instanceof StyledDivider) {
                        SlidesDividerViewStyler.styleSlidesDividerView((SlidesDividerView) view, (StyledDivider) style);
                    }

                    if (view instanceof StyledRelativeLayout) {
                        ((StyledRelativeLayout) view).setStyle(style);
                    }

                    // Any LinearLayout, styled or not, gets gravity from the style's alignment.
                    if (view instanceof LinearLayout) {
                        alignLinearLayout((LinearLayout) view, style);
                    }

                    // The border is passed on only to StyleableView instances.
                    if (style.getBorder() != null && view instanceof StyleableView) {
                        ((StyleableView) view).setBorder(style.getBorder());
                    }
                }
            }
        }
    }

    /**
     * A StyleableView receives colour lists, a rounded state background and rebuilt image layers.
     * Any other view only gets the normal background colour.
     */
    private static void setViewBackground(View view, StyledView style) {
        if (view instanceof StyleableView) {
            StyleableView viewInterface = (StyleableView) view;

            if (style.getColours() != null) {
                List<Integer> normalColours = new ArrayList<Integer>();
                List<Integer> pressColours = new ArrayList<Integer>();

                // Each StateColor adds one entry to each list, so the normal and pressed lists
                // stay index-aligned.
                for (StateColor stateColor : style.getColours()) {
                    normalColours.add(stateColor.getNormal());
                    pressColours.add(stateColor.getPressed());
                }
                viewInterface.setColours(normalColours, pressColours);
            }

            if (style.getBackgroundColor() != null) {
                // StateListDrawable uses the first state that matches. Pressed, focused and
                // selected all use the pressed colour, and WILD_CARD is added last so it catches
                // every other state without shadowing them.
                StateListDrawable back = new StateListDrawable();
                RoundedCorner roundedCorner = style.getRoundedCorner();

                viewInterface.setRoundedCorner(roundedCorner);
                back.addState(ViewConstHolder.PRESSED_ENABLED_STATE_SET, new RoundedCornersDrawable(style.getBackgroundColor().getPressed(), roundedCorner));
                back.addState(ViewConstHolder.FOCUSED_STATE_SET, new RoundedCornersDrawable(style.getBackgroundColor().getPressed(), roundedCorner));
                back.addState(ViewConstHolder.SELECTED_STATE_SET, new RoundedCornersDrawable(style.getBackgroundColor().getPressed(), roundedCorner));
                back.addState(StateSet.WILD_CARD, new RoundedCornersDrawable(style.getBackgroundColor().getNormal(), roundedCorner));

                viewInterface.setCreatedBackground(back);
                viewInterface.setBackColour(style.getBackgroundColor());
            }

            // The view's existing drawable holder is applied again so its layers pick up the
            // colours just set. Image views get the result as their image drawable rather than
            // their background.
            if (viewInterface.getDrawableHolder() != null && viewInterface.getDrawableHolder().getDrawables() != null) {
                if(viewInterface instanceof StyledImageView) {
                    setBackground((StyledImageView)viewInterface, viewInterface.getDrawableHolder());
                }
                else {
                    setBackground(viewInterface, viewInterface.getDrawableHolder());
                }
            }
        }
        else if (style.getBackgroundColor() != null) {
            view.setBackgroundColor(style.getBackgroundColor().getNormal());
        }
    }

    /**
     * The parent is styled first. Only StyleableView children are recursed into, so a
     * non-styleable child and its whole subtree are skipped.
     */
    public static void styleViewWithChildren(View view, int brand) {
        styleView(view, brand, true);

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);

                if (child instanceof StyleableView) {
                    styleViewWithChildren(child, brand);
                }
            }
        }
        else if (view instanceof StyledSpinner) {
            for (int i = 0; i < ((StyledSpinner) view).getChildCount(); i++) {
                View child = ((StyledSpinner) view).getChildAt(i);

                if (child instanceof StyleableView) {
                    styleViewWithChildren(child, brand);
                }
            }
        }
    }

    /**
     * The holder is always stored, but layers are built only when normal colours are set. A cached
     * stacked-drawable array is reused when the view has one.
     */
    public static void setBackground(StyleableView view, DrawableHolder drawableHolder) {
        Context context = view.getView().getContext();

        view.setDrawableHolder(drawableHolder);
        if (view.getNormalColours() != null) {
            PArray stackedDrawables = view.getStackedDrawables();

            if (stackedDrawables != null) {
                Drawable firstDrawable = (Drawable) stackedDrawables.get(0);

                // Rebuild the cached layers when empty or their bitmap has been recycled
                if (stackedDrawables.getLength() == 0 || (firstDrawable instanceof BitmapDrawable && (((BitmapDrawable) firstDrawable).getBitmap().isRecycled()))) {
                    // This eight-argument call receives the cache and its return value is
                    // discarded. The background on the next line is then built from
                    // stackedDrawables.
                    LayeredButton.createImageLayers(drawableHolder, view.getNormalColours(), view.getPressColours(), view.getPressColours(), null, context, stackedDrawables, view.getStates());
                }
                view.setCreatedBackground(LayeredButton.createImageLayers(stackedDrawables, view.getStates(), context));
            }
            else {
                // With no cache, the layers are built directly from the holder and both colour
                // lists. The pressed list is passed for two arguments.
                view.setCreatedBackground(LayeredButton.createImageLayers(drawableHolder, view.getNormalColours(), view.getPressColours(), view.getPressColours(), null, context));
            }
        }
        // A StyledLinearLayout gets the reference drawable even when no colours are set.
        if (view instanceof StyledLinearLayout) {
            ((StyledLinearLayout) view).setReferenceDrawable(drawableHolder.getReferenceDrawable());
        }
    }

    /**
     * Same steps as the StyleableView overload, but the result becomes the image drawable and no
     * reference drawable is set.
     */
    public static void setBackground(StyledImageView view, DrawableHolder drawableHolder) {
        Context context = view.getView().getContext();

        view.setDrawableHolder(drawableHolder);
        if (view.getNormalColours() != null) {
            PArray stackedDrawables = view.getStackedDrawables();

            if (stackedDrawables != null) {
                Drawable firstDrawable = (Drawable) stackedDrawables.get(0);

                if (stackedDrawables.getLength() == 0 || (firstDrawable instanceof BitmapDrawable && (((BitmapDrawable) firstDrawable).getBitmap().isRecycled()))) {
                    LayeredButton.createImageLayers(drawableHolder, view.getNormalColours(), view.getPressColours(), view.getPressColours(), null, context, stackedDrawables, view.getStates());
                }
                view.setImageDrawable(LayeredButton.createImageLayers(stackedDrawables, view.getStates(), context));
            }
            else {
                view.setImageDrawable(LayeredButton.createImageLayers(drawableHolder, view.getNormalColours(), view.getPressColours(), view.getPressColours(), null, context));
            }
        }
    }

    /**
     * The id comes from IDView.getID or else from a String tag. VerifyFields.isNull decides
     * whether it counts as present, and the initial value is used when neither source applies.
     */
    private static boolean isStylable(View view) {
        String id = "";

        if (view instanceof IDView) {
            id = ((IDView) view).getID();
        } else if (view.getTag() instanceof String) {
            id = (String) view.getTag();
        }

        return !VerifyFields.isNull(id);
    }

    /**
     * Adds the larger of the normal and pressed stroke widths, scaled by density, to every side.
     * Example: normal 1, pressed 2 and density 3 add 6 px, so a left padding of 10 becomes 16.
     */
    public static void adjustPaddingForStroke(View styledView, Stroke stroke) {
        int strokeWidth = stroke.getNormalWidth();

        if (stroke.getPressedWidth() > strokeWidth) {
            strokeWidth = stroke.getPressedWidth();
        }

        strokeWidth = (int) (strokeWidth * UIUtils.getDensity(styledView.getContext()));

        int paddingLeft = styledView.getPaddingLeft() + strokeWidth;
        int paddingRight = styledView.getPaddingRight() + strokeWidth;
        int paddingUp = styledView.getPaddingTop() + strokeWidth;
        int paddingDown = styledView.getPaddingBottom() + strokeWidth;

        if (styledView instanceof StyleableView) {
            ((StyleableView) styledView).setPaddingFromStyle(paddingLeft, paddingUp, paddingRight, paddingDown);
        }
        else {
            styledView.setPadding(paddingLeft, paddingUp, paddingRight, paddingDown);
        }
    }

    /**
     * The horizontal and vertical gravities are combined with bitwise OR. A style without an
     * alignment leaves the gravity unchanged.
     */
    public static void alignLinearLayout(LinearLayout linearLayout, StyledView style) {
        if (style.getViewAlignment() != null) {
            int horizontalGravity = UIUtils.convertServerHorizontalAlignmentToGravity(style.getViewAlignment().getHorizontal());
            int verticalGravity = UIUtils.convertServerVerticalAlignmentToGravity(style.getViewAlignment().getVertical());

            linearLayout.setGravity(horizontalGravity | verticalGravity);
        }
    }

    /**
     * Colours one whitespace-delimited word. The start is the sum of each earlier word's length
     * plus one. For "ab cd ef" with wordIndex 1, start is 3 and end is 5, which covers "cd".
     */
    public static void highlightWord(StyledTextView view, int wordIndex, int colour) {
        Spannable spanText = new SpannableString(view.getText());
        StringTokenizer tokenizer = new StringTokenizer(spanText.toString());
        int tokenCount = tokenizer.countTokens();

        // An index at or beyond the word count leaves the text unchanged. A negative index skips
        // the loop and highlights the first word.
        if (tokenCount > wordIndex && tokenCount != 0) {
            int start = 0;

            for (int i = 0; i < wordIndex; i++) {
                start += tokenizer.nextToken().length() + 1;
            }
            int end = start + tokenizer.nextToken().length();

            // The span is applied with flags 0 and is then set on the view through
            // setTextFromSettings.
            spanText.setSpan(new ForegroundColorSpan(colour), start, end, 0);
            view.setTextFromSettings(spanText);
        }
    }

    /**
     * Reports a non-fatal exception to Crashlytics that carries only the view id, not the text
     * itself.
     */
    public static void checkStringForUnstyledTag(String string, String viewId) {
        if (string != null && string.contains(UNSTYLED_TAG)) {
            Crashlytics.logException(new Exception("Unstyled text: " + viewId));
        }
    }

    /**
     * A null sequence is ignored; otherwise its string form is checked.
     */
    public static void checkStringForUnstyledTag(CharSequence stringSequence, String viewId) {
        if (stringSequence != null) {
            checkStringForUnstyledTag(stringSequence.toString(), viewId);
        }
    }
}
