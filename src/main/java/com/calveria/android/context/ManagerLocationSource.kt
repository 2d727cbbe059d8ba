package com.calveria.android.context

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

/**
 * [LocationSource] backed by the platform [LocationManager], used without Play services. The
 * caller checks the location permission before [start].
 */
@SuppressLint("MissingPermission")
internal class ManagerLocationSource(context: Context) : LocationSource {

    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = CopyOnWriteArrayList<LocationListener>()

    @Volatile
    private var lastLocation: Location? = null

    /**
     * One listener object serves every provider, so a single removeUpdates in stop() clears them
     * all.
     */
    private val updates = android.location.LocationListener { location ->
        lastLocation = location
        listeners.forEach { it.getLocation(location) }
    }

    override fun addListener(locationListener: LocationListener) {
        listeners += locationListener
    }

    override fun start() {
        // Only providers enabled at this moment are used; one enabled later is picked up on
        // refresh(). A minimum distance of 0 m means updates are driven by time alone.
        manager.getProviders(true).forEach { provider ->
            manager.requestLocationUpdates(provider, UPDATE_INTERVAL_MS, 0f, updates, Looper.getMainLooper())
        }
    }

    override fun stop() {
        manager.removeUpdates(updates)
    }

    override fun refresh() {
        // Re-reads the enabled providers; there is no one-shot request on this path.
        stop()
        start()
    }

    /** The last delivered location, else the newest last known location of the enabled providers. */
    override fun getLastLocation(): Location? =
        lastLocation ?: manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }

    private companion object {
        /**
         * Milliseconds between requested updates.
         */
        const val UPDATE_INTERVAL_MS = 10_000L
    }
}
