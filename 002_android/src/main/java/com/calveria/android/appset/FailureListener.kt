/*
 * Resumes a suspended coroutine with the task's exception, so the waiting suspendCoroutine call
 * throws it.
 */
package com.calveria.android.appset

import com.google.android.gms.tasks.OnFailureListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

internal class FailureListener<T>(private val continuation: Continuation<T>) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        continuation.resumeWithException(exception)
    }
}
