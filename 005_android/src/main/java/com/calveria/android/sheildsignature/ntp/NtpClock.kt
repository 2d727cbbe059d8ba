/*
 * Wraps a Kronos clock that syncs with two public NTP hosts in the background. It hands out
 * timestamps tagged with whether they came from NTP or the device clock. startSync must run first;
 * until it does, currentNtpTime reports device time.
 */
package com.calveria.android.sheildsignature.ntp

import android.content.Context
import com.lyft.kronos.AndroidClockFactory
import com.lyft.kronos.KronosClock
import com.lyft.kronos.SyncListener
import com.calveria.android.shieldsignature.NTPTimestamp

internal object NtpClock {

    /**
     * Null until startSync runs; each call replaces it with a new clock.
     */
    private var clock: KronosClock? = null

    @JvmStatic
    fun startSync(context: Context) {
        val kronosClock = AndroidClockFactory.createKronosClock(
            context,
            object : SyncListener {
                // Sync events are ignored; a successful sync shows up only as a non-null
                // getCurrentNtpTimeMs.
                override fun onStartSync(host: String) {}
                override fun onError(host: String, throwable: Throwable) {}
                override fun onSuccess(offset: Long, latency: Long) {}
            },
            listOf("time.apple.com", "time.google.com")
        )
        clock = kronosClock
        // Returns at once while syncing continues off this thread, so early reads may still fall
        // back to device time.
        kronosClock.syncInBackground()
    }

    @JvmStatic
    fun currentNtpTime(): NTPTimestamp {
        val ntpTime = clock?.getCurrentNtpTimeMs()
        if (ntpTime != null) {
            return NTPTimestamp(
                isNTP = true,
                timestamp = ntpTime
            )
        }

        // Fall back to the device clock when no NTP time is available
        return NTPTimestamp(
            isNTP = false,
            timestamp = System.currentTimeMillis()
        )
    }

}
