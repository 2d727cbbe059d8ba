/*
 * Holds shared helpers for permission and location-setting checks, system-service lookup, Play
 * services detection, logging and one coroutine exception handler. NmeaMessageCollector uses the
 * permission, location-enabled and handler helpers before it registers listeners.
 */
package com.calveria.android.locationanalysis.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.location.LocationManagerCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.calveria.android.locationanalysis.data.TrackingState
import java.util.logging.Level
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineExceptionHandler

internal object Utils {

    /**
     * The handler is also a context element keyed by CoroutineExceptionHandler, so it can be added
     * to a coroutine context; uncaught coroutine exceptions are logged at SEVERE.
     */
    private val handler = object : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            log(Level.SEVERE, "CoroutineException", "Error: $exception")
        }
    }


    @JvmStatic
    fun hasPermission(context: Context, permission: String): Boolean {
        // During an incoming IPC call this checks the caller's permission, while hasSelfPermission
        // checks only this app's own permission.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    }

    @JvmStatic
    fun <T> getSystemService(context: Context, serviceConstant: String): T {
        // Generics are erased, so a wrong T fails with ClassCastException where the result is
        // used, not here.
        @Suppress("UNCHECKED_CAST")
        return context.getSystemService(serviceConstant) as T
    }

    @JvmStatic
    fun hasSelfPermission(context: Context, permission: String): Boolean {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    @JvmStatic
    fun isLocationEnabled(context: Context): Boolean {
        return try {
            LocationManagerCompat.isLocationEnabled(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        }catch (e: Exception){
            false
        }
    }

    fun isGoogleLocationServiceExists(context: Context) : Boolean{
        return try{
            // Both classes are loaded first, so a missing Play services library gives false here
            // before GoogleApiAvailability is used.
            Class.forName("com.google.android.gms.common.GoogleApiAvailability")
            Class.forName("com.google.android.gms.location.FusedLocationProviderClient")
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        }catch (e: Exception){
            false
        }
    }

    fun getHandler(): CoroutineExceptionHandler {
        return handler
    }

    /**
     * FINE and CONFIG return at once; only SEVERE is written, and every other level is dropped.
     */
    fun log(level: Level, tag: String?, message: String) {
        if (level == Level.FINE || level == Level.CONFIG)
            return
        if (level == Level.SEVERE)
            Log.e(tag, message)
    }

    fun canTrack(context: Context) : Boolean{
        // Tracking is allowed only from the NOT_STARTED state, with location on and either
        // location permission held.
        return (TrackingState.getState() == TrackingState.State.NOT_STARTED
                && isLocationEnabled(context)
                && (Utils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                || Utils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)))
    }

}
