package com.calveria.android

import android.app.Activity
import android.app.Application
import android.content.IntentFilter
import android.os.Bundle
import android.telephony.PhoneStateListener
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.calveria.android.context.ApiRequestTask
import com.calveria.android.diagnostics.SimInfoCollector
import com.calveria.android.internal.NativeUtils
import com.calveria.android.internal.PayloadCipher
import com.calveria.android.internal.PhoneStateGuard
import com.calveria.android.internal.SettingsUtils
import com.calveria.android.module.ShieldApi
import com.calveria.android.module.ShieldService
import com.calveria.android.signal.Collector
import com.calveria.android.signal.Event
import com.calveria.android.signal.FirstSignalReceiver
import com.calveria.android.signal.SecondSignalReceiver
import com.calveria.android.signal.TelephonyConfig
import com.calveria.android.signal.ThirdSignalReceiver
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import org.json.JSONObject

/**
 * Joins the SDK to the host app: it holds the session and the module service, sends the device signature as
 * activities start and whenever a signal asks for one, starts the configured modules and hands every device
 * result or error to [deviceCallback]. As the [Collector] of the fingerprint it listens for the signal broadcasts,
 * SIM and call-state changes and keeps what they report.
 */
class ShieldApplicationLifecycleCallbacks(
    private val application: Application,
    private val config: ShieldConfig,
    private val deviceCallback: ShieldCallback<Pair<String, JSONObject>>,
) : Application.ActivityLifecycleCallbacks, Collector, Event, TelephonyConfig {
    /**
     * A random UUID without dashes, which gives 32 hex characters. It is also the message of the
     * error made when none is given.
     */
    val sessionId: String = UUID.randomUUID().toString().replace("-", "")

    /**
     * Volatile because config results may be delivered on another thread while the host reads
     * this.
     */
    @Volatile
    var latestDeviceResult: JSONObject? = null
        private set

    /**
     * Written on each activity start and read whenever a signal asks for a signature.
     */
    @Volatile
    private var screenName = application.packageName

    /**
     * Receivers and the call-state listener write here while collect reads. A later report
     * replaces an earlier value under the same key.
     */
    private val signals = ConcurrentHashMap<String, String>()

    /**
     * Each receiver is paired with its action. start and stop both walk this list, so they cover
     * the same receivers.
     */
    private val receivers = listOf(
        FirstSignalReceiver(this) to FirstSignalReceiver.decode(""),
        SecondSignalReceiver(this) to SecondSignalReceiver.decode(""),
        ThirdSignalReceiver(this) to ThirdSignalReceiver.decode(""),
    )

    private val telephonyExecutor = Executors.newSingleThreadExecutor()

    private val phoneStateListener = object : PhoneStateListener() {
        @Deprecated("Deprecated in Java")
        override fun onCallStateChanged(state: Int, phoneNumber: String?) = this@ShieldApplicationLifecycleCallbacks.onCallStateChanged(state)
    }

    private val service: ShieldApi

    /**
     * The service needs the engine and cipher first. Modules are initialised last, after the
     * session has started and this collector is registered.
     */
    init {
        val nativeUtils = NativeUtils()
        val cipher = PayloadCipher(nativeUtils)
        val engine = ApiRequestTask(
            application, config.siteId, config.secretKey, SIGNAL_INTERVAL_MILLIS, nativeUtils,
            config.needBackgroundListener, cipher, config.environment.name, this,
        )
        service = ShieldService(application, config, sessionId, engine, cipher)
        application.registerActivityLifecycleCallbacks(this)
        // Debug is on for DEBUG and VERBOSE.
        service.setDebug(config.logLevel >= LogLevel.DEBUG)
        service.startSession()
        service.register(this)
        start()
        config.modules.forEach { service.init(application, it) }
    }

    fun sendSignature(screenName: String, callback: ShieldCallback<Pair<String, JSONObject>>) =
        send(screenName, "manual_triggered", callback)

    fun sendAttributes(screenName: String, data: Map<String, String>, callback: ShieldCallback<Pair<String, JSONObject>>) {
        service.sendRequest(screenName, data, object : ResultHandler<String> {
            // A null result becomes an empty object. A string that is not JSON makes JSONObject
            // throw JSONException.
            override fun onResult(result: String?) = callback.onSuccess(Pair(sessionId, JSONObject(result ?: "{}")))

            override fun onError(error: ShieldException?) = callback.onError(error.orUnknown())
        })
    }

    private fun send(screenName: String, eventName: String, callback: ShieldCallback<Pair<String, JSONObject>>?) {
        service.requestConfig(screenName, mapOf("event_name" to eventName), object : ResultHandler<android.util.Pair<SettingsUtils, JSONObject>> {
            override fun onResult(result: android.util.Pair<SettingsUtils, JSONObject>?) {
                // A null result still counts as success and is stored as an empty object.
                val data = result?.second ?: JSONObject()
                latestDeviceResult = data
                // deviceCallback gets every result. The per-call callback gets only its own.
                deviceCallback.onSuccess(Pair(sessionId, data))
                callback?.onSuccess(Pair(sessionId, data))
            }

            override fun onError(error: ShieldException?) {
                deviceCallback.onError(error.orUnknown())
                callback?.onError(error.orUnknown())
            }
        })
    }

    /**
     * Ensures callbacks never receive a null error.
     */
    private fun ShieldException?.orUnknown() = this ?: ShieldException.fromThrowable(Throwable(sessionId))

    override fun onActivityStarted(activity: Activity) {
        if (config.blockScreenRecording) {
            // The flag belongs to each activity's window, so it is set on every start.
            activity.window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
        // A simple class name, so two activities with the same name in different packages report
        // the same screen.
        screenName = activity.javaClass.simpleName
        send(screenName, "screen_view", null)
        // Each module gets its own WeakReference, so module work does not keep the activity alive.
        config.modules.forEach { service.attachActivity(WeakReference(activity), it, screenName) }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    /** A signal asks for a fresh device signature of the current screen. */
    override fun shouldSendSignature() = send(screenName, "screen_view", null)

    override fun start() {
        receivers.forEach { (receiver, action) ->
            ContextCompat.registerReceiver(application, receiver, IntentFilter(action), ContextCompat.RECEIVER_NOT_EXPORTED)
        }
        SimInfoCollector(application, this)
        PhoneStateGuard.registerListener(application, this, phoneStateListener, telephonyExecutor)
    }

    override fun stop() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, so stop must follow start.
        receivers.forEach { application.unregisterReceiver(it.first) }
        PhoneStateGuard.unregisterListener(application, telephonyExecutor, phoneStateListener)
    }

    /**
     * Stored as a string under call_state, replacing the previous state.
     */
    override fun onCallStateChanged(state: Int) = report(hashMapOf("call_state" to state.toString()))

    override fun collect(params: MutableMap<String, String>) {
        // Existing keys in params are overwritten by the collected signals.
        params.putAll(signals)
    }

    override fun getData(): String = JSONObject(signals as Map<*, *>).toString()

    override fun report(data: HashMap<String, String>) {
        signals.putAll(data)
    }

    /** A changed mock-location state asks for a fresh device signature. */
    override fun onMockLocationChanged() = shouldSendSignature()

    private companion object {
        // 5000 ms, that is 5 seconds, passed to the request engine.
        const val SIGNAL_INTERVAL_MILLIS = 5000L
    }
}
