/*
 * Supplies a Location through one getter to code that needs it.
 */
package com.solbetor.finder.interfaces;

import android.location.Location;

public interface LocationHolder {

    Location getLocation();
}
