package com.solbetor.finder.objects.response.games;

import android.content.Context;
import android.graphics.Bitmap;

import com.solbetor.finder.objects.response.StandardResponseEntry;
import com.solbetor.finder.utils.ConnectionUtils;

import java.util.Map;

public class PrizeEntry extends StandardResponseEntry{
	
	private static final long serialVersionUID = -9011422649978170638L;
	
	private String endDateString = "", promoImageURL = "", prizeImageURL = "", name = "";
	private int slot = 1;
	private String count = "0", bet1 = "", bet2 ="",  awardMessageTitle= "", awardMessage = "", retailPrice = "";
	private Bitmap prizeImage = null;
	
	@Override
	public void useOtherValues(Map<String, Object> map, Context context) {
		super.useOtherValues(map, context);
		
		endDateString = getString(map, "EndDateString", endDateString);
		promoImageURL = getString(map, "PromoImageUrl", promoImageURL);
		prizeImageURL = getString(map, "PrizeImageUrl", prizeImageURL);
		name = getString(map, "Name", name); 
		slot = getDoubleAsInt(map, "Slot", slot);
		// MaxGiveawayCount is read as an int and stored as text; the current count is parsed for
		// the default, so count must hold integer text (initially "0") or parseInt throws.
		count = ""+getDoubleAsInt(map, "MaxGiveawayCount", Integer.parseInt(count));
		retailPrice = getString(map, "RetailPrice", retailPrice);
		awardMessageTitle = getString(map, "AwardMessageTitle", awardMessageTitle);
		awardMessage = getString(map, "AwardMessage", awardMessage);
		bet1 = getString(map, "Bet1Credits", bet1);
		bet2 = getString(map, "Bet2Credits", bet2);
	}
	
	/**
	 * Loads the prize image for this slot, replacing any earlier one.
	 */
	public void getImage(Context context){
		// The old bitmap is recycled first, so anything still holding it from getPrizeImage can no
		// longer draw it.
		if(prizeImage != null)
			prizeImage.recycle();
		// The name combines the calling context's class name and the slot, giving each screen and
		// slot pair its own value.
		prizeImage = ConnectionUtils.getBitmapFromUrl(prizeImageURL, "vegas_prize_"+context.getClass().getName()+slot, context);
	}
	
	/**
	 * @return the endDateString
	 */
	public String getEndDateString() {
		return endDateString;
	}
	/**
	 * @param endDateString the endDateString to set
	 */
	public void setEndDateString(String endDateString) {
		this.endDateString = endDateString;
	}
	/**
	 * @return the promoImageURL
	 */
	public String getPromoImageURL() {
		return promoImageURL;
	}
	/**
	 * @param promoImageURL the promoImageURL to set
	 */
	public void setPromoImageURL(String promoImageURL) {
		this.promoImageURL = promoImageURL;
	}
	/**
	 * @return the prizeImageURL
	 */
	public String getPrizeImageURL() {
		return prizeImageURL;
	}
	/**
	 * @param prizeImageURL the prizeImageURL to set
	 */
	public void setPrizeImageURL(String prizeImageURL) {
		this.prizeImageURL = prizeImageURL;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the slot
	 */
	public int getSlot() {
		return slot;
	}
	/**
	 * @param slot the slot to set
	 */
	public void setSlot(int slot) {
		this.slot = slot;
	}
	/**
	 * @return the count
	 */
	public String getCount() {
		return count;
	}
	/**
	 * @param count the count to set
	 */
	public void setCount(String count) {
		this.count = count;
	}
	/**
	 * @return the bet1
	 */
	public String getBet1() {
		return bet1;
	}
	/**
	 * @param bet1 the bet1 to set
	 */
	public void setBet1(String bet1) {
		this.bet1 = bet1;
	}
	/**
	 * @return the bet2
	 */
	public String getBet2() {
		return bet2;
	}
	/**
	 * @param bet2 the bet2 to set
	 */
	public void setBet2(String bet2) {
		this.bet2 = bet2;
	}
	
	public String getAwardMessageTitle() {
		return awardMessageTitle;
	}

	public void setAwardMessageTitle(String title) {
		this.awardMessageTitle = title;
	}

	public String getAwardMessage() {
		return awardMessage;
	}

	public void setAwardMessage(String message) {
		this.awardMessage = message;
	}
	/**
	 * @return the retailPrice
	 */
	public String getRetailPrice() {
		return retailPrice;
	}
	/**
	 * @param retailPrice the retailPrice to set
	 */
	public void setRetailPrice(String retailPrice) {
		this.retailPrice = retailPrice;
	}
	/**
	 * @return the prizeImage
	 */
	public Bitmap getPrizeImage() {
		return prizeImage;
	}
	/**
	 * @param prizeImage the prizeImage to set
	 */
	public void setPrizeImage(Bitmap prizeImage) {
		this.prizeImage = prizeImage;
	}
}
