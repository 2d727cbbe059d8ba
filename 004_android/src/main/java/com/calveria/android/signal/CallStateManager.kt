package com.calveria.android.signal

import android.content.Context
import android.os.Build
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import androidx.annotation.RequiresApi
import java.util.concurrent.Executor

@RequiresApi(Build.VERSION_CODES.S)
object CallStateManager {

    private class CallStateAdapter(
        private val delegate: TelephonyConfig
    ) : TelephonyCallback(), TelephonyCallback.CallStateListener {
        override fun onCallStateChanged(state: Int) = delegate.onCallStateChanged(state)
    }

    private var telephonyManager: TelephonyManager? = null
    private var callStateCallback: TelephonyCallback? = null

    @JvmStatic
    fun registerCallStateListener(
        context: Context,
        delegateConfig: TelephonyConfig,
        executor: Executor
    ) {
        if (telephonyManager == null) {
            telephonyManager = context.getSystemService(
                decode("")
            ) as TelephonyManager
        }
        if (callStateCallback == null) {
            callStateCallback = CallStateAdapter(delegateConfig)
        }
        telephonyManager?.registerTelephonyCallback(executor, callStateCallback!!)
    }

    @JvmStatic
    fun unregisterCallStateListener() {
        callStateCallback?.let {
            telephonyManager?.unregisterTelephonyCallback(it)
        }
        telephonyManager = null
        callStateCallback = null
    }

    private val keys = longArrayOf(
        81660709L, 14496104L, 252049530L,
        2110926305L, 1479318979L, 1850080696L
    )

    // Decodes an obfuscated string constant using a 16-bit shift register as key stream.
    private fun decode(param: String): String {
        var seed = keys[0].toInt() xor 0x4de937d
        val out = StringBuilder()
        val step = keys[4].toInt() xor 0x582c9dc2
        var count = keys[1].toInt() xor 0xdd3168
        while (count < param.length) {
            val block = (seed shr (keys[1].toInt() xor 0xdd3168)) xor
                    (seed shr (keys[2].toInt() xor 0xf05f878)) xor
                    (seed shr (keys[3].toInt() xor 0x7dd22de2)) xor (seed shr 5)
            val nibble = block and step
            seed = ((seed shr step) or (nibble shl (keys[5].toInt() xor 0x6e45fdb7))).toChar().code
            val org = param[count].code
            out.append((org + seed + step + (org.inv() or seed.inv()) -
                    (org + seed - (org + seed + step + (org.inv() or seed.inv())))).toChar())
            count = count + step - (count + step + step + (count.inv() or step.inv())) +
                    (count + step + step + (count.inv() or step.inv()))
        }
        return out.toString()
    }
}
