package com.calveria.android.diagnostics

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.telephony.SubscriptionManager
import com.calveria.android.internal.Logger
import com.calveria.android.internal.SecurityUtils
import com.calveria.android.signal.Collector
import org.json.JSONObject

class SimInfoCollector internal constructor(
    private val context: Context, collector: Collector
) {

    private class SimInfoReportTask(
        private val owner: SimInfoCollector,
        private val dataReporter: Collector
    ) : () -> Unit {
        override fun invoke() {
            owner.getSimInfo()?.let {
                owner.simInfoCache.run {
                    // drop the oldest snapshot before adding the new one
                    if (size > 2) {
                        remove(keys.first())
                    }
                    putAll(it)
                }

                val log: String? = try {
                    JSONObject(owner.simInfoCache.toMap()).toString()
                } catch (_: Exception) {
                    null
                }

                log?.let {
                    Logger.getDefault().debug("" + log)
                    dataReporter.report(hashMapOf("" to it))
                }
            }
        }
    }

    class ReadyReceiver(private val readyCallback: () -> Unit) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                val stateExtra = it.getStringExtra("") ?: return
                if (it.action == "") {
                    when (stateExtra) {
                        "READY" -> readyCallback()
                    }
                }
            }
        }
    }

    private val readyReceiver = ReadyReceiver(SimInfoReportTask(this, collector))

    private val simInfoCache = linkedMapOf<String, List<Map<String, String>>>()

    init {
        if (SecurityUtils.hasPermission(context, decode("")))
            context.registerReceiver(
                readyReceiver, IntentFilter(decode(""))
            )

        getSimInfo()?.let { simInfoCache.putAll(it) }
    }

    @SuppressLint("MissingPermission")
    private fun getSimInfo(): Map<String, List<Map<String, String>>>? = try {
        if (!SecurityUtils.hasPermission(context, decode("")) || Build.VERSION.SDK_INT
            < Build.VERSION_CODES.LOLLIPOP_MR1
        ) {
            null
        } else {
            (SecurityUtils.getService(
                context, decode("")
            ) as? SubscriptionManager)?.let {
                mapOf(
                    System.currentTimeMillis().toString() to (it.activeSubscriptionInfoList?.map {
                        mapOf(
                            decode("") to it.iccId,
                            decode("") to it.simSlotIndex.toString(),
                            decode("") to it.subscriptionId.toString(),
                            decode("") to it.carrierName.toString(),
                        )
                    } ?: listOf())
                )
            }
        }
    } catch (_: Exception) {
        null
    }

    companion object {
        private val keys = longArrayOf(
            194478162L, 1732437615L, 1699273155L,
            58248880L, 209078797L, 1098931713L
        )

        // Decodes an obfuscated string constant.
        private fun decode(param: String): String {
            val out = StringBuilder()
            val step = keys[2].toInt() xor 0x6548d9c2
            val token = keys[5].toInt() xor 0x41805dec
            var count = keys[1].toInt() xor 0x6742e66f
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
}
