/*
 * Maps a state to a new InfoResult built from only its flag.
 */
package com.calveria.android.context

internal class StateFlagMapper {
    suspend operator fun invoke(state: InfoResult): InfoResult {
        return InfoResult(state.flag)
    }
}
