/*
 * Receives location fixes; the fused helper may pass null.
 */
package com.calveria.android.locationanalysis.helpers

import android.location.Location

interface LocationRequestHelperCallback {
    fun getLocation(location: Location?)
}
