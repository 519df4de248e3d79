package com.solbetor.finder.objects;

/**
 * A request that can be sent again after a re-init.
 */
public interface ReinitReloader {
    int getReinitNumber();

    void reinitReload();
}
