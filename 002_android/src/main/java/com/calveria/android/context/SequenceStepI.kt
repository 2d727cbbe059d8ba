/*
 * Runs the owner's step for one fixed key, then returns an InfoResult holding no value and a code
 * derived from its constant.
 */
package com.calveria.android.context

internal class SequenceStepI(private val owner: ContextChecker) {

    private companion object {

        val constants: LongArray = longArrayOf(
            555_469_801L
        )
    }

    internal suspend operator fun invoke(): InfoResult {
        // If runStep throws, the exception propagates and no result is returned.
        owner.runStep("w2vi")
        return InfoResult(
            value = null,
            // the xor yields 1
            errorCode = constants[0].toInt() xor 0x211bcbe8
        )
    }
}
