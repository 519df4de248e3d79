/*
 * Turns price entities into display text. A missing or nonpositive price, or a discounted price
 * with no positive discount set, shows the "---" placeholder. Otherwise the value is formatted
 * with a dollar sign and two decimals, or with one decimal and no sign for cents per liter, and an
 * optional superscript suffix is added through HTML. The station overloads choose a grade's price,
 * or the first price when no grade is selected.
 */
package com.solbetor.finder.utils;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;

import com.solbetor.finder.GBPreferenceManager;
import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.entities.queries.responses.payloads.StationDetailsPayload;
import com.solbetor.finder.entities.stations.Price;

public abstract class PriceUtils {
    private static final String EMPTY_PRICE = "---";

    /**
     * With discount true, the discount preference is subtracted from the value. Example: 3.459
     * with a discount of 0.10 gives 3.359 before it is formatted to two decimals.
     */
    public static Spanned getPriceString(Price price, boolean discount) {
        Spanned spanStr;

        if (price == null) {
            spanStr = new SpannableString(getEmptyPrice());
        } else {
            // Preferences are read again on every call that has a price.
            GBPreferenceManager prefs = new GBPreferenceManager(GBApplication.getInstance());
            int numberOfDecimals = 2;
            double priceValue = price.getPrice();

            String prepend = "$";
            float discountVal = prefs.getDiscount();

            if (priceValue <= 0) {
                spanStr = new SpannableString(getEmptyPrice());
            }
            else if (discount && discountVal <= 0) {
                spanStr = new SpannableString(getEmptyPrice());
            } else {
                if (price.isInCentsPerLiter()) {
                    numberOfDecimals = 1;
                    prepend = "";
                }
                if (discount && discountVal > 0) {
                    priceValue -= discountVal;
                }

                String priceString = UIUtils.getStringFromDouble(priceValue, numberOfDecimals, true);
                spanStr = getPriceText(prepend + priceString, price.getSuperScriptAmount());
            }
        }

        return spanStr;
    }

    /**
     * A negative grade means none is selected: the first price is shown, or the placeholder when
     * the list is empty.
     */
    public static Spanned getPriceString(StationDetailsPayload stationDetails, int selectedGrade) {
        return selectedGrade >= 0 ? stationDetails.getPriceString(selectedGrade) : (stationDetails.getPrices().size() > 0 ? stationDetails.getPriceString(0) : new SpannableString(getEmptyPrice()));
    }

    public static Spanned getDiscountString(StationDetailsPayload stationDetails, int selectedGrade) {
        // A negative grade maps to index 0, and the placeholder covers only the empty-list case of
        // that; a nonnegative grade is passed straight to get, so it must be a valid index.
        int index = selectedGrade < 0 ? 0 : selectedGrade;
        return selectedGrade < 0 && stationDetails.getPrices().isEmpty() ? new SpannableString(getEmptyPrice()) : getPriceString(stationDetails.getPrices().get(index), true);
    }

    public static String getEmptyPrice() {
        return EMPTY_PRICE;
    }

    private static Spanned getPriceText(String priceString, String superScriptAmount){
        return Html.fromHtml(getHtmlPriceText(priceString, superScriptAmount));
    }

    private static String getHtmlPriceText(String priceString, String superScriptAmount){
        String priceText = priceString;
        if (VerifyFields.isNull(priceString)) {
            priceText = "";
        } else if (priceString.equals(getEmptyPrice()) || priceString.equals("$0.00") || priceString.equals("$0.0") || priceString.equals("0.00") || priceString.equals("0.0") || priceString.equals("$0") || priceString.equals("0")) {
            priceText = getEmptyPrice();
        } else if (!VerifyFields.isNull(superScriptAmount)) {
            // The two small tags shrink the suffix twice, and sup raises it.
            priceText = priceString + "<sup><small><small>" + superScriptAmount + "</small></small></sup>";
        }
        return priceText;
    }

}
