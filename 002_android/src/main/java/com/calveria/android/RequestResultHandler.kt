/*
 * Runs the first step of a two-step request. When a preliminary Result<String> arrives, it either
 * sends the screen request or resumes the coroutine directly with that failure.
 */
package com.calveria.android

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Callback for device intelligence results that then makes the actual request.
 */
internal class RequestResultHandler(
    private val client: ShieldClient,
    private val screenName: String,
    private val params: Map<String, String>,
    private val continuation: Continuation<Result<String>>
) : (Result<String>) -> Unit {

    override fun invoke(result: Result<String>) {
        when (result) {
            is Result.Success -> {
                // The success value is ignored, and ContinuationCallback resumes the coroutine
                // when this request completes.
                client.requestManager.sendRequest(screenName, params, ContinuationCallback(continuation, client))
            }
            is Result.Failure -> {
                continuation.resume(result)
            }
        }
    }
}
