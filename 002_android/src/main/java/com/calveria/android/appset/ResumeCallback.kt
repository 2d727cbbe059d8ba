/*
 * Turns a continuation into a plain function that resumes the coroutine with its argument.
 */
package com.calveria.android.appset

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ResumeCallback<T>(private val continuation: Continuation<T>) : (T) -> Unit {
    override fun invoke(value: T) {
        continuation.resume(value)
    }
}
