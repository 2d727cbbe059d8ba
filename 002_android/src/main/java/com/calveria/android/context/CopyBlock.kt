/*
 * Wraps the incoming state's value in a new InfoResult without calling setDetail.
 */
package com.calveria.android.context

internal class CopyBlock {
    suspend operator fun invoke(state: InfoResult): InfoResult {
        return InfoResult(state.value())
    }
}
