/*
 * Offers two collection tasks, but only when the native library is loaded, and each task's block
 * fills a concurrent map under keys produced by nativeUtils.decodeKey. One task counts
 * external-storage images in one directory. The other combines the telephony call state, the audio
 * mode and the telecom in-call flag into an in-call verdict plus an encoded summary. Failures
 * inside the wrapped calls go to logError from the Logger base and are replaced by fallback
 * values.
 */
package com.calveria.android.context

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.telecom.TelecomManager
import android.telephony.TelephonyManager
import com.calveria.android.error.ErrorData
import com.calveria.android.internal.MapEncoder
import com.calveria.android.internal.NativeLibLoader
import com.calveria.android.internal.NativeUtils
import com.calveria.android.internal.ShieldHelper
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

internal abstract class DeviceInfoCollector3(
    val context: Context,
    errorData: ErrorData,
    val nativeUtils: NativeUtils
) : Logger(errorData) {

    companion object {
        private val TAG = DeviceInfoCollector3::class.java.simpleName
    }

    override fun collectTasks(): List<CollectionTask> {
        // When the native library is not loaded, the caller gets no tasks at all rather than tasks
        // that return fallback values.
        if (!NativeLibLoader.isLoaded()) return emptyList()
        return listOf(
            imgCountTask(),
            callStateTask(),
        )
    }

    private fun imgCountTask() = CollectionTask(Pair(TAG + '1',  "76D7A507EC1D09945C11A436329621E282428387B8FD7B262A09878DC7334856"), block = {
        val r = ConcurrentHashMap<String, Any>()
        r[nativeUtils.decodeKey("6CFBC202BCCCCADE0A69991BECE57557F9")] = countImages(context)
        r
    })

    @Suppress("SameParameterValue")
    private fun countImages(c: Context): String {
        // When the permission is missing, and on any exception below, the same fallback string is
        // returned instead of a count.
        if (!ShieldHelper.hasPermission(c, "6356198875152925")) return "2288152529014816"
        return try {
            val path = Environment.getExternalStorageDirectory().toString() + "xiBKTf"
            // Images are matched by the hash of the lower-cased directory path
            val pathHash = path.lowercase(Locale.getDefault()).hashCode().toString()
            c.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf("U7l6FA"), "McWoTc&OTn=?", arrayOf(pathHash), null).use { cr ->
                val count = cr?.count
                // A null cursor gives a null count, which becomes the text "null". The return
                // inside use leaves the function and closes the cursor.
                return count.toString()
            }
        } catch (e: Exception) {
            logError("bt5nsIf1HMfKNz9aQ4w=", e)
            "2288152529014816"
        }
    }

    private fun callStateTask() = CollectionTask(Pair(TAG + '2',  "76D7A507EC1D09945C11A436329621E282428387B8FD7B262A09878DC7334856"), block = {
        val r = ConcurrentHashMap<String, Any>()
        val csp = collectCallState()
        r[nativeUtils.decodeKey("72DBC93DB52AB3EC13")] = csp.first
        r[nativeUtils.decodeKey("72DBC93CB023BBC418048049D5")] = csp.second
        r
    })

    @SuppressLint("MissingPermission")
    private fun collectCallState(): Pair<String, String> {
        // The value -1 marks that no call state was read. It stays when the permission is missing,
        // no TelephonyManager is returned, or a call throws.
        var callState = -1
        val audioState = ShieldHelper.getAudioMode(context)
        var inCall = false
        if (ShieldHelper.hasPermission(context, "6356198875152925")) {
            try {
                val tm = context.getSystemService("us3p7QsPxQ") as? TelephonyManager
                if (tm != null) {
                    callState = if (context.packageManager.hasSystemFeature("&6JKfi__Jrrz=") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        tm.callStateForSubscription
                    } else {
                        @Suppress("DEPRECATION")
                        tm.callState
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    inCall = (context.getSystemService(Context.TELECOM_SERVICE) as? TelecomManager)?.isInCall ?: false
                }
            } catch (e: Exception) {
                logError("u6Oqiu5svlbfLw==", e)
            }
        }
        if (!inCall) {
            // This fallback applies when the telecom flag is false or was never read. For example,
            // callState -1 with audio mode 3 (MODE_IN_COMMUNICATION) still counts as in call,
            // because 3 >= MODE_IN_CALL, which is 2.
            inCall = (callState == TelephonyManager.CALL_STATE_OFFHOOK || audioState >= AudioManager.MODE_IN_CALL)
        }
        val map = mapOf(
            "xpfFbI6wTfkmBMvYSfc/uw==" to audioState.toString(),
            "xt/3iaBwhrqUbF1qE8A05z9frFzetvUt" to callState.toString(),
            "xu7dyKB8gtVz" to inCall)
        // If encoding throws, the map's plain toString is used instead, so the second value is
        // still a string.
        val encoded = runCatching { MapEncoder.encode(map) }.getOrElse {
            logMessage("")
            map.toString()
        }
        return Pair(inCall.toString(), encoded)
    }
}
