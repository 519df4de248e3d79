package com.solbetor.finder.utils;

import BradeVik.StyledViewInterface.DrawableHolder;

import BradeVik.StyledEditTextView;
import BradeVik.StyledImageView;
import BradeVik.StyledLinearLayout;
import BradeVik.StyledViewInterface;
import BradeVik.ViewStyler;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetor.finder.R;
import com.solbetor.finder.application.AppSettings;
import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.entities.styledviewdata.Padding;
import com.solbetor.finder.entities.styledviewdata.StateColor;
import com.solbetor.finder.entities.styledviewdata.StyleAlignment;
import com.solbetor.finder.entities.styledviewdata.StyledLabel;
import com.solbetor.finder.entities.styledviewdata.StyledView;
import com.solbetor.finder.screens.StandardActivity;
import com.solbetor.finder.screens.StandardInterface;
import com.solbetor.finder.ui.LayeredButton;
import com.solbetor.finder.ui.LayeredDrawable;
import com.solbetor.finder.ui.StandardLinearLayout;
import com.solbetor.finder.ui.StandardTextView;
import com.solbetor.finder.utils.cache.CacheManagement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.x500.X500Principal;

/**
 * class containing general functions used throughout the program
 *
 */
public class UIUtils {
    /**
     * whether the divider to be added is horizontal
     */
    public static final boolean IS_HORIZ = true;
    /**
     * whether the divider to be added is vertical
     */
    public static final boolean IS_VERTICAL = false;
    /**
     * no brand (default brand)
     */
    public static final int NO_BRAND = -1;
    /**
     * whether additional link/button information should be logged
     */
    public static final boolean LOGGING = true;
    /**
     * a style key that can be used when you intend for a ui element to not have any styling information associated with it
     */
    public static final String NO_STYLE_KEY = "";
    /**
     * no url present
     */
    public static final String NO_URL = "none";
    /**
     * used with LayeredDrawable, marks that no drawable is given
     */
    public static final int NO_DRAWABLE = -1;
    /**
     * does not specify a gravity
     */
    public static final int NO_GRAVITY = -1;

    /**
     * the debug distinguished name
     */
    private static final X500Principal DEBUG_DN = new X500Principal("CN=Android Debug,O=Android,C=US");
    /**
     * whether the program is debuggable
     */
    private static boolean debuggable;
    /**
     * the density to use for multiplying
     */
    private static double density = -1;

    /**
     * adds a new <code>StandardTextView</code> styled by the passed id to the parent, with "_Unstyled" as its default text
     *
     * @param id          the id of this ui element
     * @param brandNumber the brand number to use for the styled view id
     * @param parent      the layout to add the new <code>StandardTextView</code> to
     * @param con         the current context
     * @return a reference to the new <code>StandardTextView</code>
     */
    public static StandardTextView addTextToLayout(String id, int brandNumber, ViewGroup parent, Context con) {
        StandardTextView thisText = new StandardTextView(id, brandNumber, con);

        // "_Unstyled" is only a default text, so it shows whenever the styling supplies no text.
        return addTextToLayout(thisText, "_Unstyled", parent);
    }

    public static StandardTextView addTextToLayout(int textID, String id, int brandNumber, ViewGroup parent, Context con) {
        return addTextToLayout(con.getString(textID), id, brandNumber, parent, con);
    }

    public static StandardTextView addTextToLayout(String text, String id, int brandNumber, ViewGroup parent, Context con) {
        StandardTextView thisText = new StandardTextView(id, brandNumber, con);

        return addTextToLayout(thisText, text, parent);
    }

    public static StandardTextView addTextToLayout(StandardTextView thisText, String text, ViewGroup parent) {
        thisText.setDefaultText(text);
        parent.addView(thisText);

        return thisText;
    }

    public static StandardTextView addTextToLayout(StandardTextView thisText, String text, android.view.ViewGroup.LayoutParams param, ViewGroup parent) {
        thisText.setDefaultText(text);
        parent.addView(thisText, param);

        return thisText;
    }

    public static StandardTextView addTextToLayout(Spanned text, String id, int brandNumber, ViewGroup parent, Context con) {
        StandardTextView thisText = new StandardTextView(id, brandNumber, con);
        thisText.setDefaultText(text);
        parent.addView(thisText);

        return thisText;
    }

    public static StandardTextView addTextToLayout(String text, String id, int brandNumber, ViewGroup parent, android.view.ViewGroup.LayoutParams param, Context con) {
        StandardTextView thisText = new StandardTextView(id, brandNumber, con);
        thisText.setDefaultText(text);
        parent.addView(thisText, param);

        return thisText;
    }

    /**
     * Creates an edit text that allows the user to view and change data
     *
     * @param text        the text to display as the view's hint
     * @param inputType   what the edit text should be for data entry (needs to be an android.text.InputType class variable)
     * @param id          the id of the view
     * @param brandNumber the brand to use when styling the view
     * @param parent      the parent to add the edit text
     * @param con         the context
     * @return the new edit text
     */
    public static StyledEditTextView addEditTextToLayout(String text, int inputType, String id, int brandNumber, ViewGroup parent, Context con) {
        StyledEditTextView editText = (StyledEditTextView) View.inflate(con, R.layout.custom_edit_text, null);

        editText.setInputType(inputType);
        editText.setHint(text);
        editText.setSingleLine();
        parent.addView(editText);

        return editText;
    }


