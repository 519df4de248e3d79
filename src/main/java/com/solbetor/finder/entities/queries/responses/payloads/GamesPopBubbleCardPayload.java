package com.solbetor.finder.entities.queries.responses.payloads;

import java.util.List;

/**
 * One bubble pop card: the nine bubbles, the pops allowed, and the outcome. PlayOutcome 1 or 2
 * means the card can be played; otherwise PlayOutcomeMessageTitle/PlayOutcomeMessage explain why.
 */
public class GamesPopBubbleCardPayload extends BasePayload {

    private List<Bubble> bubbles;
    private int numberOfPops;
    private int awardedCredits;
    private int awardedPrizeSlot;
    private int playOutcome;
    private String playOutcomeMessageTitle;
    private String playOutcomeMessage;
    private boolean askForLeaderBoardName;

    /**
     * What one bubble hides: Credits (credits won, 0 for none) or PrizeSlot (prize slot, 0 for none).
     */
    public static class Bubble {
        private int credits;
        private int prizeSlot;

        public int getCredits() {
            return credits;
        }

        public int getPrizeSlot() {
            return prizeSlot;
        }
    }

    public List<Bubble> getBubbles() {
        return bubbles;
    }

    public int getNumberOfPops() {
        return numberOfPops;
    }

    public int getAwardedCredits() {
        return awardedCredits;
    }

    public int getAwardedPrizeSlot() {
        return awardedPrizeSlot;
    }

    public int getPlayOutcome() {
        return playOutcome;
    }

    public String getPlayOutcomeMessageTitle() {
        return playOutcomeMessageTitle;
    }

    public String getPlayOutcomeMessage() {
        return playOutcomeMessage;
    }

    public boolean isAskForLeaderBoardName() {
        return askForLeaderBoardName;
    }
}
