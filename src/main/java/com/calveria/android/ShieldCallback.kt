package com.calveria.android

/**
 * Receives the outcome of one SDK operation.
 */
interface ShieldCallback<T> {
    fun onSuccess(t: T)

    /**
     * Never null when the SDK calls it. A missing error is replaced by one carrying the session
     * id.
     */
    fun onError(error: ShieldException)
}
