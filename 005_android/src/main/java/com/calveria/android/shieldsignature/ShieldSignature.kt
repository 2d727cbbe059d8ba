/*
 * Holds a signature with the timestamp and time source used.
 */
package com.calveria.android.shieldsignature

data class ShieldSignature(
        val timestamp: Long,
        val isNTP: Boolean,
        val signature: String
)
