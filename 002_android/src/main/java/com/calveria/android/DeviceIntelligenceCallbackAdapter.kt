/*
 * Wraps a string and JSON payload, or a CheckResult error, into a Result<DeviceIntelligence>. The
 * same result then goes, in this order, to the optional caller callback, the client's
 * _deviceIntelligence emitter and client.handleResult.
 */
package com.calveria.android

import org.json.JSONObject

/**
 * Forwards device intelligence responses to the optional callback, the shared flow and the client.
 */
class DeviceIntelligenceCallbackAdapter internal constructor(
    private val callback: Callback<DeviceIntelligence>?,
    private val client: ShieldClient
) : ResponseCallback<Any?> {

    override fun onSuccess(result: Any?) {
        // Because of type erasure the cast only checks for a Pair, so a first element that is not
        // a String fails later, when DeviceIntelligence is built.
        @Suppress("UNCHECKED_CAST")
        val pair = result as Pair<String, JSONObject?>? ?: return
        // A null pair or a null JSON payload returns without notifying any of the three receivers.
        val data = pair.second ?: return
        val result = Result.Success(DeviceIntelligence(pair.first, data))

        callback?.onCallback(result)
        client._deviceIntelligence.tryEmit(result)
        client.handleResult(result)
    }

    override fun onError(errorResult: CheckResult?) {
        val error = errorResult ?: return
        val result = Result.Failure(ShieldError(error.errorCode, client.errorMessage(error), error))

        callback?.onCallback(result)
        client._deviceIntelligence.tryEmit(result)
        client.handleResult(result)
    }
}
