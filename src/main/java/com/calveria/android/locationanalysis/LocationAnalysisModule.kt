package com.calveria.android.locationanalysis

import android.app.Activity
import android.app.Application
import android.location.Location
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.calveria.android.common.ShieldModule
import com.calveria.android.locationanalysis.data.LocationCollectionInterval
import com.calveria.android.locationanalysis.data.TrackingState
import com.calveria.android.locationanalysis.helpers.FusedLocationRequestHelper
import com.calveria.android.locationanalysis.helpers.LocationManagerRequestHelper
import com.calveria.android.locationanalysis.helpers.LocationRequestHelperCallback
import com.calveria.android.locationanalysis.utils.Utils
import com.calveria.android.shieldsignature.ShieldSignatureGenerator
import com.calveria.generated.proto.location.LocationIntelligenceServiceGrpcKt.LocationIntelligenceServiceCoroutineStub
import com.calveria.generated.proto.location.locationInfo
import com.calveria.generated.proto.location.locationRequest
import io.grpc.ManagedChannelBuilder
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Location analysis: a host app adds it to ShieldConfig.modules. Once the SDK starts it, it follows
 * the device's location for the tracking timeout and sends every fix, signed with the secret key
 * and the session id as salt, to LocationIntelligenceService/SendLocation at the collection URL
 * ("http://host:port" is reached in plaintext, any other target over TLS).
 */
class LocationAnalysisModule : ShieldModule() {

    private var params: Map<String, Any?> = emptyMap()

    override fun getModuleName(): String = "locationanalysis"

    override fun getUrl(): String = "/location/v1/mobile"

    override fun setModuleParams(params: Map<String, Any?>) {
        this.params = params
    }

    override fun startTracking(application: Application) {
        // Interval and timeout come as seconds.
        LocationCollectionInterval.interval = seconds(ParameterKeys.locationCollectionInterval) * 1000
        // The interval is set even when tracking is refused.
        if (!Utils.canTrack(application)) return
        TrackingState.setState(TrackingState.State.STARTED)

        val sessionId = param(ParameterKeys.sessionId)
        val siteId = param(ParameterKeys.siteId)
        // Initialized before the helper starts, so it is ready before any fix can arrive.
        ShieldSignatureGenerator.initialize(application, param(ParameterKeys.secretKey))
        val url = param(ParameterKeys.locationCollectionURL)
        val channelBuilder = ManagedChannelBuilder.forTarget(url.substringAfter("://"))
        if (url.startsWith("http://")) channelBuilder.usePlaintext()
        val channel = channelBuilder.build()
        val stub = LocationIntelligenceServiceCoroutineStub(channel)
        val scope = CoroutineScope(Dispatchers.IO + Utils.getHandler())

        // Uses the fused provider when Play location services exist, otherwise the platform
        // LocationManager.
        val helper = if (Utils.isGoogleLocationServiceExists(application))
            FusedLocationRequestHelper(application) else LocationManagerRequestHelper(application)
        helper.setCallBack(object : LocationRequestHelperCallback {
            override fun getLocation(location: Location?) {
                // Null fixes are dropped.
                if (location == null) return
                // Each fix gets a fresh signature salted with the session id. Its timestamp
                // becomes createdMilli, so the two match.
                val shieldSignature = ShieldSignatureGenerator.getShieldSignature(sessionId)
                val request = locationRequest {
                    createdMilli = shieldSignature.timestamp
                    sessionID = sessionId
                    siteID = siteId
                    this.location = location.toLocationInfo()
                    signature = shieldSignature.signature
                    nts = shieldSignature.isNTP
                }
                // Sends are not awaited, so several can be in flight at once, and their replies
                // are not used.
                scope.launch { stub.sendLocation(request) }
            }
        })
        helper.startLocationRequest()

        // After the timeout, updates stop, the channel closes and the state resets. A missing or
        // non-numeric timeout gives a 0 ms delay.
        Handler(Looper.getMainLooper()).postDelayed({
            helper.stopLocationRequest()
            // shutdown lets calls already started finish but takes no new ones.
            channel.shutdown()
            TrackingState.setState(TrackingState.State.NOT_STARTED)
        }, seconds(ParameterKeys.locationTrackingTimeout) * 1000)
    }

    override fun getContext(activityRef: WeakReference<Activity>, handler: ContextResultHandler) {
        // Reports only the tracking state name, e.g. "STARTED".
        handler.gotContext(mapOf("tracking_state" to TrackingState.getState().name))
    }

    /**
     * A missing or null parameter becomes "".
     */
    private fun param(key: String): String = params[key]?.toString().orEmpty()

    /**
     * A missing or non-numeric value counts as 0.
     */
    private fun seconds(key: String): Long = param(key).toLongOrNull() ?: 0L

    private fun Location.toLocationInfo() = locationInfo {
        latitude = this@toLocationInfo.latitude
        longitude = this@toLocationInfo.longitude
        speed = this@toLocationInfo.speed.toDouble()
        altitude = this@toLocationInfo.altitude
        horizontalAccuracy = accuracy.toDouble()
        // verticalAccuracyMeters exists from API 26, so older devices send 0.0.
        verticalAccuracy = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) verticalAccuracyMeters.toDouble() else 0.0
        provider = this@toLocationInfo.provider.orEmpty()
        mockLocation = isFromMockProvider
    }
}
