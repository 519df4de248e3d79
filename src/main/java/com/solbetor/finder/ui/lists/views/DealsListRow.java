/*
 * Builds one deal or coupon row and refills it for each item. The constructor lays out a
 * fixed-width image holder and a weighted text column of title, description and expiry, styled as
 * DealRow or CouponRow. updateRow then sets the row's tag and alternating background, fills the
 * texts and puts the deal's image view into the holder, so one row can be reused for other deals.
 */
package com.solbetor.finder.ui.lists.views;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solbetor.finder.entities.promotions.Deal;
import com.solbetor.finder.screens.StandardActivity;
import com.solbetor.finder.ui.StandardLinearLayout;
import com.solbetor.finder.ui.StandardTextView;
import com.solbetor.finder.ui.WebImageView;
import com.solbetor.finder.utils.UIUtils;

/**
 * One row of the deals list: the promotion image on the left, its title, description and expiry
 * on the right. The row's tag is the deal it shows, which the list's click handler opens.
 */
public class DealsListRow extends StandardLinearLayout {

    /**
     * Sizes in dp, turned into pixels with the density given to the constructor; at density 1.5
     * the image holder is 150 px wide and the padding 12 px.
     */
    private static final int IMAGE_WIDTH_DP = 100;
    private static final int ROW_PADDING_DP = 8;
    private static final int ODD_ROW_COLOUR = 0xFFF2F2F2;

    private final LinearLayout imageHolder;
    private final StandardTextView titleText;
    private final StandardTextView descriptionText;
    private final StandardTextView expirationText;

    public DealsListRow(int brand, double density, boolean isDeal, StandardActivity activity) {
        super(isDeal ? "DealRow" : "CouponRow", brand, activity);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The cast truncates, so 8 dp at density 1.3 gives 10 px, not 10.4.
        int padding = (int) (ROW_PADDING_DP * density);
        setPadding(padding, padding, padding, padding);
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        imageHolder = new LinearLayout(activity);
        imageHolder.setGravity(Gravity.CENTER);
        // A fixed image width keeps the text column aligned in every row, whatever size each image
        // has.
        addView(imageHolder, new LinearLayout.LayoutParams((int) (IMAGE_WIDTH_DP * density), LinearLayout.LayoutParams.WRAP_CONTENT));

        // Width 0 with weight 1 lets the texts take all the width the image holder leaves.
        StandardLinearLayout textLayout = UIUtils.addLinearToLayout(false, "Texts", brand, this,
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1), activity);
        textLayout.setPadding(padding, 0, 0, 0);
        titleText = UIUtils.addTextToLayout("", "Title", brand, textLayout, activity);
        titleText.setTextColor(Color.BLACK);
        descriptionText = UIUtils.addTextToLayout("", "Description", brand, textLayout, activity);
        descriptionText.setTextColor(Color.DKGRAY);
        expirationText = UIUtils.addTextToLayout("", "Expiration", brand, textLayout, activity);
        expirationText.setTextColor(Color.GRAY);
    }

    /**
     * Shows the deal with its image. The index within its own list (coupons or deals) alternates
     * the row background.
     */
    public void updateRow(Deal deal, WebImageView image, int index) {
        setTag(deal);
        // Even indexes are white and odd ones light grey, so index 3 gets 0xFFF2F2F2.
        setBackgroundColor(index % 2 == 0 ? Color.WHITE : ODD_ROW_COLOUR);

        // The title always stays visible, empty when the deal has none, while description and
        // expiry are hidden when empty.
        titleText.updateDefaultTextNoStyle(deal.getTitle() == null ? "" : deal.getTitle());
        setText(descriptionText, deal.getDescription());
        setText(expirationText, deal.getExpirationDate());

        // An image already in this holder is left in place; a null image leaves whatever the
        // holder already shows.
        if (image != null && image.getParent() != imageHolder) {
            // Clears the previous deal's image so the holder shows only the new one.
            imageHolder.removeAllViews();
            // The image may still sit in another row's holder, and Android refuses a child that
            // already has a parent.
            UIUtils.removeViewParent(image);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setAdjustViewBounds(true);
            imageHolder.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Null or empty text hides the view; later text shows it again, since a refilled row may have
     * hidden it before.
     */
    private static void setText(StandardTextView textView, String text) {
        if (text == null || text.length() == 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.updateDefaultTextNoStyle(text);
            textView.setVisibility(View.VISIBLE);
        }
    }
}
