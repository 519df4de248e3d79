package com.solbetor.finder.entities.queries.responses.payloads;

import com.solbetor.finder.entities.games.Prize;

import java.util.List;

/**
 * Bubble pop init: the player's credits, the prize set with its prizes, and the help and terms
 * pages. TermsAndConditionsStatus 2 means accepted.
 */
public class GamesPopBubbleInitPayload extends BasePayload {

    private int baseCredits;
    private int prizeSetId;
    private List<Prize> prizes;
    private String helpWebViewUrl;
    private String termsAndConditionsWebViewUrl;
    private int termsAndConditionsVersion;
    private int termsAndConditionsStatus;

    public int getBaseCredits() {
        return baseCredits;
    }

    public void setBaseCredits(int baseCredits) {
        this.baseCredits = baseCredits;
    }

    public int getPrizeSetId() {
        return prizeSetId;
    }

    public List<Prize> getPrizes() {
        return prizes;
    }

    public String getHelpWebViewUrl() {
        return helpWebViewUrl;
    }

    public String getTermsAndConditionsWebViewUrl() {
        return termsAndConditionsWebViewUrl;
    }

    public int getTermsAndConditionsVersion() {
        return termsAndConditionsVersion;
    }

    public int getTermsAndConditionsStatus() {
        return termsAndConditionsStatus;
    }

    /**
     * The prize in the card's AwardedPrizeSlot, or null when no prize has that slot.
     */
    public Prize getPrizeForACard(GamesPopBubbleCardPayload card) {
        for (Prize prize : prizes) {
            if (prize.getSlot() == card.getAwardedPrizeSlot()) {
                return prize;
            }
        }
        return null;
    }
}
