/*
 * Pairs a millisecond time with whether it came from NTP.
 */
package com.calveria.android.shieldsignature

data class NTPTimestamp(
        val isNTP: Boolean,
        val timestamp: Long
)
