package com.solbetor.finder.objects;

/**
 * Told when a favorite star is toggled on a row.
 */
public interface FavoritesHolder {
    void favoritesToggled();
}
