/*
 * Shows coupons followed by deals in one list, and gives each row a web image picked by its
 * absolute position. The constructor sizes the image array to coupons plus deals and fills it with
 * styled placeholders. It then posts a UI-thread task that replaces them with images built from
 * each promotion's URL and refreshes the list. getItem, getIndex and isDeal all split a position
 * into the coupon part or the deal part, and getItemViewType uses the same split so recycled rows
 * keep their kind.
 */
package com.solbetor.finder.ui.lists.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solbetor.finder.entities.promotions.Coupon;
import com.solbetor.finder.entities.promotions.Deal;
import com.solbetor.finder.entities.queries.responses.payloads.PromotionsListPayload;
import com.solbetor.finder.screens.StandardActivity;
import com.solbetor.finder.ui.WebImageView;
import com.solbetor.finder.ui.lists.views.DealsListRow;
import com.solbetor.finder.utils.DisplayUtils;

import java.util.List;

public class DealsListAdapter extends BaseAdapter {

    private final PromotionsListPayload promotionsListPayload;
    private final int brand;
    private final StandardActivity standardActivity;
    private final double density;
    /**
     * One entry per list position, coupons first and then deals, indexed the same way getView
     * reads it.
     */
    private final WebImageView[] webImages;

    public DealsListAdapter(PromotionsListPayload promotionsListPayload, int brand, double density,
            StandardActivity standardActivity) {
        this.promotionsListPayload = promotionsListPayload;
        this.brand = brand;
        this.density = density;
        this.standardActivity = standardActivity;
        // Both lists must be non-null at construction, since size() is called on each of them
        // directly.
        webImages = new WebImageView[promotionsListPayload.getCoupons().size() + promotionsListPayload.getDeals().size()];

        // Placeholders give getView a non-null image for every position before the preload
        // replaces them.
        for (int i = 0; i < webImages.length; i++) {
            webImages[i] = new WebImageView(standardActivity);

            webImages[i].setStyleId("PromoWebImageView");
        }
        preloadPromotionImages();
    }

    private void preloadPromotionImages() {
        // The image views are built on the UI thread, where getView reads them; each loads its
        // image on its own thread. The list is refreshed once they are in place.
        standardActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // addWebImages returns the next free slot, so deals start right after coupons;
                // with 3 coupons and 2 deals, slots 0–2 are coupons and 3–4 are deals.
                int startindex = addWebImages(promotionsListPayload.getCoupons(), "coupon", 0, standardActivity);
                addWebImages(promotionsListPayload.getDeals(), "deal", startindex, standardActivity);
                notifyDataSetChanged();
            }
        });
    }

    private int addWebImages(List<?> promotionsList, String id, int startIndex, Activity activity) {
        for (int i = 0; i < promotionsList.size(); i++) {
            // Every element is cast to Deal, so coupon entries must be Deal instances too. The key
            // uses the index within its own list, such as promotionlistcoupon0 and
            // promotionlistdeal0, and the width is half the screen width.
            webImages[startIndex] = new WebImageView(((Deal) promotionsList.get(i)).getImageUrl(), "", "promotionlist" + id
                    + i, activity, DisplayUtils.getWidth(activity) / 2, 0);
            startIndex++;
        }
        return startIndex;
    }

    @Override
    public int getCount() {
        // A null payload or a null list counts as zero rows.
        int totalLength = 0;
        if (promotionsListPayload != null && promotionsListPayload.getCoupons() != null) {
            totalLength += promotionsListPayload.getCoupons().size();
        }

        if (promotionsListPayload != null && promotionsListPayload.getDeals() != null) {
            totalLength += promotionsListPayload.getDeals().size();
        }
        return totalLength;
    }

    @Override
    public Object getItem(int position) {
        List<Coupon> coupons = promotionsListPayload.getCoupons();

        if (coupons != null) {
            // Example with 3 coupons: position 1 returns coupons.get(1), while position 4 falls
            // through to deals.get(1).
            if (position < coupons.size()) {
                return coupons.get(position);
            }
            position -= coupons.size();
        }

        return promotionsListPayload.getDeals().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private boolean isDeal(int position) {
        // Null coupons means every position is a deal.
        return promotionsListPayload.getCoupons() == null || position >= promotionsListPayload.getCoupons().size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled rows come from the same view type, so a reused row already has the kind isDeal
        // gives; that kind is fixed only when the row is built.
        DealsListRow row = (DealsListRow) convertView;
        if (row == null) {
            row = new DealsListRow(brand, density, isDeal(position), standardActivity);
        }

        // The position within its own part, for example 4 becomes 1 when there are 3 coupons.
        int index = getIndex(position);

        row.updateRow((Deal) getItem(position), webImages[position], index);

        return row;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 for deals and 1 for coupons, which fits within the count of 2 returned below.
        return isDeal(position) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    private int getIndex(int position) {
        List<Coupon> coupons = promotionsListPayload.getCoupons();
        return coupons != null && position >= coupons.size() ? position - coupons.size() : position;
    }

}
