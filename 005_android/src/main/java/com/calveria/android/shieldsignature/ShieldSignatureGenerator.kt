/*
 * Signs the current time, taken from NtpClock, with a secret key and a per-call salt. initialize
 * must run before getShieldSignature, because it starts the NTP sync and sets secretKey.
 */
package com.calveria.android.shieldsignature

import android.content.Context
import com.calveria.android.http.HmacUtils
import com.calveria.android.sheildsignature.ntp.NtpClock
import java.security.GeneralSecurityException
import kotlin.jvm.JvmStatic

object ShieldSignatureGenerator {

    private lateinit var secretKey: String

    @JvmStatic
    fun initialize(context: Context, secretKey: String) {
        try {
            NtpClock.startSync(context = context)
            this.secretKey = secretKey
        } catch (e: Exception) {
            // Do Nothing
        }
    }

    @JvmStatic
    fun getNTPTime() : NTPTimestamp {
        return NtpClock.currentNtpTime()
    }

    @JvmStatic
    fun getShieldSignature(salt: String) : ShieldSignature {
        val ntpTimestamp = NtpClock.currentNtpTime()
        val ntp = ntpTimestamp.isNTP
        val timestamp = ntpTimestamp.timestamp

        // For example, timestamp 1700000000000 gives base "1700000000000", the decimal string that
        // is signed.
        val base = timestamp.toString()
        val hmacOutput = try {
            // Chains two HMAC calls, first base with secretKey, then salt with that output, so the
            // result depends on time, key and salt.
            HmacUtils.hmacSha256(salt, HmacUtils.hmacSha256(base, secretKey))
        } catch (e: GeneralSecurityException) {
            ""
        }

        return ShieldSignature(
                timestamp = timestamp,
                isNTP = ntp,
                signature = hmacOutput
        )
    }
}
