package com.calveria.android.context

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Looper
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * [LocationSource] backed by the Play services fused location provider. The caller checks the
 * location permission before [start]; [apiKey] names the caller only, the fused provider needs no
 * key.
 */
@SuppressLint("MissingPermission")
internal class KeyedLocationSource(context: Context, @Suppress("UNUSED_PARAMETER") apiKey: String) : LocationSource {

    private val client = LocationServices.getFusedLocationProviderClient(context)
    /**
     * The copy-on-write list lets listeners be added while the callback iterates on the main
     * thread.
     */
    private val listeners = CopyOnWriteArrayList<LocationListener>()

    /**
     * Written on the main looper and read from any thread through getLastLocation.
     */
    @Volatile
    private var lastLocation: Location? = null

    private val callback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            // Only the newest fix of a batch is delivered.
            result.lastLocation?.let { deliver(it) }
        }
    }

    private fun deliver(location: Location) {
        lastLocation = location
        listeners.forEach { it.getLocation(location) }
    }

    override fun addListener(locationListener: LocationListener) {
        listeners += locationListener
    }

    override fun start() {
        // Asks for high accuracy every 10 s, which needs the fine location permission.
        val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, UPDATE_INTERVAL_MS).build()
        // Callbacks arrive on the main thread.
        client.requestLocationUpdates(request, callback, Looper.getMainLooper())
    }

    override fun stop() {
        // Removes the same callback object that start() registered.
        client.removeLocationUpdates(callback)
    }

    override fun refresh() {
        // This is a one-shot fix. A null result, meaning no fix was available, is dropped, and a
        // failed task is ignored.
        client.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, null)
            .addOnSuccessListener { location -> location?.let { deliver(it) } }
    }

    /** The last delivered location, else the provider's last known one (waits up to 2 s off the main thread). */
    override fun getLastLocation(): Location? =
        lastLocation ?: runCatching { Tasks.await(client.lastLocation, 2, TimeUnit.SECONDS) }.getOrNull()

    private companion object {
        // Milliseconds between requested updates.
        const val UPDATE_INTERVAL_MS = 10_000L
    }
}
