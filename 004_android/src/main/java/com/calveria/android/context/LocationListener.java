/*
 * Callback contract that receives a single android.location.Location through getLocation.
 */
package com.calveria.android.context;

import android.location.Location;

public interface LocationListener {
    void getLocation(Location location);
}
