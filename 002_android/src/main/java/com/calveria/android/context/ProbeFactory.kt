/*
 * Factory function that creates a new InfoCollector on each call, typed as Any?.
 */
package com.calveria.android.context

internal object ProbeFactory : () -> Any? {
    override fun invoke(): Any? {
        return InfoCollector()
    }
}
