/*
 * Reads the device's advertising identifier and returns it as one deferred request entry.
 * collectIdentifiers builds a RequestConfig whose block runs fetchAdvertisingId and stores the
 * result in a new ConcurrentHashMap under a key from utils.kIGF. fetchAdvertisingId uses the GMS
 * client when SecurityUtils reports it available, otherwise the androidx client with a bounded
 * wait, and otherwise tries GMS again. Any failure goes to recordError and is replaced by a
 * decoded fallback. With no native library the list is empty and nothing is read.
 */
package com.calveria.android.context

import android.content.Context
import androidx.ads.identifier.AdvertisingIdClient
import com.google.android.gms.ads.identifier.AdvertisingIdClient as GmsAdvertisingIdClient
import com.calveria.android.internal.NativeLoader
import com.calveria.android.internal.NativeUtils
import com.calveria.android.internal.SecurityUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Collects the device's advertising identifier.
 */
class AdvertisingIdCollector(
    private val context: Context,
    map: MutableMap<String, String>,
    private val utils: NativeUtils
) : BaseCollector(map) {

    companion object {
        /**
         * Entries are only used after XOR with a literal; the results give decode its start, step,
         * mask and modulus, the androidx wait in milliseconds and the tag's suffix character.
         */
        private val keys = longArrayOf(
            1240528953L,
            1359690847L,
            1982151514L,
            48800548L,
            1973030455L,
            2020110218L,
            280768414L
        )

        /**
         * The class's simple name, used as the base of the RequestConfig tag.
         */
        private val tag = AdvertisingIdCollector::class.java.simpleName

        // XORs each character with a fixed mask and its index.
        @JvmStatic
        fun decode(s: String): String {
            val builder = StringBuilder()
            // Start index, mask, modulus and step are all derived from keys, and only the
            // characters the loop visits reach the output, in order.
            var i = keys[1].toInt() xor 0x510b3c5f
            while (i < s.length) {
                val mask = keys[5].toInt() xor 0x786842ff
                builder.append((s[i].code xor mask xor (i % (keys[6].toInt() xor 0x10bcd061))).toChar())
                i += keys[0].toInt() xor 0x49f0f838
            }
            return builder.toString()
        }
    }

    // Failures are reported and replaced by a fallback value.
    private fun fetchAdvertisingId(): String {
        // The outer runCatching catches exceptions from every branch, including the GMS call and
        // the androidx future's get.
        return runCatching {
            if (SecurityUtils.isGmsAvailable(context)) {
                // A null id becomes empty through orEmpty, and an empty id is then replaced by the
                // decoded fallback.
                GmsAdvertisingIdClient.getAdvertisingIdInfo(context).id.orEmpty().ifEmpty { decode("") }
            } else if (SecurityUtils.isClassAvailable() && AdvertisingIdClient.isAdvertisingIdProviderAvailable(context)) {
                // get blocks for at most the key-derived number of milliseconds; on expiry it
                // throws, and the outer getOrElse records that and returns the fallback.
                AdvertisingIdClient.getAdvertisingIdInfo(context)
                    .get(keys[2] xor 0x762530e2L, TimeUnit.MILLISECONDS).id.ifEmpty { decode("") }
            } else {
                // Neither provider was reported, but GMS is still tried inside its own handler; a
                // null id here becomes empty and is not replaced.
                runCatching { GmsAdvertisingIdClient.getAdvertisingIdInfo(context).id.orEmpty() }.getOrElse {
                    recordError(decode(""), it)
                    decode("")
                }
            }
        }.getOrElse {
            // Same recording and fallback as the inner handler, so fetchAdvertisingId returns a
            // string rather than throwing.
            recordError(decode(""), it)
            decode("")
        }
    }

    fun collectIdentifiers(): List<RequestConfig> {
        // Without the native library the caller gets an empty list.
        if (!NativeLoader.isNativeAvailable()) return ArrayList()

        // The block runs only when the caller invokes it, and each run builds a fresh map.
        return listOf(
            RequestConfig(
                tag = tag + (keys[3].toInt() xor 0x2e8a315).toChar(),
                block = {
                    val map = ConcurrentHashMap<String, Any>()
                    map[utils.kIGF("")] = fetchAdvertisingId()
                    map
                }
            )
        )
    }
}
