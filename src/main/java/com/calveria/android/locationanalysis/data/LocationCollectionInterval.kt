package com.calveria.android.locationanalysis.data

/**
 * Milliseconds between two location updates, set by the module before a helper is built
 * (the fused helper reads it once, when it is constructed).
 */
object LocationCollectionInterval {
    /**
     * Volatile so a value set on one thread is seen by a helper built on another.
     */
    @JvmField
    @Volatile
    var interval: Long = 0L

    @JvmStatic
    fun getInterval(): Long = interval
}
