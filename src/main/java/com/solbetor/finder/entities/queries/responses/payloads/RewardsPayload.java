/*
 * Groups the three parts of a loyalty answer: account details, a transactions collection and a web
 * view descriptions collection. Each collection object wraps a list of its own, so reading history
 * or web views takes two calls, such as getTransactionsCollection().getTransactions().
 */
package com.solbetor.finder.entities.queries.responses.payloads;

import com.solbetor.finder.entities.rewards.AccountDetails;
import com.solbetor.finder.entities.rewards.TransactionsCollection;
import com.solbetor.finder.entities.rewards.WebviewDescriptionsCollection;

/**
 * Loyalty init/login/logout answer: account details, history and web views.
 */
public class RewardsPayload extends BasePayload {

    private AccountDetails accountDetails;
    private TransactionsCollection transactionsCollection;
    private WebviewDescriptionsCollection webviewDescriptionsCollection;

    public AccountDetails getAccountDetails() {
        return accountDetails;
    }

    public TransactionsCollection getTransactionsCollection() {
        return transactionsCollection;
    }

    public WebviewDescriptionsCollection getWebviewDescriptionsCollection() {
        return webviewDescriptionsCollection;
    }
}
