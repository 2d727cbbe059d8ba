/*
 * Keeps one fixed string map and builds a new ParamMap from it on each invoke call.
 */
package com.calveria.android.context

import com.calveria.android.b.ParamMap

private class StoreFactory constructor(
    private val map: Map<String, String>
) : () -> ParamMap {
    override fun invoke(): ParamMap {
        return ParamMap(map)
    }
}
