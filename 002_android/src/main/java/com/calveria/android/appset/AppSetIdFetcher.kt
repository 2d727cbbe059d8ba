/*
 * Suspends until Google Play services returns the App Set ID, then returns the ID and its scope
 * encoded as one string. The task's callbacks reach the coroutine through SuccessListener,
 * ResumeCallback and FailureListener. Any thrown error is recorded in the caller's resultMap, and
 * a fixed fallback string is returned instead.
 */
package com.calveria.android.appset

import android.content.Context
import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdInfo
import com.calveria.android.internal.MapEncoder
import kotlin.coroutines.suspendCoroutine

class AppSetIdFetcher(
    private val context: Context,
    private val resultMap: MutableMap<String, String>
) {

    suspend fun fetchAppSetId(onFailure: () ->Unit): String =
        runCatching {
            // A failed task resumes with its exception, which is rethrown here and handled by the
            // outer getOrElse.
            val appSetIdInfo = suspendCoroutine<AppSetIdInfo> {

                AppSet.getClient((context.applicationContext))
                    .appSetIdInfo
                    .addOnSuccessListener(SuccessListener(ResumeCallback(it)))
                    .addOnFailureListener(FailureListener(it))
            }

            val map = mapOf(
                decodeText("") to appSetIdInfo.scope,
                decodeText("") to appSetIdInfo.id
            )
            // An encoding failure calls onFailure but still returns the map's toString form rather
            // than the fallback.
            runCatching { MapEncoder.encode(map) }
                .onFailure { onFailure() }
                .getOrElse { map.toString() }
        }.getOrElse {
            resultMap[decodeText("")] = it.toString()
            decodeText("")
        }

    companion object {
        // XORs each char with the output of a 16-bit LFSR (taps 0, 2, 3, 5) seeded with 0x6D44
        @JvmStatic
        fun decodeText(s: String): String {
            var key = 0x6D44
            val builder = StringBuilder()
            for (index in s.indices) {
                val bit = (key xor (key shr 2) xor (key shr 3) xor (key shr 5)) and 1
                key = ((key shr 1) or (bit shl 15)) and 0xFFFF
                builder.append((s[index].code xor key).toChar())
            }
            return builder.toString()
        }
    }

}
