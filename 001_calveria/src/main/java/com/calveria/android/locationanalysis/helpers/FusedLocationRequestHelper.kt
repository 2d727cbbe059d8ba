/*
 * Requests high-accuracy fused location updates at the interval from LocationCollectionInterval
 * and passes the latest fix from each result to the registered LocationRequestHelperCallback. The
 * constructor builds the client, settings client, request, callback and settings request once.
 * startLocationRequest sets the requesting flag and runs a location settings check first. Only
 * after that check succeeds does it register for updates, from an IO coroutine, with callbacks
 * delivered on the main looper. stopLocationRequest removes the updates only while the flag is
 * set, then drops the callback. The settings check, the update request and the removal each retry
 * through a reflective lookup of the same method when the direct call throws
 * IncompatibleClassChangeError.
 */
package com.calveria.android.locationanalysis.helpers

import android.annotation.SuppressLint
import android.content.Context
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Task
import com.calveria.android.locationanalysis.data.LocationCollectionInterval
import com.calveria.android.locationanalysis.utils.Utils
import java.util.logging.Level
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FusedLocationRequestHelper(private val context: Context) : LocationRequestHelper {

    private val TAG = "FusedLocationRequestHelper"

    private lateinit var locationProviderClient: FusedLocationProviderClient
    private lateinit var locationCallback: LocationCallback
    private lateinit var locationRequest: LocationRequest
    private lateinit var locationSettingsRequest: LocationSettingsRequest
    private lateinit var settingsClient: SettingsClient
    private var mRequestingLocationUpdates = false // To check location updates' is in progress ? TRUE : FALSE.
    /**
     * Null until setCallBack is called; a successful stop clears it, so a restart needs
     * setCallBack again before fixes are delivered.
     */
    private var helperCallback: LocationRequestHelperCallback? = null

    init {
        // Any exception from init is swallowed here, leaving unassigned whichever lateinit fields
        // init had not reached.
        try {
            init()
        } catch (e: Exception) {
        }
    }

    private fun init() {
        locationProviderClient = LocationServices.getFusedLocationProviderClient(context)
        settingsClient = LocationServices.getSettingsClient(context)
        locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        // Fastest interval equals the normal interval, so the provider is asked not to deliver
        // faster than the configured collection interval.
        locationRequest.fastestInterval = LocationCollectionInterval.getInterval()
        locationRequest.interval = LocationCollectionInterval.getInterval()

        //callback to get the latest updates about the location
        locationCallback = object : LocationCallback() {

            // Runs on the main looper passed at registration; when a result carries several fixes,
            // only lastLocation is forwarded, and an exception while reading it is reported as a
            // null location.
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)
                try {
                    val currentLocation = locationResult.lastLocation

                    if (currentLocation != null && helperCallback != null)
                        helperCallback?.getLocation(currentLocation)

                } catch (ignored: Exception) {
                    helperCallback?.getLocation(null)
                }
            }
        }

        // checks whether location settings of the device is compatible and ready for location request
        val builder = LocationSettingsRequest.Builder()
        // The settings request holds only this one location request, so the check is against
        // high-accuracy updates at the configured interval.
        builder.addLocationRequest(locationRequest)
        locationSettingsRequest = builder.build()
    }

    override fun setCallBack(callBack: LocationRequestHelperCallback?) {
        helperCallback = callBack

    }

    override fun startLocationRequest() {
        // The flag must be set before the call because startLocationUpdates returns immediately
        // while it is false; calling start twice registers the same callback again.
        mRequestingLocationUpdates = true
        startLocationUpdates()

    }

    override fun stopLocationRequest() {
        stopLocationUpdates()

    }

    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        if (!mRequestingLocationUpdates) return
        try {
            var locationSettingsResponseTask: Task<LocationSettingsResponse>? = null

            try {
                locationSettingsResponseTask =
                    settingsClient.checkLocationSettings(locationSettingsRequest)
            } catch (ignored: IncompatibleClassChangeError) {
                // Reflective fallback: looks up a public checkLocationSettings that takes one
                // LocationSettingsRequest; any failure leaves the task null.
                try {
                    val c: Class<*> = settingsClient.javaClass
                    val cs = arrayOfNulls<Class<*>>(1)
                    cs[0] = LocationSettingsRequest::class.java
                    val checkLocationSettingsMethod = c.getMethod("checkLocationSettings", *cs)
                    locationSettingsResponseTask = checkLocationSettingsMethod.invoke(
                        settingsClient,
                        locationSettingsRequest
                    ) as? Task<LocationSettingsResponse>

                } catch (ignored: Exception) {
                }
            }


            // Without a task nothing is registered, yet the flag stays true, so a later stop still
            // attempts removal.
            if (locationSettingsResponseTask == null) return

            // Once the settings check succeeds, location updates are requested on a background coroutine
            locationSettingsResponseTask.addOnSuccessListener {
                CoroutineScope(Dispatchers.IO + Utils.getHandler()).launch {
                    try {
                        try {
                            // Registration happens on an IO thread, but passing the main looper
                            // makes onLocationResult run on the main thread.
                            locationProviderClient.requestLocationUpdates(
                                locationRequest,
                                locationCallback,
                                Looper.getMainLooper()
                            )
                        } catch (ignored: IncompatibleClassChangeError) {
                            try {
                                // Same reflective fallback as the settings check, matching the
                                // three-argument LocationRequest, LocationCallback, Looper
                                // overload.
                                val c: Class<*> = locationProviderClient.javaClass
                                val cs = arrayOfNulls<Class<*>>(3)
                                cs[0] = LocationRequest::class.java
                                cs[1] = LocationCallback::class.java
                                cs[2] = Looper::class.java
                                val requestLocationUpdates =
                                    c.getMethod("requestLocationUpdates", *cs)
                                requestLocationUpdates.invoke(
                                    locationProviderClient,
                                    locationRequest,
                                    locationCallback,
                                    Looper.getMainLooper()
                                )

                            } catch (ignored: Exception) {
                            }
                        }
                    } catch (e: Exception) {
                        // Only Exceptions are logged; other Throwables are caught and dropped
                        // silently.
                        Utils.log(Level.SEVERE, TAG, "Error = $e")
                    } catch (e: Throwable) {
                    }

                }
            }

        } catch (ignored: Exception) {
        }
    }

    /**
     * Removes the location request registered with locationCallback;
     * mRequestingLocationUpdates is reset once the removal is requested.
     */
    private fun stopLocationUpdates() {
        // Stop without a prior start does nothing, including leaving helperCallback set.
        if (!mRequestingLocationUpdates) return
        var removeLocationTask: Task<Void>? = null

        try {
            removeLocationTask = locationProviderClient.removeLocationUpdates(locationCallback)
        } catch (ignored: IncompatibleClassChangeError) {
            try {
                val c: Class<*> = locationProviderClient.javaClass
                val cs = arrayOfNulls<Class<*>>(1)
                cs[0] = LocationCallback::class.java
                val removeLocationUpdates = c.getMethod("removeLocationUpdates", *cs)
                removeLocationTask = removeLocationUpdates.invoke(
                    locationProviderClient,
                    locationCallback
                ) as? Task<Void>

            } catch (ignored: Exception) {
            }
        }

        try {
            // If no removal task was obtained, the method returns before the flag and the callback
            // are cleared, so fixes may keep arriving.
            if (removeLocationTask == null)
                return

            // The flag is cleared as soon as removal is requested, so a start issued before the
            // removal finishes is undone by the next stop.
            mRequestingLocationUpdates = false

        } catch (e: Exception) {
            Utils.log(Level.SEVERE, TAG, "Error = $e")
        }

        // Reached only after a removal task was obtained; further fused results then find no
        // callback and are ignored.
        helperCallback = null
    }
}
