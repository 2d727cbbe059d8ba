package com.calveria.android.signal

import android.content.Context
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

object PhoneStateManager {

    private var telephonyManager: TelephonyManager? = null

    @JvmStatic
    fun startListening(
        context: Context, stateListener: PhoneStateListener
    ) {
        if (telephonyManager == null) {
            telephonyManager = context.getSystemService(
                decode("")
            ) as TelephonyManager
        }
        telephonyManager?.listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE)
    }

    @JvmStatic
    fun stopListening(
        stateListener: PhoneStateListener
    ) {
        telephonyManager?.listen(stateListener, PhoneStateListener.LISTEN_NONE)
        telephonyManager = null
    }

    private val keys = longArrayOf(
        2139809169L, 392750168L, 551816346L,
        555942087L
    )

    // Decodes an obfuscated string constant.
    private fun decode(param: String): String {
        val out = StringBuilder()
        val step = keys[3].toInt() xor 0x212300c6
        val token = keys[2].toInt() xor 0x20e47ad3
        var count = keys[1].toInt() xor 0x1768e458
        while (count < param.length) {
            val org = param[count].code
            out.append((org + token + step + (org.inv() or token.inv()) -
                    (org + token - (org + token + step + (org.inv() or token.inv())))).toChar())
            count = count + step - (count + step + step + (count.inv() or step.inv())) +
                    (count + step + step + (count.inv() or step.inv()))
        }
        return out.toString()
    }
}
