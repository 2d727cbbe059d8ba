/*
 * Turns raw NMEA sentences from the GPS engine into Location updates for a registered callback.
 * startLocationRequest checks that location is on and a location permission is held. It then
 * registers an ignored GPS listener and an NMEA listener, choosing the listener API by SDK level.
 * Each GNGGA sentence is parsed by GgaParser, and only a changed position reaches the callback;
 * stopLocationRequest undoes both registrations.
 */
package com.calveria.android.locationanalysis.helpers

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.location.GpsStatus
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.location.OnNmeaMessageListener
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.calveria.android.locationanalysis.data.LocationCollectionInterval
import com.calveria.android.locationanalysis.utils.GgaParser
import com.calveria.android.locationanalysis.utils.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@SuppressLint("MissingPermission")
class NmeaMessageCollector(private val context: Context) : LocationRequestHelper {

    private val locationManager: LocationManager = Utils.getSystemService(context, Context.LOCATION_SERVICE)
    private var helperCallback: LocationRequestHelperCallback? = null
    private lateinit var nmeaListener: GpsStatus.NmeaListener
    private lateinit var nmeaMessageListener: OnNmeaMessageListener
    /**
     * Last coordinates sent to the callback, already rounded by GgaParser; they start at 0.0 and
     * stopLocationRequest does not reset them.
     */
    private var lastLattitude = 0.0
    private var lastLongitude = 0.0

    /**
     * Its fixes are discarded; registering it keeps the GPS provider running so NMEA sentences
     * keep arriving.
     */
    private val locationListener: LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            // Do nothing
        }


        override fun onProviderDisabled(provider: String) {
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
        }

    }

    override fun setCallBack(callBack: LocationRequestHelperCallback?) {
        this.helperCallback = callBack
    }

    override fun startLocationRequest() {
        // If this check fails, nothing is registered and the callback is never invoked.
        if (!Utils.isLocationEnabled(context) ||
            !(Utils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    || Utils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION))
        ) {
            return
        }

        // A minimum distance of 0f means updates are limited only by the time interval.
        locationManager.requestLocationUpdates(
            LocationManager.GPS_PROVIDER,
            LocationCollectionInterval.interval,
            0f,
            locationListener,
            Looper.getMainLooper()
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            nmeaMessageListener = OnNmeaMessageListener { message, _ ->
                if (message.contains("GNGGA")) {
                    val location = GgaParser(message).location ?: return@OnNmeaMessageListener
                    val currLatitude = location.latitude
                    val currLongitude = location.longitude
                    // Example: a latitude field of 4807.038 N becomes 48 + 7.038/60 = 48.1173,
                    // rounded to 48.12, so moves within the rounding step are not reported.
                    if (lastLattitude != currLatitude || lastLongitude != currLongitude) {
                        lastLattitude = currLatitude
                        lastLongitude = currLongitude
                        helperCallback?.getLocation(location)
                    }
                }
            }
            // The Utils exception handler logs an exception thrown by addNmeaListener instead of
            // passing it to the caller, and messages arrive through a main-looper Handler.
            CoroutineScope(Dispatchers.IO + Utils.getHandler()).launch {
                locationManager.addNmeaListener(nmeaMessageListener, Looper.getMainLooper()?.let { Handler(it) })
            }
        } else {
            nmeaListener = GpsStatus.NmeaListener { _, message ->
                if (message.contains("GNGGA")) {
                    val location = GgaParser(message).location ?: return@NmeaListener
                    val currLatitude = location.latitude
                    val currLongitude = location.longitude
                    if (lastLattitude != currLatitude || lastLongitude != currLongitude) {
                        lastLattitude = currLatitude
                        lastLongitude = currLongitude
                        helperCallback?.getLocation(location)
                    }
                }
            }
            locationManager.addNmeaListener(nmeaListener)
        }
    }

    override fun stopLocationRequest() {
        locationManager.removeUpdates(locationListener)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Checking isInitialized lets stop run before any start without an
            // UninitializedPropertyAccessException.
            if (::nmeaMessageListener.isInitialized) locationManager.removeNmeaListener(nmeaMessageListener)
        } else {
            if (::nmeaListener.isInitialized) locationManager.removeNmeaListener(nmeaListener)
        }
        this.helperCallback = null
    }

}
