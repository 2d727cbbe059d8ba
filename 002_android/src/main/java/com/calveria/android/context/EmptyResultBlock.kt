/*
 * Returns a new InfoResult built with no arguments and takes no input.
 */
package com.calveria.android.context

internal class EmptyResultBlock {
    suspend operator fun invoke(): InfoResult {
        return InfoResult()
    }
}
