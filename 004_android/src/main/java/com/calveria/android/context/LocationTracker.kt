package com.calveria.android.context

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Build
import androidx.annotation.RequiresApi
import com.calveria.android.internal.Logger
import com.calveria.android.internal.NativeLoader
import com.calveria.android.internal.NativeUtils
import com.calveria.android.internal.SecurityUtils
import com.calveria.android.signal.Collector
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * LocationTracker class is responsible for tracking the location information
 * and reporting changes of its mock state.
 *
 * @constructor a context, a map, a permission flag and signal collector are given
 * @param context of the application
 * @param map is passed to base class
 * @param permissionRequired when set, location updates keep running below API 29
 * or while the checked permission is granted
 * @param listener is notified when the mock state of the location changes
 */
@Suppress("DEPRECATION")
class LocationTracker(private val context: Context, map: MutableMap<String, String>, private val permissionRequired: Boolean,
                               private val nativeUtils: NativeUtils, private val apiKey: String,
                               private val listener: Collector)
    : BaseCollector(map), LocationListener {

    private lateinit var provider: LocationSource
    private var lastLocation: Location? = null

    init {
        try {
            provider = if (SecurityUtils.isGmsAvailableStrict(context)) {
                KeyedLocationSource(context, apiKey)
            } else {
                ManagerLocationSource(context)
            }
            provider.addListener(this)
        } catch (e: Exception) {
            Logger.getDefault().trace(e)
            recordError(decrypt(""), e)
        }
    }

    /**
     * Reads the last known location and checks whether it comes from a mock provider.
     *
     * @return true if location is mock, false otherwise
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    fun isMockLocation(): Boolean {
        return try {
            lastLocation = provider.getLastLocation()
            if (lastLocation != null && lastLocation?.isFromMockProvider == true)
                true else
                false

        } catch (e: Exception) {
            Logger.getDefault().trace(e)
            recordError(decrypt(""), e)
            false
        }
    }

    /**
     * After the location provider gives a location value,
     * it triggers a callback method.
     *
     * @param location passed from provider
     */
    @SuppressLint("DefaultLocale")
    override fun getLocation(location: Location?) {
        try {
            if (lastLocation != null && Build.VERSION.SDK_INT >= 18)
                if (location?.isFromMockProvider != lastLocation?.isFromMockProvider)
                    listener.onMockLocationChanged()

            lastLocation = location

            if (permissionRequired && (Build.VERSION.SDK_INT < 29 || SecurityUtils.hasSelfPermission(context, decrypt("")))) {
                return
            }
            provider.stop()
        } catch (e: Exception) {
            Logger.getDefault().trace(e)
            recordError(decrypt(""), e)
        }
    }

    /**
     * Returns a request collecting the current location if native library is available.
     *
     * @return List of Job Requests [RequestConfig]
     */
    fun getInfoList(): List<RequestConfig> {
        if (!NativeLoader.isNativeAvailable()) {
            return emptyList()
        }

        return listOf(RequestConfig("${TAG}1") collectMap@ {
                    val infoMap = ConcurrentHashMap<String, Any>()
                    if (SecurityUtils.hasPermission(context, "") || SecurityUtils.hasPermission(context, "")) {
                        if (SecurityUtils.isLocationEnabled(context)) {
                            try {
                                provider.start()
                                lastLocation = provider.getLastLocation()
                                lastLocation?.let {
                                    infoMap[nativeUtils.kIGF("")] = String.format(Locale.ENGLISH, "",
                                            it.latitude, it.longitude, it.altitude,
                                            it.speed, it.accuracy,
                                            if (Build.VERSION.SDK_INT >= 26) it.verticalAccuracyMeters else 0.0F)
                                }
                            } catch (e: Exception){
                                Logger.getDefault().trace(e)
                                recordError("", e)
                            }
                        } else {
                            infoMap[nativeUtils.kIGF("")] = ""
                        }
                    } else {
                        infoMap[nativeUtils.kIGF("")] = ""
                    }
                    return@collectMap infoMap
                }
        )
    }

    /**
     * Companion class which holds the TAG information
     */
    companion object {
        private val TAG = LocationTracker::class.java.simpleName!!

        /**
         * Decodes an obfuscated string: each char is xored with a fixed key and its index.
         */
        @JvmStatic
        fun decrypt(s: String): String {
            val builder = StringBuilder()
            var i = 0
            while (i < s.length) {
                builder.append((s[i].code xor 0x3B44 xor (i % 0xFFFF)).toChar())
                i++
            }
            return builder.toString()
        }
    }
}
