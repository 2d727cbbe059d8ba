package com.calveria.android

import com.calveria.android.internal.Logger

/**
 * The public address that the STUN query of [com.calveria.android.diagnostics.DnsClient] reports, and the
 * error log of the requests that share its name.
 */
class DnsResult {
    /**
     * Each value stays empty until it is filled in.
     */
    var port: String = ""
    var ipv4: String = ""
    var ipv6: String = ""

    companion object {
        @JvmStatic
        fun logError(throwable: Throwable, format: String, args: Array<Any?>) {
            // args is spread into varargs, so each element becomes one format argument.
            Logger.getDefault().logError(true, throwable, format, *args)
        }
    }
}
