package com.calveria.android.appset

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.telephony.SubscriptionManager
import com.calveria.android.internal.MapEncoder
import com.calveria.android.internal.ShieldHelper
import com.calveria.android.internal.TaggedLogger
import com.calveria.android.telephony.EventSink

class SimInfoCollector(private val context: Context, eventSink: EventSink) {

    private val simInfoMap = mutableMapOf<String, List<Map<String, String>>>()
    private val onReady: () -> Unit
    private val readyReceiver: ReadyReceiver

    init {
        onReady = {
            collectSimInfo()?.let {
                if (simInfoMap.size > CAPACITY) {
                    simInfoMap.remove(simInfoMap.keys.first())
                }
                simInfoMap.putAll(it)
                runCatching { MapEncoder.encode(simInfoMap) }.getOrNull()
                    ?.also { info ->
                        TaggedLogger.default.debug("$info")
                        eventSink.send(hashMapOf("" to info))
                    }
            }
        }

        readyReceiver = ReadyReceiver(onReady)

        if (ShieldHelper.hasPermission(context, decryptString(""))) {
            context.registerReceiver(readyReceiver, IntentFilter(decryptString("")))
        }

        collectSimInfo()?.let { simInfoMap.putAll(it) }
    }

    @SuppressLint("MissingPermission")
    private fun collectSimInfo(): Map<String, List<Map<String, String>>>? {
        return try {
            if (ShieldHelper.hasPermission(context, decryptString(""))) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    (ShieldHelper.getService(context, decryptString("")) as SubscriptionManager?)?.let { sm ->
                        mutableMapOf<String, List<Map<String, String>>>().apply {
                            val list = mutableListOf<Map<String, String>>()
                            sm.activeSubscriptionInfoList?.forEach { info ->
                                mapOf(
                                    decryptString("") to info.iccId,
                                    decryptString("") to info.simSlotIndex.toString(),
                                    decryptString("") to info.subscriptionId.toString(),
                                    decryptString("") to info.carrierName.toString()
                                ).also { list.add(it) }
                            }

                            this[System.currentTimeMillis().toString()] = list
                        }
                    }
                } else {
                    null
                }
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    class ReadyReceiver(private val onReady: () -> Unit) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.run {
                if (action == "") {
                    getStringExtra("")?.also {
                        when (it) {
                            "READY" -> {
                                onReady()
                            }
                            else -> {}
                        }
                    }
                }
            }
        }
    }

    companion object {
        private const val CAPACITY = 2

        // Decodes a string by XOR-ing each char with a 16-bit LFSR keystream
        @JvmStatic
        fun decryptString(s: String): String {
            var key = 0x57ED
            val builder = StringBuilder()
            for (index in s.indices) {
                val bit = (key xor (key shr 2) xor (key shr 3) xor (key shr 5)) and 1
                key = (key shr 1) or (bit shl 15)
                builder.append((s[index].code xor key).toChar())
            }
            return builder.toString()
        }
    }
}
