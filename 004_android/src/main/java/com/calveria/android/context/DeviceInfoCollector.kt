package com.calveria.android.context

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.telecom.TelecomManager
import android.telephony.TelephonyManager
import com.calveria.android.internal.NativeLoader
import com.calveria.android.internal.NativeUtils
import com.calveria.android.internal.SecurityUtils
import com.calveria.android.internal.SettingsUtils
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * Collector of media store and telephony signals.
 */
abstract class DeviceInfoCollector(
    /** Application context used to resolve the various system services. */
    val appContext: Context,
    /** Container for data */
    results: MutableMap<String, String>,

    val nativeUtils: NativeUtils,
) : BaseCollector(results) {

    companion object {
        private val TAG = DeviceInfoCollector::class.java.simpleName

        /** Decodes a string constant by XOR-ing each char with a fixed key and its index. */
        @JvmStatic
        fun decode(s: String): String {
            val builder = StringBuilder()
            for (i in s.indices) {
                builder.append((s[i].code xor 2401 xor (i % 65535)).toChar())
            }
            return builder.toString()
        }
    }

    fun createProviders(): List<RequestConfig> {

        if (!NativeLoader.isNativeAvailable()) {
            return emptyList()
        }

        val holderOne = RequestConfig(
            tag = "$TAG${1}",
            block = {
                ConcurrentHashMap<String, Any>().apply {
                    put(
                        nativeUtils.kIGF(""),
                        queryMediaCount(appContext)
                    )
                }
            }
        )

        val holderTwo = RequestConfig(
            tag = "$TAG${2}",
            block = {
                ConcurrentHashMap<String, Any>().apply {
                    val telephonyState = telephonyState()
                    put(
                        nativeUtils.kIGF(""),
                        telephonyState.first
                    )
                    put(
                        nativeUtils.kIGF(""),
                        telephonyState.second
                    )
                }
            }
        )

        return listOf(
            holderOne,
            holderTwo,
        )
    }

    /**
     * Counts the images in the media store that match the hash of a path on external storage.
     * @return the image count or a fallback string if it cannot be collected
     */
    private fun queryMediaCount(context: Context): String {

        return if (SecurityUtils.hasPermission(context, decode(""))) {
            try {
                val storagePath: String =
                    (Environment.getExternalStorageDirectory().toString() + decode(""))
                        .lowercase(Locale.getDefault())
                val storagePathHash: Int = storagePath.hashCode()
                val contentQueryProjection = arrayOf(decode(""))
                val selection = decode("")
                val selectionArgs = arrayOf(storagePathHash.toString())
                val queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

                val cursor = context.contentResolver.query(
                    queryUri,
                    contentQueryProjection,
                    selection,
                    selectionArgs,
                    null
                )

                val numPhotosCountedInDb: Int? = cursor?.count
                cursor?.close()
                numPhotosCountedInDb.toString()
            } catch (e: Exception) {
                recordError(decode(""), e)
                decode("")
            }
        } else {
            decode("")
        }
    }

    @SuppressLint("MissingPermission")
    private fun telephonyState(): Pair<String, String> {

        var phoneCallState = -1
        var isInCall = false

        val audioMode = SecurityUtils.getAudioMode(appContext)

        if (SecurityUtils.hasPermission(appContext, decode(""))) {
            try {
                (appContext.getSystemService(decode("")) as? TelephonyManager)?.also { telephony ->
                    phoneCallState =
                        if (
                            appContext.packageManager.hasSystemFeature(decode(""))
                            &&
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ) {
                            telephony.callStateForSubscription
                        } else {
                            @Suppress("DEPRECATION")
                            telephony.callState
                        }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    (appContext.getSystemService(decode("")) as? TelecomManager)?.also { telecomManager ->
                        isInCall = telecomManager.isInCall
                    }
                }
            } catch (e: Exception) {
                recordError(decode(""), e)
            }
        }

        if (!isInCall) {
            isInCall =
                phoneCallState == TelephonyManager.CALL_STATE_OFFHOOK
                        ||
                        audioMode >= 2
        }

        val telephonyStateMap = mapOf(
            decode("") to audioMode.toString(),
            decode("") to phoneCallState.toString(),
            decode("") to isInCall
        )

        return isInCall.toString() to (runCatching { JSONObject(telephonyStateMap.toMap()).toString() }.getOrElse {
            SettingsUtils.serializeMap(telephonyStateMap)
        })
    }
}
