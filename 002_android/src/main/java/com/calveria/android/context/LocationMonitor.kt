/*
 * Tracks the device location through a provider chosen at construction and uses it in two ways: a
 * mock check on the latest fix, and a collection task that formats the fix into a map. The
 * provider reports new fixes through getLocation. That method records the latest fix, signals the
 * event sink when the mock flag changes, and decides whether updates stop. lastLocation is shared
 * by all three paths, and exceptions inside their try blocks are logged and swallowed.
 */
package com.calveria.android.context

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Build
import androidx.annotation.RequiresApi
import com.calveria.android.error.ErrorData
import com.calveria.android.internal.NativeLibLoader
import com.calveria.android.internal.NativeUtils
import com.calveria.android.internal.TaggedLogger
import com.calveria.android.internal.hasPermission
import com.calveria.android.internal.isLocationEnabled
import com.calveria.android.internal.isPermissionGranted
import com.calveria.android.internal.isPlayServicesReady
import com.calveria.android.telephony.EventSink
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

internal class LocationMonitor(
    private val context: Context,
    errorData: ErrorData,
    private val permissionGated: Boolean,
    private val nativeUtils: NativeUtils,
    private val key: String,
    private val eventSink: EventSink,
) : Logger(errorData), LocationListener {

    /**
     * If building the provider in init fails, this stays uninitialized, so later calls throw and
     * their catch blocks log and swallow that.
     */
    private lateinit var provider: LocationProvider

    private var lastLocation: Location? = null

    companion object {
        private val TAG: String = LocationMonitor::class.java.simpleName
    }

    init {
        try {
            // The fused provider is used when Play services are ready, otherwise the legacy one.
            // Registering this object as listener routes new fixes to getLocation.
            provider =
                if (context.isPlayServicesReady()) FusedLocationProvider(context, key) else LegacyLocationProvider(context)
            provider.setListener(this)
        } catch (e: Exception) {
            TaggedLogger.getDefault().logThrowable(e)
            logError(String(), e)
        }
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    fun isLocationMocked(): Boolean {
        return try {
            // Refreshing the shared lastLocation here means a later getLocation compares its fix
            // against this one.
            lastLocation = provider.getLastLocation()
            // With no fix yet, the result is false.
            lastLocation?.isFromMockProvider ?: false
        } catch (e: Exception) {
            TaggedLogger.getDefault().logThrowable(e)
            logError(String(), e)
            false
        }
    }

    @SuppressLint("DefaultLocale")
    override fun getLocation(location: Location?) {
        try {
            if (lastLocation != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                val isNewLocationMocked = location?.isFromMockProvider
                val isOldLocationMocked = lastLocation?.isFromMockProvider
                // The flags are nullable, so a null new location against an old fix whose flag is
                // false also fires the event (null differs from false).
                if (isNewLocationMocked != isOldLocationMocked) eventSink.onMockStateChanged()
            }
            lastLocation = location
            // Gated monitors keep receiving updates below Q or while the permission is held.
            if (!permissionGated || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !context.hasPermission(String())))
                provider.stopUpdates()
        } catch (e: Exception) {
            TaggedLogger.getDefault().logThrowable(e)
            logError(String(), e)
        }
    }

    fun collectSnapshots(): List<CollectionTask> {
        // Without the native library, no task is offered.
        if (!NativeLibLoader.isLoaded()) return emptyList()

        val task =
            suspend {
                // Each run builds a fresh map, so concurrent runs never share results.
                ConcurrentHashMap<String, Any>().also {
                    if ((context.isPermissionGranted(String()) || context.isPermissionGranted(String())) &&
                        context.isLocationEnabled()
                    ) {
                        try {
                            // Updates are requested before the cached fix is read. Later fixes
                            // arrive in getLocation, which may stop updates again.
                            provider.requestUpdates()
                            lastLocation = provider.getLastLocation()
                            lastLocation?.let { location ->
                                it[nativeUtils.kIGF(String())] = String.format(
                                    Locale.ENGLISH,
                                    String(),
                                    location.latitude,
                                    location.longitude,
                                    location.altitude,
                                    location.speed,
                                    location.accuracy,
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) location.verticalAccuracyMeters else 0F,
                                )
                            }
                        } catch (e: Exception) {
                            TaggedLogger.getDefault().logThrowable(e)
                            logError(String(), e)
                        }
                    } else it[nativeUtils.kIGF(String())] = String()
                }
            }

        // The result is a single task, labelled by the class name paired with a second string.
        return listOf(CollectionTask(TAG to String(), block = task))
    }
}
