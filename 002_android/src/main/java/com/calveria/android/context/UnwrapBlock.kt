/*
 * Rebuilds an InfoResult from the state's value alone, without calling setDetail.
 */
package com.calveria.android.context

internal class UnwrapBlock {
    suspend operator fun invoke(state: InfoResult): InfoResult {
        return InfoResult(state.value())
    }
}
