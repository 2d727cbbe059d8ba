/*
 * Adds nothing of its own: it passes its context, map, appId and nativeUtils unchanged to
 * BluetoothInfoCollector's constructor.
 */
package com.calveria.android.context

import android.content.Context
import com.calveria.android.internal.NativeUtils

class ContextProbe constructor(
    context: Context,
    map: MutableMap<String, String>,
    appId: String?,
    nativeUtils: NativeUtils
) : BluetoothInfoCollector(context, map, appId, nativeUtils) {

}
