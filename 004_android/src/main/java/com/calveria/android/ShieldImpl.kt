package com.calveria.android

import android.app.Application
import com.calveria.android.ShieldException.ErrorCode as ErrorKind
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flow
import org.json.JSONObject

/**
 * The concrete [Shield] implementation.
 *
 * An optional [callback] passed to the constructor is invoked with the collected
 * [DeviceIntelligence]; the same result is also emitted on [onDeviceResult].
 *
 * @see Shield
 */
class ShieldImpl(
    application: Application,
    config: ShieldConfig,
    callback: Callback<DeviceIntelligence>? = null,
) : Shield {
    /**
     * Handles sending attributes and device signatures; the Shield impl forwards
     * these operations to this object.
     */
    private val shieldApplicationLifecycleCallbacks: ShieldApplicationLifecycleCallbacks

    /** Pending one-shot callbacks registered via [whenSessionReady] before a device result was available. */
    private val callbacks = CopyOnWriteArrayList<ShieldCallbackImpl>()

    /** Hot stream of [DeviceIntelligence] result/failure events; replays the latest one. */
    private val deviceResultFlow = MutableSharedFlow<Result<DeviceIntelligence>>(
        replay = 1,
    )

    /**
     * JSON-shaped callback handed to the lifecycle-callback layer; dispatches the device
     * result to the user-supplied [callback] (if any), [deviceResultFlow] and the pending
     * [callbacks], without exposing `JSONObject` on the public API.
     */
    private val jsonShieldCallback: ShieldCallback<Pair<String, JSONObject>> =
        object : ShieldCallback<Pair<String, JSONObject>> {
            override fun onSuccess(t: Pair<String, JSONObject>) {
                val result: Result<DeviceIntelligence> = Result.Success(DeviceIntelligence.from(t.second))
                callback?.onCallback(result)
                deviceResultFlow.tryEmit(result)
                notifyCallbacks(result)
            }

            override fun onError(error: ShieldException) {
                val result: Result<DeviceIntelligence> = Result.Failure(error.describe())
                callback?.onCallback(result)
                deviceResultFlow.tryEmit(result)
                notifyCallbacks(result)
            }
        }

    init {
        ShieldLogger.setDebug(config.logLevel)
        ShieldLogger.d(decode(""))
        shieldApplicationLifecycleCallbacks =
            ShieldApplicationLifecycleCallbacks(application, config, jsonShieldCallback)
    }

    override fun getSessionId(): String =
        shieldApplicationLifecycleCallbacks.sessionId

    override fun onDeviceResult(): Flow<Result<DeviceIntelligence>> = deviceResultFlow

    override fun sendAttributes(
        screenName: String,
        data: Map<String, String>,
    ): Flow<Result<String>> = flow {
        val result = suspendCoroutine { continuation ->
            whenSessionReady { result ->
                when (result) {
                    is Result.Success -> {
                        shieldApplicationLifecycleCallbacks.sendAttributes(
                            screenName,
                            data,
                            object : ShieldCallback<Pair<String, JSONObject>> {
                                override fun onSuccess(t: Pair<String, JSONObject>) {
                                    continuation.resume(Result.Success(t.first))
                                }

                                override fun onError(error: ShieldException) {
                                    continuation.resume(Result.Failure(error.describe()))
                                }
                            },
                        )
                    }
                    is Result.Failure -> continuation.resume(result)
                }
            }
        }

        emit(result)
    }

    override fun sendAttributesWithCallback(
        screenName: String,
        data: Map<String, String>,
        callback: Callback<String>,
    ) {
        whenSessionReady { result ->
            when (result) {
                is Result.Success -> {
                    shieldApplicationLifecycleCallbacks.sendAttributes(
                        screenName,
                        data,
                        object : ShieldCallback<Pair<String, JSONObject>> {
                            override fun onSuccess(t: Pair<String, JSONObject>) {
                                callback.onCallback(Result.Success(t.first))
                            }

                            override fun onError(error: ShieldException) {
                                callback.onCallback(Result.Failure(error.describe()))
                            }
                        },
                    )
                }
                is Result.Failure -> callback.onCallback(result)
            }
        }
    }

    override fun sendDeviceSignature(screenName: String): Flow<Result<String>> = flow {
        val result = suspendCoroutine { continuation ->
            shieldApplicationLifecycleCallbacks.sendSignature(
                screenName,
                object : ShieldCallback<Pair<String, JSONObject>> {
                    override fun onSuccess(t: Pair<String, JSONObject>) {
                        continuation.resume(Result.Success(t.first))
                    }

                    override fun onError(error: ShieldException) {
                        continuation.resume(Result.Failure(error.describe()))
                    }
                },
            )
        }

        emit(result)
    }

    override fun sendDeviceSignatureWithCallback(
        screenName: String,
        callback: Callback<String>,
    ) {
        shieldApplicationLifecycleCallbacks.sendSignature(
            screenName,
            object : ShieldCallback<Pair<String, JSONObject>> {
                override fun onSuccess(t: Pair<String, JSONObject>) {
                    callback.onCallback(Result.Success(t.first))
                }

                override fun onError(error: ShieldException) {
                    callback.onCallback(Result.Failure(error.describe()))
                }
            },
        )
    }

    override fun getLatestDeviceResult(): JSONObject? =
        shieldApplicationLifecycleCallbacks.latestDeviceResult

    /**
     * Either invokes [callback] immediately (if a device result has already been
     * emitted on [deviceResultFlow]) or enqueues it until one arrives.
     */
    private fun whenSessionReady(callback: (Result<String>) -> Unit) {
        if (deviceResultFlow.replayCache.isNotEmpty()) {
            callback(deviceResultFlow.replayCache.first().toSessionResult())
        } else {
            val pending = ShieldCallbackImpl { result ->
                callback(result.toSessionResult())
            }
            callbacks.add(pending)
            // A result that arrived between the check above and the add has notified the others without it.
            if (deviceResultFlow.replayCache.isNotEmpty() && callbacks.remove(pending)) {
                pending.onCallback(deviceResultFlow.replayCache.first())
            }
        }
    }

    private fun notifyCallbacks(result: Result<DeviceIntelligence>) {
        callbacks.forEach { callback ->
            // This ensures the callback fires only once
            if (callbacks.remove(callback)) callback.onCallback(result)
        }
    }

    private fun Result<DeviceIntelligence>.toSessionResult(): Result<String> =
        if (this is Result.Failure) Result.Failure(error) else Result.Success(sessionId)

    private fun ShieldException.describe(): ShieldError {
        return ShieldError(when (errorType) {
            ErrorKind.IO -> decode("")
            ErrorKind.API -> decode("")
            ErrorKind.UNKNOWN -> decode("")
            else -> decode("")
        }, message.orEmpty(), this)
    }

    /** Listener waiting for the first device result. */
    internal fun interface ShieldCallbackImpl {
        fun onCallback(result: Result<DeviceIntelligence>)
    }

    companion object {
        /** Key XOR-ed with every character of an encoded string. */
        private const val STRING_KEY = 27928

        /** Decodes an encoded string literal. */
        @JvmStatic
        fun decode(s: String): String {
            val builder = StringBuilder()
            for (c in s) {
                builder.append((c.code xor STRING_KEY).toChar())
            }
            return builder.toString()
        }
    }
}
