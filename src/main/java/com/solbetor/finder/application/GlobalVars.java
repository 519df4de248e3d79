package com.solbetor.finder.application;

import android.content.Context;

import com.solbetor.finder.GBPreferenceManager;
import com.solbetor.finder.entities.filters.FeatureFilter;
import com.solbetor.finder.entities.filters.FilterGroup;
import com.solbetor.finder.entities.messages.MessageCount;
import com.solbetor.finder.entities.queries.requests.StationListRequest;
import com.solbetor.finder.entities.queries.responses.payloads.InitPayload;
import com.solbetor.finder.entities.queries.responses.wrappers.InitResponse;
import com.solbetor.finder.entities.queries.responses.wrappers.RewardsResponse;
import com.solbetor.finder.entities.slides.Slides;
import com.solbetor.finder.entities.unsorted.Brand;
import com.solbetor.finder.fragments.SlideFragment;
import com.solbetor.finder.objects.models.events.MessageCountChangedEvent;
import com.solbetor.finder.utils.VerifyFields;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

/**
 * Process-wide state: the init response, the device id, the message count, the last search and
 * the rewards state.
 */
public class GlobalVars {

    public InitResponse initResponse;
    public String deviceID;
    public Slides slides;
    /** The open slide screens' fragments, whose slides SlidesDirtyDataEvent reads with the home slides. */
    public final List<SlideFragment> slideFragments = new CopyOnWriteArrayList<SlideFragment>();
    public StationListRequest lastSearch;
    public RewardsResponse rewardsResponse;
    public boolean rewardsValidated;
    public boolean failedInit;
    public boolean quitingApp;
    public boolean restartingApp;
    /** The time the app went to the background, or -1 while it is in use. */
    public long sleepTime = -1;

    private MessageCount messageCount;

    /**
     * The id the server gave this device, "0" until it has given one.
     */
    public String getDeviceID(Context context) {
        if (VerifyFields.isNull(deviceID)) {
            deviceID = new GBPreferenceManager(context).getDeviceId();
        }
        return VerifyFields.isNull(deviceID) ? "0" : deviceID;
    }

    public MessageCount getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(MessageCount messageCount) {
        this.messageCount = messageCount;
        EventBus.getDefault().post(new MessageCountChangedEvent(messageCount));
    }

    /**
     * Keeps the count unless the new one is older than the stored one.
     */
    public void updateMessageCount(MessageCount newMessageCount) {
        if (newMessageCount != null && (messageCount == null || newMessageCount.getTimestampTicks() >= messageCount.getTimestampTicks())) {
            setMessageCount(newMessageCount);
        }
    }

    /**
     * The unread message count, or the literal "" when there is none.
     */
    public String getMoreBadgeText() {
        return messageCount == null ? "" : getBadgeText(messageCount.getUnreadMessageCount());
    }

    public String getDealsBadgeText() {
        return messageCount == null ? "" : getBadgeText(messageCount.getNewPromotionCount());
    }

    private String getBadgeText(int count) {
        return count > 0 ? String.valueOf(count) : "";
    }

    public String getBrandname(int brandId) {
        InitPayload payload = getPayload();
        if (payload != null && payload.getBrands() != null) {
            for (Brand brand : payload.getBrands()) {
                if (brand.getBrandId() == brandId) {
                    return brand.getName();
                }
            }
        }
        return "";
    }

    public String getFuelName(int fuelId) {
        InitPayload payload = getPayload();
        return getFilterName(payload != null && payload.getFilterGroups() != null ? payload.getFilterGroups().getFuelTypes() : null, fuelId);
    }

    public String getPriceTypeName(int priceType) {
        return getFilterName(getPriceTypes(), priceType);
    }

    private FilterGroup getPriceTypes() {
        InitPayload payload = getPayload();
        return payload != null && payload.getFilterGroups() != null ? payload.getFilterGroups().getPriceTypes() : null;
    }

    private static String getFilterName(FilterGroup group, int featureId) {
        if (group != null && group.getFilters() != null) {
            for (FeatureFilter filter : group.getFilters()) {
                if (filter.getFeatureId() == featureId) {
                    return filter.getDisplayName();
                }
            }
        }
        return "";
    }

    /**
     * The first price type the service offers, or 0 before the init payload is known.
     */
    public int getDefaultPriceType() {
        FilterGroup priceTypes = getPriceTypes();
        return priceTypes != null && priceTypes.getFilters() != null && !priceTypes.getFilters().isEmpty() ? priceTypes.getFilters().get(0).getFeatureId() : 0;
    }

    public List<Integer> getAmenityFilters(Context context) {
        return new GBPreferenceManager(context).getAmenityFilters();
    }

    /**
     * True when both lists hold the same ids in any order; null counts as empty.
     */
    public static boolean areAmenityFiltersEqual(List<Integer> first, List<Integer> second) {
        List<Integer> one = first != null ? new ArrayList<Integer>(first) : new ArrayList<Integer>();
        List<Integer> two = second != null ? new ArrayList<Integer>(second) : new ArrayList<Integer>();
        return one.size() == two.size() && one.containsAll(two) && two.containsAll(one);
    }

    public float getDiscount(Context context) {
        return new GBPreferenceManager(context).getDiscount();
    }

    /**
     * True when a validated rewards login has left a discount or a points balance.
     */
    public static boolean hasValidRewardsValue(Context context) {
        GBPreferenceManager prefs = new GBPreferenceManager(context);
        return GBApplication.getInstance().getGlobalVars().rewardsValidated
                && (prefs.getDiscount() >= 0 || !VerifyFields.isNull(prefs.getPoints()));
    }

    private InitPayload getPayload() {
        return initResponse != null ? initResponse.getPayload() : null;
    }
}
