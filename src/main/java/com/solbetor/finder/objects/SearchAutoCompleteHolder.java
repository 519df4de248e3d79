package com.solbetor.finder.objects;

/**
 * Told when a search is started from the search bar.
 */
public interface SearchAutoCompleteHolder {
    void searchStarted();
}
