/*
 * Passes the Android verified boot state property name to ShieldHelper.invokeStringMethod and
 * returns that result as Any?.
 */
package com.calveria.android.context

import com.calveria.android.internal.ShieldHelper

internal object VerifiedBootStateProvider : () -> Any? {
    override fun invoke(): Any? {
        return ShieldHelper.invokeStringMethod("ro.boot.verifiedbootstate")
    }
}
