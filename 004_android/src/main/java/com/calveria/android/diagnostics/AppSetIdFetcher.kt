package com.calveria.android.diagnostics

import android.content.Context
import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdInfo
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Fetches the Google Play App Set ID.
 */
class AppSetIdFetcher(
    private val appContext: Context,
    private val errorLog: MutableMap<String, String>,
) {
    companion object {
        /** Decodes an obfuscated string literal. */
        @JvmStatic
        fun decode(s: String): String {
            // Entries 3, 4, 1 and 5 are each XORed with a fixed constant below to give the start
            // index i, the mixing values kk and k, and the modulus mod; entries 0 and 2 are never
            // read.
            val keys = longArrayOf(
                -49240886L, 557596520L, 939949008L, 1903034643L, 1586057995L, 431012475L,
            )
            val len = s.length
            val chars = StringBuilder()
            var i = keys[3].toInt() xor 0x716e0113
            val kk = keys[4].toInt() xor 0x5e89b0c6
            val k = keys[1].toInt() xor 0x213c3f69
            val mod = keys[5].toInt() xor 0x19b04584
            // The loop visits positions of s from i in steps of k, appending one char per visited
            // position.
            while (i < len) {
                val c = s[i].code
                // Each char code is mixed with kk and k by bitwise arithmetic, then XORed with i %
                // mod, so equal input chars at different positions can give different outputs.
                chars.append(((c + kk + k + (c.inv() or kk.inv())) - (c + kk - (c + kk + k + (c.inv() or kk.inv()))) xor (i % mod)).toChar())
                i += k
            }
            return chars.toString()
        }
    }

    suspend fun fetchAppSetId(): String {
        return try {
            // Turns the Play services Task into a suspending call: success resumes with the info,
            // and failure throws here, inside this try.
            val appSetIdInfo = suspendCoroutine<AppSetIdInfo> { continuation ->
                AppSet.getClient(appContext.applicationContext)
                    .appSetIdInfo
                    .addOnSuccessListener { result -> continuation.resume(result) }
                    .addOnFailureListener { ex -> continuation.resumeWithException(ex) }
            }

            // Both keys come from decode; the map holds the scope and the id.
            val map = mapOf(
                decode("") to appSetIdInfo.scope,
                decode("") to appSetIdInfo.id,
            )

            // Serializes with JSONObject and falls back to SettingsUtils.serializeMap if that
            // throws.
            runCatching {
                org.json.JSONObject(map.toMap()).toString()
            }.getOrElse {
                com.calveria.android.internal.SettingsUtils.serializeMap(map)
            }
        } catch (e: Throwable) {
            // Any failure, including a failed Task, is stored in the shared errorLog under a
            // decoded key, and a decoded string is returned in place of the result.
            errorLog[decode("")] = e.toString()
            decode("")
        }
    }
}
