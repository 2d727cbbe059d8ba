/*
 * Stores the config that fpConfigNetTask fetches in SharedPreferences and reports it to a callback
 * as a map of strings. loadSettings hands the task to the ConfigFetcher and acts only when the
 * fetch state is FINISHED. On success it writes each field to prefs and returns the fetched
 * values; on a fetch error or a thrown exception it returns a fixed default map instead. clear
 * removes the same eight keys that loadSettings writes, so the two must stay in step.
 */
package com.calveria.android.config

import android.content.SharedPreferences
import com.calveria.android.ShieldCallback
import com.calveria.android.core.FpConfig
import com.calveria.android.core.ShieldLog
import com.calveria.android.http.ConfigFetcher
import com.calveria.android.http.FpConfigNetTask

/**
 * prefs may be null; then nothing is stored or cleared, but loadSettings still delivers its map to
 * the callback.
 */
class FpSettingsStore(
    private val fpConfigNetTask: FpConfigNetTask,
    private val netTaskQueue: ConfigFetcher,
    private val prefs: SharedPreferences?
) : SettingsStore {

    /**
     * Each key is used for both the stored preference and the matching entry in the callback map,
     * so renaming one changes both and leaves any value under the old name in prefs.
     */
    private val encPlKey = "encPL"
    private val settingsVersionKey = "settingsVersion"
    private val fpAnalyticsKey = "fpAnalytics"
    private val disableAutoFpKey = "disableAutoFp"
    private val fpSettingCacheKey = "fpSettingCache"
    private val fpConfigTimestampKey = "fpConfigTimestampKey"
    private val disabledModulesKey = "disabledModules"
    private val ntEnabledKey = "ntEnabled"

    /**
     * Each removal opens its own editor and calls apply, which queues the write instead of
     * blocking.
     */
    override fun clear() {
        prefs?.edit()?.remove(encPlKey)?.apply()
        prefs?.edit()?.remove(settingsVersionKey)?.apply()
        prefs?.edit()?.remove(fpAnalyticsKey)?.apply()
        prefs?.edit()?.remove(disableAutoFpKey)?.apply()
        prefs?.edit()?.remove(fpSettingCacheKey)?.apply()
        prefs?.edit()?.remove(fpConfigTimestampKey)?.apply()
        prefs?.edit()?.remove(disabledModulesKey)?.apply()
        prefs?.edit()?.remove(ntEnabledKey)?.apply()
    }

    override fun loadSettings(callback: ShieldCallback<Map<String, String>>?) {
        // The listener may see other states; any state other than FINISHED falls through without
        // calling the callback.
        netTaskQueue.fetch(fpConfigNetTask) { state ->
            try {
                if (state == ConfigFetcher.FetchState.FINISHED) {
                    // result is read only when error is null.
                    if (fpConfigNetTask.error == null) {
                        val config = fpConfigNetTask.result

                        // Save to prefs
                        prefs?.edit()?.putBoolean(encPlKey, config.encPl)?.apply()
                        prefs?.edit()?.putInt(settingsVersionKey, config.settingsVersion)?.apply()
                        prefs?.edit()?.putBoolean(fpAnalyticsKey, config.fpAnalytics)?.apply()
                        prefs?.edit()?.putBoolean(disableAutoFpKey, config.disableAutoFp)?.apply()
                        prefs?.edit()?.putLong(fpConfigTimestampKey, config.fpConfigTimestamp)?.apply()
                        prefs?.edit()?.putInt(fpSettingCacheKey, config.fpSettingCache)?.apply()
                        prefs?.edit()?.putStringSet(disabledModulesKey, config.disabledModules.toSet())?.apply() // Store as Set
                        prefs?.edit()?.putBoolean(ntEnabledKey, config.ntEnabled)?.apply()

                        // The map is built from config itself rather than reread from prefs, so it
                        // does not wait for the queued apply writes.
                        val res = HashMap<String, String>()
                        res[fpAnalyticsKey] = config.fpAnalytics.toString()
                        res[encPlKey] = config.encPl.toString()
                        res[settingsVersionKey] = config.settingsVersion.toString()
                        res[disableAutoFpKey] = config.disableAutoFp.toString()
                        res[fpSettingCacheKey] = config.fpSettingCache.toString()
                        res[fpConfigTimestampKey] = config.fpConfigTimestamp.toString()
                        res[disabledModulesKey] = config.disabledModules.toString()
                        res[ntEnabledKey] = config.ntEnabled.toString()

                        callback?.onSuccess(res)
                    } else {
                        // Fetch failed: report default settings
                        val res = HashMap<String, String>()
                        // The defaults are not written to prefs, so values stored by an earlier
                        // successful load stay in place.
                        res[encPlKey] = true.toString()
                        res[fpAnalyticsKey] = false.toString()
                        res[settingsVersionKey] = "-1"
                        res[disableAutoFpKey] = false.toString()
                        res[fpSettingCacheKey] = 300000.toString()
                        res[fpConfigTimestampKey] = "-1"
                        res[disabledModulesKey] = emptyList<String>().toString()
                        res[ntEnabledKey] = false.toString()
                        callback?.onSuccess(res)
                        ShieldLog.getDefault().error(fpConfigNetTask.error)
                    }
                }
            } catch (e: Throwable) {
                // This branch returns the same defaults as the fetch-error branch, with the keys
                // inserted in a different order.
                ShieldLog.getDefault().error(e)
                val res = HashMap<String, String>()
                res[encPlKey] = true.toString()
                res[fpAnalyticsKey] = false.toString()
                res[settingsVersionKey] = "-1"
                res[disableAutoFpKey] = false.toString()
                res[fpSettingCacheKey] = 300000.toString()
                res[fpConfigTimestampKey] = "-1"
                res[ntEnabledKey] = false.toString()
                res[disabledModulesKey] = emptyList<String>().toString()
                callback?.onSuccess(res)
            }
        }
    }
}
