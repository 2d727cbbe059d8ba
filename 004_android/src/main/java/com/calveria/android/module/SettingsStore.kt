/*
 * Saves a remotely fetched configuration into SharedPreferences and passes it to a caller once the
 * network connection finishes. onStart clears a batch of stored keys in one edit. addCallback
 * starts a connection through HttpConnector, writes each ConfigData field under its own key on
 * completion, then delivers the data. Every preference key and log message goes through
 * decodeString, which rebuilds a string one character at a time from values derived from keyData.
 */
package com.calveria.android.module

import android.content.SharedPreferences
import com.calveria.android.ResultHandler
import com.calveria.android.internal.ConfigData
import com.calveria.android.internal.Logger
import com.calveria.android.network.HttpConnector
import com.calveria.android.network.ReportBase

class SettingsStore(
    private val source: ReportBase,
    private val executor: HttpConnector,
    private val preferences: SharedPreferences?
) : ModuleListener {

    /**
     * Removes fifteen entries through one editor so they are written as a single batch; does
     * nothing when preferences is null.
     */
    override fun onStart() {
        preferences?.edit()?.apply {
            remove(decodeString(""))
            remove(decodeString(""))
            remove(decodeString(""))
            remove(decodeString(""))
            remove(decodeString(""))
            remove(decodeString(""))
            remove(decodeString(""))
            remove(decodeString(""))
            remove(decodeString(""))
            remove(decodeString(""))
            remove(decodeString(""))
            remove(decodeString(""))
            remove(decodeString(""))
            remove(decodeString(""))
            remove(decodeString(""))
            // apply() writes asynchronously, so the removals may not be on disk yet when onStart
            // returns.
            apply()
        }
    }

    override fun addCallback(callback: ResultHandler<ConfigData>) {
        // The lambda receives a connection state; only COMPLETED leads to any work, and every
        // other state falls through to the empty else branch.
        executor.connect(source) { status ->
            try {
                when (status) {
                    HttpConnector.ConnectionState.COMPLETED -> {
                        Logger.getDefault().debug(decodeString(""))
                        val data = source.getConfigData()
                        // Values are queued for storage before callback.onResult, so the stored
                        // copy is written before the caller sees the data.
                        preferences?.edit()?.apply {
                            putBoolean(decodeString(""), data.isEncPl())
                            putInt(decodeString(""), data.getVersion())
                            putBoolean(decodeString(""), data.isFpAnalytics())
                            putBoolean(decodeString(""), data.isDisableAutoFp())
                            putLong(decodeString(""), data.getTimestamp())
                            putInt(decodeString(""), data.getTtl())
                            // The module and host lists are turned into sets because putStringSet
                            // takes a Set.
                            putStringSet(decodeString(""), data.getDisabledModules().toSet())
                            putBoolean(decodeString(""), data.isNtEnabled())
                            putInt(decodeString(""), data.getLocationTrackingTimeout())
                            putInt(decodeString(""), data.getLocationCollectionInterval())
                            putString(decodeString(""), data.getLocationCollectionUrl())
                            putBoolean(decodeString(""), data.isCollectEnabled())
                            putStringSet(decodeString(""), data.getAllowedHosts().toSet())
                            putStringSet(decodeString(""), data.getBlockedHosts().toSet())
                            putBoolean(decodeString(""), data.isVerbose())
                            putBoolean(decodeString(""), data.isStrict())
                            apply()
                        }
                        // A reported error is only traced; it does not stop the data from being
                        // delivered.
                        source.getError()?.let { exception ->
                            Logger.getDefault().trace(exception)
                        }
                        callback.onResult(data)
                    }
                    else -> {}
                }
            } catch (t: Throwable) {
                // Any throwable from reading, saving or logging is traced, and the caller then
                // still receives the configuration from source.
                Logger.getDefault().trace(t)
                callback.onResult(source.getConfigData())
            }
        }
    }

    companion object {
        /**
         * In decodeString, each of the three values is XOR-ed with a fixed constant to give the
         * start index, the mask and the step.
         */
        private val keyData = LongArray(3)

        init {
            keyData[0] = 968826393L
            keyData[1] = 813923578L
            keyData[2] = 124112958L
        }

        // Decodes an obfuscated string by XOR-ing every character with a fixed mask
        @JvmStatic
        fun decodeString(s: String): String {
            val sb = StringBuilder()
            val step = keyData[2].toInt() xor 0x765D03F
            val mask = keyData[1].toInt() xor 0x3083CF22
            var idx = keyData[0].toInt() xor 0x39BF1E19
            // Characters are visited from the start index onward, with one output character per
            // visited index, until idx reaches the end of the input.
            while (idx < s.length) {
                val c = s[idx].code
                sb.append(
                    (c + mask + step + (c.inv() or mask.inv()) -
                            (c + mask - (c + mask + step + (c.inv() or mask.inv())))).toChar()
                )
                // The next index is computed from idx and step through this arithmetic expression
                // rather than through a plain addition.
                idx = idx + step - (idx + step + step + (idx.inv() or step.inv())) +
                        (idx + step + step + (idx.inv() or step.inv()))
            }
            return sb.toString()
        }
    }
}
