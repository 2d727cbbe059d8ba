package com.calveria.android.context

import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import com.calveria.android.internal.SettingsUtils

class PayloadBuilder(
    private val owner: AppInfoCollector,
    private val source1: InfoItem,
    private val source2: InfoItem,
    private val source3: InfoItem,
    private val source4: InfoItem,
    private val source5: InfoItem,
    private val source6: InfoItem,
    private val source7: InfoItem,
    private val source8: InfoItem,
    private val source9: InfoItem,
    private val source10: InfoItem,
    private val source11: InfoItem,
    private val source12: InfoItem,
    private val params: MutableMap<String, String>
) {

    /**
     * Loads all twelve sources in one call, in the listed order. Returns three entries: session
     * id, source info and params.
     */
    suspend operator fun invoke(): ConcurrentMap<String, Any> {
        val iv = AppInfoCollector.getInfoLoader(owner).loadInfo(
            listOf(
                source1, source2, source3, source4,
                source5, source6, source7, source8,
                source9, source10, source11, source12
            )
        )

        val result = ConcurrentHashMap<String, Any>()
        result[AppInfoCollector.getProbe(owner).kIGF("fo")] = AppInfoCollector.getSessionId(owner)

        // The fallback serialization is computed before the JSON attempt is checked
        result[AppInfoCollector.getProbe(owner).kIGF("c")] = kotlin.runCatching {
            // If building or printing the JSONObject throws, the SettingsUtils serialization is
            // stored instead, so this entry is always present.
            JSONObject(iv).toString()
        }.getOrDefault(SettingsUtils.serializeMap(iv))

        // The params are copied with toMap before conversion, and a failed conversion falls back
        // the same way.
        result["2xhp"] = kotlin.runCatching {
            JSONObject(params.toMap()).toString()
        }.getOrDefault(SettingsUtils.serializeMap(params))

        return result
    }
}
