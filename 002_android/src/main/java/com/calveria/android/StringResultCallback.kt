/*
 * Maps a request's String response or CheckResult error onto a Callback<String>, with the failure
 * text taken from client.errorMessage.
 */
package com.calveria.android

/**
 * Adapter that reduces request results to a simple String callback.
 */
class StringResultCallback internal constructor(
    private val callback: Callback<String>,
    private val client: ShieldClient
) : ResponseCallback<Any?> {

    override fun onSuccess(result: Any?) {
        // A null response calls nothing, and any other non-String value throws ClassCastException
        // from the cast.
        val response = result as String? ?: return
        callback.onCallback(Result.Success(response))
    }

    override fun onError(errorResult: CheckResult?) {
        val error = errorResult ?: return
        callback.onCallback(
            Result.Failure(ShieldError(error.errorCode, client.errorMessage(error), error))
        )
    }
}
