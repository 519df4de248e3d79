/*
 * Wraps the loyalty transaction list; the getter returns the stored list itself.
 */
package com.solbetor.finder.entities.rewards;

import java.util.List;

public class TransactionsCollection {

    private List<Transaction> transactions;

    public List<Transaction> getTransactions() {
        return transactions;
    }
}
