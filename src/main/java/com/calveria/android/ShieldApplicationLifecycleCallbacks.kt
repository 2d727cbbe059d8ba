package com.calveria.android

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.WindowManager
import com.calveria.android.context.ApiRequestTask
import com.calveria.android.internal.NativeUtils
import com.calveria.android.internal.PayloadCipher
import com.calveria.android.internal.SettingsUtils
import com.calveria.android.module.ShieldApi
import com.calveria.android.module.ShieldService
import com.calveria.android.signal.Collector
import com.calveria.android.signal.Event
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * Joins the SDK to the host app: it holds the session and the module service, sends the device signature as
 * activities start and whenever a signal asks for one, starts the configured modules and hands every device
 * result or error to [deviceCallback].
 */
class ShieldApplicationLifecycleCallbacks(
    private val application: Application,
    private val config: ShieldConfig,
    private val deviceCallback: ShieldCallback<Pair<String, JSONObject>>,
) : Application.ActivityLifecycleCallbacks, Collector, Event {
    val sessionId: String = UUID.randomUUID().toString().replace("-", "")

    @Volatile
    var latestDeviceResult: JSONObject? = null
        private set

    @Volatile
    private var screenName = application.packageName

    private val signals = ConcurrentHashMap<String, String>()

    private val service: ShieldApi

    init {
        val nativeUtils = NativeUtils()
        val cipher = PayloadCipher(nativeUtils)
        val engine = ApiRequestTask(
            application, config.siteId, config.secretKey, SIGNAL_INTERVAL_MILLIS, nativeUtils,
            config.needBackgroundListener, cipher, config.environment.name, this,
        )
        service = ShieldService(application, config, sessionId, engine, cipher)
        application.registerActivityLifecycleCallbacks(this)
        service.setDebug(config.logLevel >= LogLevel.DEBUG)
        service.startSession()
        service.register(this)
        config.modules.forEach { service.init(application, it) }
    }

    fun sendSignature(screenName: String, callback: ShieldCallback<Pair<String, JSONObject>>) =
        send(screenName, "manual_triggered", callback)

    fun sendAttributes(screenName: String, data: Map<String, String>, callback: ShieldCallback<Pair<String, JSONObject>>) {
        service.sendRequest(screenName, data, object : ResultHandler<String> {
            override fun onResult(result: String?) = callback.onSuccess(Pair(sessionId, JSONObject(result ?: "{}")))

            override fun onError(error: ShieldException?) = callback.onError(error.orUnknown())
        })
    }

    private fun send(screenName: String, eventName: String, callback: ShieldCallback<Pair<String, JSONObject>>?) {
        service.requestConfig(screenName, mapOf("event_name" to eventName), object : ResultHandler<android.util.Pair<SettingsUtils, JSONObject>> {
            override fun onResult(result: android.util.Pair<SettingsUtils, JSONObject>?) {
                val data = result?.second ?: JSONObject()
                latestDeviceResult = data
                deviceCallback.onSuccess(Pair(sessionId, data))
                callback?.onSuccess(Pair(sessionId, data))
            }

            override fun onError(error: ShieldException?) {
                deviceCallback.onError(error.orUnknown())
                callback?.onError(error.orUnknown())
            }
        })
    }

    private fun ShieldException?.orUnknown() = this ?: ShieldException.fromThrowable(Throwable(sessionId))

    override fun onActivityStarted(activity: Activity) {
        if (config.blockScreenRecording) {
            activity.window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
        screenName = activity.javaClass.simpleName
        send(screenName, "screen_view", null)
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

    override fun start() {}

    override fun stop() {}

    override fun collect(params: MutableMap<String, String>) {
        params.putAll(signals)
    }

    override fun getData(): String = JSONObject(signals as Map<*, *>).toString()

    override fun report(data: HashMap<String, String>) {
        signals.putAll(data)
    }

    /** A changed mock-location state asks for a fresh device signature. */
    override fun onMockLocationChanged() = shouldSendSignature()

    private companion object {
        const val SIGNAL_INTERVAL_MILLIS = 5000L
    }
}