    public static StandardLinearLayout addLinearToLayout(boolean isHorizontal, String id, int brandNumber, ViewGroup parent, Context con) {
        return addLinearToLayout(isHorizontal, id, brandNumber, parent, null, NO_GRAVITY, con);
    }

    public static StandardLinearLayout addLinearToLayout(boolean isHorizontal, String id, int brandNumber, ViewGroup parent, int inGravity, Context con) {
        return addLinearToLayout(isHorizontal, id, brandNumber, parent, null, inGravity, con);
    }

    public static StandardLinearLayout addLinearToLayout(boolean isHorizontal, String id, int brandNumber, ViewGroup parent, final android.view.ViewGroup.LayoutParams layoutSettings, Context con) {
        return addLinearToLayout(isHorizontal, id, brandNumber, parent, layoutSettings, NO_GRAVITY, con);
    }

    public static StandardLinearLayout addLinearToLayout(boolean isHorizontal, String id, int brandNumber, ViewGroup parent, final android.view.ViewGroup.LayoutParams layoutSettings, int inGravity, Context con) {
        StandardLinearLayout newLayout;

        // A null id builds an unstyled layout, and brandNumber is then ignored.
        if (id == null) {
            newLayout = new StandardLinearLayout(con);
        } else {
            newLayout = new StandardLinearLayout(id, brandNumber, con);
        }

        return addLinearToLayout(newLayout, isHorizontal, parent, layoutSettings, inGravity);
    }

    /**
     * A gravity of 0 or above is applied, and NO_GRAVITY leaves the layout's default. With no
     * parent, the params are only set on the view and the layout stays unattached. With neither a
     * parent nor params, nothing beyond the orientation is set.
     */
    public static StandardLinearLayout addLinearToLayout(StandardLinearLayout newLayout, boolean isHorizontal, ViewGroup parent, final android.view.ViewGroup.LayoutParams layoutSettings, int inGravity) {
        if (isHorizontal == IS_HORIZ) {
            newLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            newLayout.setOrientation(LinearLayout.VERTICAL);
        }

        if (inGravity > NO_GRAVITY) {
            newLayout.setGravity(inGravity);
        }

        if (layoutSettings == null) {
            if (parent != null) {
                parent.addView(newLayout);
            }
        } else if (parent == null) {
            newLayout.setLayoutParams(layoutSettings);
        } else {
            parent.addView(newLayout, layoutSettings);
        }

        return newLayout;
    }

    /**
     * The button is added at wrap content, then its layers are set, then the same params are
     * resized to the background's intrinsic size. setImageLayers must leave a background on the
     * button, or getBackground returns null here.
     */
    public static LayeredButton addLayeredButtonToLinear(LinearLayout parent, String id, int[] images, int referenceDrawable, int brandNumber, android.view.View.OnClickListener asset, Context con) {
        LinearLayout.LayoutParams fill = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LayeredButton returnButton = new LayeredButton(id, brandNumber, con);

        if (asset == null) {
            returnButton.setClickable(false);
        } else {
            returnButton.setOnClickListener(asset);
        }

        parent.addView(returnButton, fill);
        returnButton.setImageLayers(images, referenceDrawable, null, con, id);
        fill.width = returnButton.getBackground().getIntrinsicWidth();
        fill.height = returnButton.getBackground().getIntrinsicHeight();
        returnButton.setLayoutParams(fill);

        return returnButton;
    }

    public static StandardLinearLayout addLayeredButtonToLinearWithParams(LinearLayout parent, String id, int[] images, int referenceDrawable, int brandNumber, LinearLayout.LayoutParams params, android.view.View.OnClickListener asset, Context con) {
        StandardLinearLayout thisLayout = UIUtils.addLinearToLayout(IS_HORIZ, "", brandNumber, parent, params, Gravity.CENTER, con);
        thisLayout.setOnClickListener(asset);
        // The inner button gets a null listener, which makes it non clickable, so a tap on it is
        // handled by the wrapping layout's listener instead.
        UIUtils.addLayeredButtonToLinear(thisLayout, id, images, referenceDrawable, brandNumber, null, con);

        return thisLayout;
    }

    /**
     * adds an image, rather that exclusively a button, to the parent with bits and pieces coming from the images passed
     *
     * @param parent
     * @param id
     * @param images
     * @param referenceDrawable
     * @param brandNumber
     * @param con
     * @return the new image view
     */
    public static StyledImageView addLayeredImageToLinear(LinearLayout parent, String id, int[] images, int referenceDrawable, int brandNumber, Context con) {
        LinearLayout.LayoutParams fill = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        StyledImageView returnImage = new StyledImageView(id, brandNumber, con);

        parent.addView(returnImage, fill);
        returnImage.setImage(images, referenceDrawable, con, id);
        returnImage.setLayoutParams(fill);

        return returnImage;
    }

    /**
     * adds an already built view to the layout specified
     *
     * @param view
     * @param parent
     */
    public static void addViewToLayout(View view, ViewGroup parent) {
        addViewToLayout(view, parent, null);
    }

