/*
 * Contract for a location provider: it registers listeners, can be started, stopped and refreshed,
 * and returns its most recent Location.
 */
package com.calveria.android.context;

import android.location.Location;

public interface LocationSource {
    void addListener(LocationListener locationListener);

    void start();

    void stop();

    void refresh();

    Location getLastLocation();
}
