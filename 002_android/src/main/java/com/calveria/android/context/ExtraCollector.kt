package com.calveria.android.context

import android.content.Context
import com.calveria.android.error.ErrorData
import com.calveria.android.internal.NativeUtils
import com.calveria.android.internal.SecureEncryptor
import com.calveria.android.telephony.EventSink

class ExtraCollector(
    private val context: Context,
    appId: String, token: String, timeout: Long,
    private val nativeUtils: NativeUtils,
    isEnabled: Boolean, encryptor: SecureEncryptor, baseUrl: String, sink: EventSink
) : FingerprintCollector(context, appId, token, timeout, nativeUtils, isEnabled, encryptor, baseUrl, sink) {

    override fun buildCollectors(error: ErrorData): MutableList<CollectionTask> {
        val plan = mutableListOf<CollectionTask>()
        plan.addAll(super.buildCollectors(error))
        plan.addAll(ShieldCollector(context, error, nativeUtils).createTasks())
        return plan
    }
}
