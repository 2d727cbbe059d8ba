/*
 * Delivers location updates from the platform LocationManager, using the best enabled provider for
 * a default Criteria, at LocationCollectionInterval's interval with no minimum distance.
 * startLocationRequest registers the shared listener only when fine or coarse permission is held
 * and a provider exists; otherwise it silently does nothing. stopLocationRequest unregisters the
 * listener and clears the callback.
 */
package com.calveria.android.locationanalysis.helpers

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import com.calveria.android.locationanalysis.data.LocationCollectionInterval
import com.calveria.android.locationanalysis.utils.Utils
import java.util.logging.Level

class LocationManagerRequestHelper(private val context: Context) : LocationRequestHelper {

    private val TAG = "LocationManagerRequestHelper"

    private val locationManager = Utils.getSystemService(context, Context.LOCATION_SERVICE) as LocationManager

    private var helperCallback: LocationRequestHelperCallback? = null

    /**
     * Zero metres means updates are limited only by the time interval, not by how far the device
     * moves.
     */
    private var distanceInterval = 0

    override fun setCallBack(callBack: LocationRequestHelperCallback?) {
        helperCallback = callBack

    }

    @SuppressLint("MissingPermission")
    override fun startLocationRequest() {
        if (Utils.hasSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) || Utils.hasSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            val criteria = Criteria()
            // Passing true limits the choice to enabled providers, so this is null when every
            // provider is off.
            var provider = locationManager.getBestProvider(criteria, true)

            if (provider != null) {
                // Callbacks arrive on the main thread whichever thread called start.
                locationManager.requestLocationUpdates(
                    provider,
                    LocationCollectionInterval.getInterval(),
                    distanceInterval.toFloat(),
                    locationListener, Looper.getMainLooper()
                )
            }
        }
    }

    @SuppressLint("MissingPermission")
    override fun stopLocationRequest() {
        locationManager.removeUpdates(locationListener)
        // Clearing the callback also makes any fix already in flight unregister the listener
        // instead of being delivered.
        helperCallback = null
    }


    /**
     * Declared after the methods that use it, but it is initialized during construction, before
     * any method can run.
     */
    private val locationListener: LocationListener = object : LocationListener {

        override fun onLocationChanged(location: Location) {
            // A location arriving after the callback was cleared removes the updates instead of
            // being delivered.
            if (helperCallback != null)
                helperCallback?.getLocation(location)
            else
                locationManager.removeUpdates(this)
        }

        @Deprecated(message = "Deprecated in Java")
        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
        }

        override fun onProviderEnabled(provider: String) {
            Utils.log(Level.FINE, TAG, "Request updates from $provider provider enabled")
        }

        override fun onProviderDisabled(provider: String) {
            Utils.log(Level.FINE, TAG, "Request updates from $provider provider disabled")
        }
    }
}