    /**
     * With no parent the view is not attached. The params, if any, are only stored on it.
     */
    public static void addViewToLayout(View view, ViewGroup parent, final android.view.ViewGroup.LayoutParams layoutSettings) {
        if (parent == null) {
            if (layoutSettings != null) {
                view.setLayoutParams(layoutSettings);
            }
        } else if (layoutSettings == null) {
            parent.addView(view);
        } else {
            parent.addView(view, layoutSettings);
        }
    }

    public static View addDividerToLayout(boolean isHorizontal, String id, int dividerThickness, int horizontalPadding, ViewGroup parent, Context con) {
        return addDividerToLayout(isHorizontal, id, dividerThickness, horizontalPadding, parent, Color.BLACK, con);
    }

    /**
     * con must be an Activity, since the display metrics are read from its window manager. parent
     * must not be null.
     */
    public static View addDividerToLayout(boolean isHorizontal, String id, int dividerThickness, int horizontalPadding, ViewGroup parent, int color, Context con) {
        // a thickness of 1 stays 1px
        final DisplayMetrics dMetrics = new DisplayMetrics();
        ((Activity) con).getWindowManager().getDefaultDisplay().getMetrics(dMetrics);

        int finalWidth;
        // The divider size is truncated to whole pixels, so a scaled thickness of 1 could become 0
        // on a screen with density below 1. Keeping it at 1 means a hairline divider always shows.
        // Other values scale, for example thickness 2 and padding 10 at density 1.5 give 3px and
        // 15px.
        if (dividerThickness == 1) {
            finalWidth = 1;
        } else {

            finalWidth = (int) (dividerThickness * dMetrics.density);
        }
        int finalPadding = (int) (horizontalPadding * dMetrics.density);

        View divider;
        if (isHorizontal) {
            divider = createHorizontalDivider(id, finalWidth, finalPadding, con);
        } else {
            divider = createVerticalDivider(id, finalWidth, finalPadding, con);
        }

        divider.setBackgroundColor(color);
        parent.addView(divider, divider.getLayoutParams());

        return divider;
    }

    /**
     * getColoredBitmap recycles the bitmap it is given, so each state colors its own copy and
     * sourceBitmap stays usable afterwards. Only the first StateColor in the style's colour list
     * is read.
     */
    public static StateListDrawable getColoredStateListDrawable(StyledView styleView, Bitmap sourceBitmap, boolean tileX, boolean tileY, Context context) {
        // each state gets its own copy of the source bitmap to color
        Bitmap normalBitmap = UIUtils.getColoredBitmap(sourceBitmap.copy(sourceBitmap.getConfig(), true), styleView.getColours().get(0).getNormal());
        Bitmap pressedBitmap = UIUtils.getColoredBitmap(sourceBitmap.copy(sourceBitmap.getConfig(), true), styleView.getColours().get(0).getPressed());

        BitmapDrawable normal = getTiledDrawable(normalBitmap, tileX, tileY, context);
        BitmapDrawable pressed = getTiledDrawable(pressedBitmap, tileX, tileY, context);

        StateListDrawable states = new StateListDrawable();
        // A StateListDrawable uses the first state set that matches, so the pressed, selected and
        // focused entries must stay ahead of the wild card, which matches every state.
        states.addState(LayeredButton.PRESSED_ENABLED_STATE_SET, pressed);
        states.addState(LayeredButton.SELECTED_STATE_SET, pressed);
        states.addState(LayeredButton.FOCUSED_STATE_SET, pressed);
        states.addState(StateSet.WILD_CARD, normal);

        return states;
    }

    public static Bitmap getScaledBitmap(Bitmap source, int in_maxSize) {
        double factor = ImageUtils.getScaledRatioMultiplierForBitmap(source, in_maxSize, in_maxSize);
        return ImageUtils.getScaledBitmap(source, factor, ImageUtils.AspectScaleType.ALWAYS_SCALE);
    }

    public static Bitmap getScaledWidthBitmap(Bitmap source, int i_maxWidth) {
        double factor = ImageUtils.getScaledWidthRatioMultiplierForBitmap(source, i_maxWidth);
        return ImageUtils.getScaledBitmap(source, factor, ImageUtils.AspectScaleType.ALWAYS_SCALE);
    }

    public static Bitmap getScaledHeightBitmap(Bitmap source, int i_maxHeight) {
        double factor = ImageUtils.getScaledHeightRatioMultiplierForBitmap(source, i_maxHeight);
        return ImageUtils.getScaledBitmap(source, factor, ImageUtils.AspectScaleType.ALWAYS_SCALE);
    }

    public static BitmapDrawable getTiledDrawable(Bitmap bitmap, boolean tileX, boolean tileY, Context con) {
        BitmapDrawable drawable = new BitmapDrawable(con.getResources(), bitmap);
        if (tileX) {
            drawable.setTileModeX(Shader.TileMode.REPEAT);
        }
        if (tileY) {
            drawable.setTileModeY(Shader.TileMode.REPEAT);
        }
        return drawable;
    }

    public static Bitmap getBitmapForId(int resId, Context con) {
        Bitmap bitmap = null;

        // StandardActivity decodes through its own decodeResource, and any other context falls
        // back to plain BitmapFactory.
        if (con instanceof StandardActivity) {
            StandardActivity curAct = ((StandardActivity) con);
            bitmap = curAct.decodeResource(con.getResources(), resId, true);
        } else {
            bitmap = BitmapFactory.decodeResource(con.getResources(), resId);
        }
        return bitmap;
    }

