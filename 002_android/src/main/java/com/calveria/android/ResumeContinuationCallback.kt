/*
 * Resumes a suspended coroutine with a Result<String>. A String response becomes Success, and a
 * CheckResult becomes a Failure whose ShieldError carries its code, the client's message and the
 * original error.
 */
package com.calveria.android

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Callback bridge that resumes coroutine on success or error.
 */
class ResumeContinuationCallback internal constructor(
    private val continuation: Continuation<Result<String>>,
    private val client: ShieldClient
) : ResponseCallback<Any?> {

    override fun onSuccess(result: Any?) {
        val response = result as String? ?: return
        continuation.resume(Result.Success(response))
    }

    override fun onError(errorResult: CheckResult?) {
        // A null error returns and leaves the continuation unresumed.
        val error = errorResult ?: return
        continuation.resume(
            Result.Failure(ShieldError(error.errorCode, client.errorMessage(error), error))
        )
    }
}
