package com.calveria.android.context

/**
 * Every call returns a new, separate collector, so no state is shared between sessions.
 */
internal object SessionStateFactory : () -> InfoCollector {
    override fun invoke(): InfoCollector {
        return InfoCollector()
    }
}