    /**
     * creates a horizontal divider linear layout to the caller
     *
     * @param id
     * @param finalWidth
     * @param finalPadding
     * @param con
     * @return the divider
     */
    private static View createHorizontalDivider(String id, int finalWidth, int finalPadding, Context con) {
        StyledLinearLayout divider = new StyledLinearLayout(id, con);

        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, finalWidth, 0f);
        dividerParams.setMargins(finalPadding, 0, finalPadding, 0);
        divider.setLayoutParams(dividerParams);

        return divider;
    }

    /**
     * creates a vertical divider linear layout to the caller
     *
     * @param id
     * @param finalWidth
     * @param finalPadding
     * @param con
     * @return the divider
     */
    private static View createVerticalDivider(String id, int finalWidth, int finalPadding, Context con) {
        StyledLinearLayout divider = new StyledLinearLayout(id, con);

        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(finalWidth, android.view.ViewGroup.LayoutParams.FILL_PARENT, 0);
        dividerParams.setMargins(0, finalPadding, 0, finalPadding);
        divider.setLayoutParams(dividerParams);

        return divider;
    }

    /**
     * Looks up the drawable "filename_brand" first, then "filename_" plus the default brand, then
     * plain "filename". For example brand 5 tries "logo_list_image_5" first. The middle lookup is
     * skipped when brand already is the default, and 0 is returned when none exist.
     */
    public static int getBrandedImage(String filename, int brand, Context con) {
        GBApplication app = GBApplication.getInstance();
        Resources res = con.getResources();
        int ident = res.getIdentifier(filename + "_" + brand, "drawable", con.getPackageName());

        if (ident == 0 && brand != app.getAppSettings().getDefaultBrand()) {
            ident = res.getIdentifier(filename + "_" + app.getAppSettings().getDefaultBrand(), "drawable", con.getPackageName());
        }
        if (ident == 0) {
            ident = res.getIdentifier(filename, "drawable", con.getPackageName());
        }

        return ident;
    }

    /**
     * takes in a double and returns a string with the non-integer portion set to alotted precision
     *
     * @param number                        the number to change
     * @param precision                     the number of decimal places
     * @param showTrailingZerosAnyPrecision whether zeroes should be displayed regardless of precision
     * @return the <code>String</code> decimal representation
     */
    public static String getStringFromDouble(double number, int precision, boolean showTrailingZerosAnyPrecision) {
        // For example, 3.14159 at precision 2 gives roughResult 100, result 314 and "3.14". 1.05
        // at precision 2 leaves afterDecimal 5, which the padding below turns into "05". 2.5 at
        // precision 3 without trailing zeros gives 500, trimmed to "5" with trimmedDigits 2, so
        // "2.5".
        long roughResult = Math.round(Math.pow(10, precision));
        long result = Math.round(roughResult * number);
        int beforeDecimal = (int) (result / roughResult);
        int afterDecimal = (int) Math.abs(result % roughResult);
        int trimmedDigits = 0;

        // Trimming only runs on a nonzero fraction. A whole number such as 3.0 at precision 2
        // still comes out as "3.00".
        while (afterDecimal % 10 == 0 && afterDecimal > 0 && !showTrailingZerosAnyPrecision) {
            afterDecimal /= 10;
            trimmedDigits++;
        }
        // Between -1 and 0 the integer part is 0, so the sign is written here.
        String returnString = (result < 0 && beforeDecimal == 0 ? "-" : "") + beforeDecimal;
        String decString = "" + afterDecimal;

        // leading zeros of the fraction are kept, only trimmed trailing ones are left out
        while (decString.length() < precision - trimmedDigits) {
            decString = "0" + decString;
        }

        returnString += "." + decString;

        return returnString;
    }

    /**
     * For example, a size of 24 at density 1.5 gives 36. Fractions are truncated.
     */
    public static int getAdjustedImageSize(double size, StandardActivity context) {
        DisplayMetrics metrics = context.getMetrics();
        return (int) (metrics.density * size);
    }

    public static String stringSubstitute(String message, Object... parameters) {
        return SFMessageFormatter.format(message, parameters);
    }

    /*
     * Adds the images in images to a LayerDrawable using the colors at the same index in colors. Returns the LayerDrawable. Precondition: images.length == colors.length
     */
    public static Drawable createLayeredImage(int[] images, int[] colors, Resources res) {
        Drawable[] drawables = new Drawable[images.length];
        Drawable layeredImage;

        for (int i = 0; i < drawables.length; i++) {
            // Every layer is tinted by multiplying with the color at the same index. A shorter
            // colors array throws ArrayIndexOutOfBoundsException. The drawable is mutated first, so
            // the tint stays off the state it shares with other uses of the resource.
            drawables[i] = res.getDrawable(images[i]).mutate();
            drawables[i].setColorFilter(colors[i], PorterDuff.Mode.MULTIPLY);

        }
        // This draw goes through the layers in index order, so index 0 ends up at the bottom.
        layeredImage = new LayerDrawable(drawables) {

            @Override
            public void draw(Canvas canvas) {

                for (int i = 0; i < this.getNumberOfLayers(); i++) {
                    Drawable draw = this.getDrawable(i);
                    draw.draw(canvas);
                }

            }

        };
        return layeredImage;
    }

    /*
     * Adds the images in images to a Bitmap using the colors at the same index in colors. Returns the bitmap. Precondition: images.length must be less than or equal to colors.length
     */
    public static Bitmap createLayeredImage(int[] images, List<Integer> colors, Context con, String cacheName, boolean save) {
        // check the image cache first, otherwise generate the bitmap and put it in
        Bitmap bitmapToReturn = GBApplication.getInstance().getImageCache().getBitmap(cacheName);

        if (bitmapToReturn == null || bitmapToReturn.getHeight() <= 0 || bitmapToReturn.getWidth() <= 0) {
            //load up the first image so I know the size, and put a paint together
            Bitmap workingBitmap = BitmapFactory.decodeResource(con.getResources(), images[0]);
            bitmapToReturn = ((StandardInterface) con).createBitmap(workingBitmap.getWidth(), workingBitmap.getHeight(), Bitmap.Config.ARGB_8888, save);
            workingBitmap.recycle();

            Canvas canvas = new Canvas();
            canvas.setBitmap(bitmapToReturn);

            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            PorterDuffColorFilter colorFilter;

            if (colors == null) {
                colors = new ArrayList<Integer>();
            }

            int i;
            Bitmap bmp;
            int left, top;

            int width = canvas.getWidth();
            int height = canvas.getHeight();

            // Layers past the end of colors are not drawn. A null colors list becomes empty, so
            // the result is a blank bitmap the size of the first image, and that blank bitmap is
            // still cached.
            for (i = 0; i < images.length && i < colors.size(); i++) {
                // A color of 0 skips its layer entirely instead of drawing it fully transparent.
                if (colors.get(i) != 0) {
                    bmp = BitmapFactory.decodeResource(con.getResources(), images[i]);
                    colorFilter = new PorterDuffColorFilter(colors.get(i), PorterDuff.Mode.MULTIPLY);
                    paint.setColorFilter(colorFilter);

                    // centers the layer on the canvas
                    left = (width - bmp.getWidth()) / 2;
                    // For example, a 32x32 layer on a 48x48 canvas is drawn at (8, 8). A layer
                    // larger than the canvas gets a negative offset and is cropped equally on both
                    // sides.
                    top = (height - bmp.getHeight()) / 2;

                    canvas.drawBitmap(bmp, left, top, paint);

                    ((StandardInterface) con).recycleImage(bmp);
                }
            }

            // A NullPointerException while caching is only printed, and the bitmap is still
            // returned uncached.
            try {
                GBApplication.getInstance().getImageCache().putBitmapInCache(bitmapToReturn, cacheName, true, con);
            } catch (NullPointerException npe) {
                npe.printStackTrace();

            }
        }

        return bitmapToReturn;
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size, with the color multiplied into every pixel.
     * The passed bitmap is recycled here, so callers must not draw or read it afterwards.
     */
    public static Bitmap getColoredBitmap(Bitmap bitmap, int color) {
        Bitmap coloredBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas();
        canvas.setBitmap(coloredBitmap);

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        PorterDuffColorFilter colorFilter;

        colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);

        paint.setColorFilter(colorFilter);

        canvas.drawBitmap(bitmap, 0, 0, paint);

        bitmap.recycle();

        return coloredBitmap;
    }

    /**
     * builds a drawable from the layers, each tinted with the color at the same index
     *
     * @param con
     * @param cacheName the name under which the generated bitmap is cached
     * @param layers    the layers to be placed on top of each other
     * @param colors    the colors to apply to the layers
     * @return the layered drawable
     */
    public static Drawable getLayeredDrawable(Context con, String cacheName, int[] layers, List<Integer> colors) {
        return getLayeredDrawable(con, cacheName, layers, colors, false);
    }

    public static Drawable getLayeredDrawable(Context con, String cacheName, int[] layers, List<Integer> colors, boolean forceQuilt) {
        return getLayeredDrawable(con, cacheName, layers, colors, 0, forceQuilt);
    }

    /**
     * Three outcomes. If the first layer is not a nine patch, or forceQuilt is set, the layers are
     * flattened into one bitmap. If it is a nine patch and no reference is given (0 or less), a
     * LayeredDrawable keeps the layers separate. Otherwise the flattened bitmap is stretched using
     * the reference drawable's nine patch chunk and padding.
     */
    public static Drawable getLayeredDrawable(Context con, String cacheName, int[] layers, List<Integer> colors, int referenceDrawable, boolean forceQuilt) {
        Drawable newBitmap;
        Drawable testDrawable = con.getResources().getDrawable(layers[0]);
        if (!(testDrawable instanceof NinePatchDrawable) || forceQuilt) {
            Bitmap bitmapToReturn = createLayeredImage(layers, colors, con, cacheName, false);
            newBitmap = new BitmapDrawable(con.getResources(), bitmapToReturn);
        } else {
            //we have a 9 patch drawable
            if (referenceDrawable <= 0) {
                newBitmap = new LayeredDrawable(layers, colors, con);
            } else {
                testDrawable = con.getResources().getDrawable(referenceDrawable);
                Bitmap bitmapToReturn = createLayeredImage(layers, colors, con, cacheName, false);

                // padding and nine patch chunk come from the reference drawable
                Rect padding = new Rect();
                testDrawable.getPadding(padding);

                // The chunk gives stretch regions in pixels of the reference image. It is applied
                // to a bitmap the size of the first layer, so the reference should have that same
                // pixel size.
                Bitmap referenceBitMap = BitmapFactory.decodeResource(con.getResources(), referenceDrawable);
                newBitmap = new NinePatchDrawable(con.getResources(), bitmapToReturn, referenceBitMap.getNinePatchChunk(), padding, "");
            }
        }

        return newBitmap;
    }

    /**
     * builds the list icon drawable for the given brand by styling a logo image view
     *
     * @param brandId the id of the brand of image to show
     * @param con
     */
    public static Drawable getListIconDrawable(int brandId, Context con) {
        Drawable showDrawable = null;

        int logo = UIUtils.getBrandedImage("logo_list_image", brandId, con);
        // This writes into a shared static array that other code also reads, so slot 2 keeps the
        // last brand's logo after this call.
        AppSettings.logoDrawables[2] = logo;
        PArray drawables = new PArray(4);
        PArray states = new PArray(4);

        StyledImageView logoView = new StyledImageView("icon", con);

        logoView.setArrays(drawables, states);
        logoView.setID("logo_icon");
        ViewStyler.styleView(logoView, brandId);

        // The cache name carries the brand, so each brand gets its own cached layered bitmap.
        ViewStyler.setBackground(logoView, new DrawableHolder(AppSettings.logoDrawables, NO_DRAWABLE, "logo_list_layered" + brandId));
        showDrawable = logoView.getDrawable();

        return showDrawable;
    }

    /**
     * logs the id when the program is debuggable. Used because sometimes ids are null, and if so we don't want to print
     *
     * @param id
     */
    public static void logID(String id) {
        // Prints nothing for a null or empty id, or until setDebuggable has found a debug
        // certificate.
        if (!VerifyFields.isNull(id) && isDebuggable()) {
            LogUtils.v("PPC_ID", id);
        }
    }

    /**
     * downloads the file from the specified URL and saves it into the cache directory, unless it is already there
     *
     * @param urlString
     * @param filename
     * @param context
     */
    public static void downloadFile(String urlString, String filename, Context context) {
        // A file already cached under this name is never downloaded again. Any failure is only
        // printed, so the caller gets no sign of it.
        if (!fileExists(filename, context)) {
            File file = null;
            try {
                URL url = new URL(urlString);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // Output stays off: on the platform connection it would turn the GET into a POST.
                connection.setDoOutput(false);
                connection.connect();

                Environment.getExternalStorageDirectory();

                file = new File(CacheManagement.getCacheDirectory(context), CacheManagement.getCachedFileName(filename));
                FileOutputStream fos = new FileOutputStream(file);

                InputStream is = connection.getInputStream();

                connection.getContentLength();
                byte[] buffer = new byte[1024];
                int len;

                while ((len = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
                fos.close();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // A partial file would pass fileExists and never be downloaded again.
                if (file != null)
                    file.delete();
            } catch (Exception e) {
            }
        }
    }

    public static Typeface getFont(String filename, Context con) {
        return Typeface.createFromFile(CacheManagement.getCachedUrlFileName(filename));
    }

    /**
     * looks up the setting for the key, first for the brand and then without it
     *
     * @param brandNum
     * @param viewKey  the key for the view to get information for
     * @return the setting data, or null if the key is empty or not found
     */
    public static Object getData(int brandNum, String viewKey) {
        // Brand-specific settings take precedence over the general setting for the same key. An
        // empty or null key returns null without a lookup.
        if (VerifyFields.isNull(viewKey)) {
            return null;
        }
        AppSettings set = GBApplication.getInstance().getAppSettings();
        Object textData = set.getGenericSetting(viewKey, brandNum);
        if (textData == null) {
            textData = set.getGenericSetting(viewKey);
        }

        return textData;
    }

    public static StyledView getStyledViewData(int brandNum, String viewKey) {
        // The cast throws ClassCastException if the setting under this key is not a StyledView.
        return (StyledView) UIUtils.getData(brandNum, viewKey);
    }

    /**
     * gets the text that corresponds with that key, formatted with the passed parameters
     */
    public static String getStyleText(String textKey, Object... params) {
        // Returns an empty string when the key is missing or its text is empty. Called with no
        // parameters, Java passes an empty array rather than null, so the text still goes through
        // SFMessageFormatter.
        String returnString = "";
        AppSettings set = GBApplication.getInstance().getAppSettings();
        StyledLabel label = (StyledLabel) set.getGenericSetting(textKey);

        if (label == null) {
            UIUtils.logID(textKey + " text ");
        } else if (!VerifyFields.isNull(label.getText())) {
            returnString = label.getText();
            if (params != null) {
                returnString = SFMessageFormatter.format(returnString, params);
            }
            UIUtils.logID(textKey + " text " + returnString);
        } else {
            UIUtils.logID(textKey + " text ");
        }
        return returnString;
    }

    /**
     * A null array gives an empty result. Every element must be an Integer, since a null element
     * fails on unboxing and any other type fails the cast.
     */
    public static int[] objectArrayToInt(Object[] objects) {
        int[] returnValue;

        if (objects == null) {
            returnValue = new int[]{};
        } else {
            returnValue = new int[objects.length];

            for (int i = 0; (i < objects.length); i++) {
                returnValue[i] = (Integer) objects[i];
            }

        }
        return returnValue;
    }

    /**
     * returns whether the int is contained in the list
     */
    public static boolean intIsInArray(int test, List<Integer> array) {
        boolean foundIt = false;

        for (int i = 0; i < array.size(); i++) {
            // The Integer is unboxed, so this compares values. A null element throws
            // NullPointerException.
            if (array.get(i) == test) {
                foundIt = true;
                break;
            }
        }

        return foundIt;
    }


    /**
     * returns whether the array contains the exact same instance as test. A null array returns false
     */
    public static boolean objectIsInArray(Object test, Object[] array) {
        boolean foundIt = false;

        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                // This compares references, so an equal but different instance is not found.
                if (array[i] == test) {
                    foundIt = true;
                    return true;
                }
            }
        }

        return foundIt;
    }

    /**
     * decodes a bitmap from the stream and closes it. Falls back to BitmapFactory.decodeStream() on a NullPointerException
     *
     * @param res
     * @param is
     * @return the decoded bitmap
     */
    public static Bitmap decodeResourceStream(Resources res, InputStream is) {
        Bitmap temp;
        try {
            // The stream is closed on both paths, so callers must not reuse it.
            temp = BitmapFactory.decodeResourceStream(res, null, is, new Rect(), null);
            StreamUtils.closeStream(is);
        } catch (NullPointerException npe) {
            temp = BitmapFactory.decodeStream(is);
            StreamUtils.closeStream(is);
        }

        return temp;
    }

    /**
     * returns an object formerly saved to the specified file in the cache directory
     *
     * @param filename
     * @param con
     * @return the loaded object, or null
     */
    public static Object loadFile(String filename, Context con) {
        // Reads back an object written by saveFile under the same filename. Returns null if the
        // file is missing, cannot be read, or holds a class that is not present.
        String cachedFileName = CacheManagement.getCachedFileName(filename);

        Object returnObject = null;
        FileInputStream fis = null;
        try {
            fis = CacheManagement.getCacheDirectoryInputStream(cachedFileName, con);
            if (fis == null) {
                return null;
            }
            BufferedInputStream bis = new BufferedInputStream(fis);
            ObjectInputStream ois = new ObjectInputStream(bis);

            returnObject = ois.readObject();

            StreamUtils.closeStream(bis);
            StreamUtils.closeStream(fis);
            StreamUtils.closeStream(ois);

        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            // A read that throws skips the closes above; the file is closed here either way.
            StreamUtils.closeStream(fis);
        }
        return returnObject;
    }

    public static boolean fileExists(String filename, Context con) {
        boolean returnVal;
        // Opens the cached file only to test that it exists, and closes it again right away.
        FileInputStream fis = CacheManagement.getCacheDirectoryInputStream(CacheManagement.getCachedFileName(filename), con);
        if (fis == null) {
            returnVal = false;
        } else{
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            returnVal = true;
        }

        return returnVal;
    }

    /**
     * saves the passed object to the specified file
     *
     * @param fileToSave
     * @param filename
     * @param con
     */
    public static void saveFile(final Object fileToSave, final String filename, final Context con) {
        (new Thread() {
            public void run() {
                String cachedFileName = CacheManagement.getCachedFileName(filename);

                try {
                    FileOutputStream fos = CacheManagement.getCacheDirectoryOutputStream(cachedFileName, con);

                    if (fos != null) {

                        BufferedOutputStream bos = new BufferedOutputStream(fos);

                        ObjectOutputStream oos = new ObjectOutputStream(bos);

                        oos.writeObject(fileToSave);

                        closeStream(bos);
                        closeStream(fos);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * takes in a view, and if it has a BitmapDrawable background, sets it to repeat
     *
     * @param view
     */
    public static void fixBackgroundRepeat(View view) {
        Drawable bg = view.getBackground();
        if (bg != null) {
            if (bg instanceof BitmapDrawable) {
                BitmapDrawable bmp = (BitmapDrawable) bg;
                bmp.mutate(); // make sure that we aren't sharing state anymore
                bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
        }
    }

    /**
     * takes in a view, and if it has a BitmapDrawable background, sets it to repeatX only
     *
     * @param view
     */
    public static void fixBackgroundRepeatX(View view) {
        Drawable bg = view.getBackground();
        if (bg != null) {
            if (bg instanceof BitmapDrawable) {
                BitmapDrawable bmp = (BitmapDrawable) bg;
                bmp.mutate(); // make sure that we aren't sharing state anymore
                bmp.setTileModeX(Shader.TileMode.REPEAT);
            }
        }
    }

    /**
     * takes in a view, and if it has a BitmapDrawable background, sets it to repeatY only
     * @param view
     */
    public static void fixBackgroundRepeatY(View view) {
        Drawable bg = view.getBackground();
        if (bg != null) {
            if (bg instanceof BitmapDrawable) {
                BitmapDrawable bmp = (BitmapDrawable) bg;
                bmp.mutate(); // make sure that we aren't sharing state anymore
                bmp.setTileModeY(Shader.TileMode.REPEAT);
            }
        }
    }

    /**
     * finds out if the program was signed with a debug certificate
     *
     * @return debuggable whether the program is in debugging mode
     */
    public static boolean setDebuggable(Context context) {
        // Stores the result for isDebuggable and logID, so this must run before they give anything
        // but false. The flag is true as soon as any signing certificate has the debug subject. A
        // lookup or certificate error leaves it false.
        debuggable = false;
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature signatures[] = pinfo.signatures;
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            for (int i = 0; i < signatures.length; i++) {
                ByteArrayInputStream stream = new ByteArrayInputStream(signatures[i].toByteArray());
                X509Certificate cert = (X509Certificate) cf.generateCertificate(stream);
                debuggable = cert.getSubjectX500Principal().equals(DEBUG_DN);

                if (debuggable)
                    break;
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (CertificateException e) {
        }
        return debuggable;
    }

    /**
     * @return whether the program is in debugging mode
     */
    public static boolean isDebuggable() {
        return debuggable;
    }

    /**
     * attempts to close the stream passed
     *
     * @param stream
     */
    private static void closeStream(OutputStream stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * returns the density found in the display metrics of the context calling the method
     */
    public static double getDensity(Context context) {
        // The density is cached from the first Activity passed in and reused from then on. Other
        // contexts return 1 without caching, and a null context returns whatever is cached, which
        // is -1 before any Activity has been seen.
        if (density < 0 && context != null) {
            if (!(context instanceof Activity)) {
                return 1;
            }

            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            density = dm.density;
        }

        return density;
    }

    /**
     * gets the currently known density, and then multiplies the passed value against it, returning the result
     */
    public static int densityMultiply(double value) {
        // Relies on getDensity having already been called with an Activity, because a null context
        // cannot fill the cache.
        return (int) (getDensity(null) * value);
    }

    /**
     * removes the passed view from its container, if it has one and it is a ViewGroup
     */
    public static void removeViewParent(View viewToRemove) {
        if (viewToRemove.getParent() != null && viewToRemove.getParent() instanceof ViewGroup) {
            ((ViewGroup) viewToRemove.getParent()).removeView(viewToRemove);
        }
    }

    /**
     * sets the padding on the view to the number given times the density of the context, as long as none of the padding values are negative
     */
    public static void setDensityPadding(View v, Padding padding, Context context) {
        // A negative value on any side marks the padding as unset, and then no side is changed.
        // For example, 10 at density 2 becomes 20px.
        if (padding.getLeft() >= 0 && padding.getTop() >= 0 && padding.getRight() >= 0 && padding.getBottom() >= 0) {
            double density = UIUtils.getDensity(context);
            v.setPadding((int) (padding.getLeft() * density),
                    (int) (padding.getTop() * density),
                    (int) (padding.getRight() * density),
                    (int) (padding.getBottom() * density));
        }
    }

    public static void setDensityPaddingFromStyle(StyledViewInterface v, Padding padding, Context context) {
        // Uses the same rule as setDensityPadding, but goes through setPaddingFromStyle on the
        // styled view.
        if (padding.getLeft() >= 0 && padding.getTop() >= 0 && padding.getRight() >= 0 && padding.getBottom() >= 0) {
            double density = UIUtils.getDensity(context);
            v.setPaddingFromStyle((int) (padding.getLeft() * density),
                    (int) (padding.getTop() * density),
                    (int) (padding.getRight() * density),
                    (int) (padding.getBottom() * density));
        }
    }

    public static int getColorForState(View view, StateColor colorToUse) {
        // Focus counts as pressed, so a focused view shows the pressed color.
        if (view.isPressed() || view.isFocused()) {
            return colorToUse.getPressed();
        } else {
            return colorToUse.getNormal();
        }
    }

    public static void setAlignmentOnTextView(StyleAlignment alignment, TextView tv) {
        if (alignment != null) {
            // A negative alignment on an axis means it is not set. If only one axis is set, the
            // gravity for the other axis is left at 0.
            if ((tv != null) && (alignment.getHorizontal() >= 0 || alignment.getVertical() >= 0)) {
                int gravity = 0;

                if (alignment.getHorizontal() >= 0) {
                    gravity |= UIUtils.convertServerHorizontalAlignmentToGravity(alignment.getHorizontal());
                }
                if (alignment.getVertical() >= 0) {
                    gravity |= UIUtils.convertServerVerticalAlignmentToGravity(alignment.getVertical());
                }

                tv.setGravity(gravity);
            }
        }
    }

    /**
     * 1 maps to centered, 2 to right, and any other value, including unknown ones, to left.
     */
    public static int convertServerHorizontalAlignmentToGravity(int alignment) {
        int align = Gravity.LEFT;

        switch (alignment) {
            case 1:
                align = Gravity.CENTER_HORIZONTAL;
                break;

            case 2:
                align = Gravity.RIGHT;
                break;

            default:
                break;
        }

        return align;
    }

    /**
     * 1 maps to centered, 2 to bottom, and any other value to top.
     */
    public static int convertServerVerticalAlignmentToGravity(int alignment) {
        int align = Gravity.TOP;

        switch (alignment) {
            case 1:
                align = Gravity.CENTER_VERTICAL;
                break;

            case 2:
                align = Gravity.BOTTOM;
                break;

            default:
                break;
        }

        return align;
    }

    /**
     * Null-safe equality. Two nulls are equal, and a null never equals a non-null value.
     */
    public static boolean equals(Object o1, Object o2) {
        boolean result = false;

        if (o1 == o2) {
            result = true;
        } else if ((o1 != null) && (o2 != null)) {
            result = o1.equals(o2);
        }

        return result;
    }
}
