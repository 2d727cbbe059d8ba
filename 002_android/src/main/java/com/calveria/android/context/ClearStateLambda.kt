/*
 * Calls owner.h with a string literal, then returns an empty InfoResult.
 */
package com.calveria.android.context

internal class ClearStateLambda(private val owner: ShieldContext) {
    suspend operator fun invoke(): InfoResult {
        owner.h("")
        return InfoResult()
    }
}
