package com.calveria.android.context

import android.content.Context
import com.calveria.android.internal.NativeUtils

class ContextProbe constructor(
    context: Context,
    map: Map<String, String>,
    appId: String?,
    nativeUtils: NativeUtils
) : BaseCollector(context, map, appId, nativeUtils) {

}
