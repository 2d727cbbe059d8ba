/*
 * Asks the owner to run the step for one fixed key, then returns an InfoResult with no value,
 * coded from its only constant.
 */
package com.calveria.android.context

internal class SequenceStepC(private val owner: ContextChecker) {

    private companion object {

        val constants: LongArray = longArrayOf(
            555_541_666L
        )
    }

    internal suspend operator fun invoke(): InfoResult {
        // An exception here propagates, so the result below is never built.
        owner.runStep("0e6n")
        return InfoResult(
            value = null,
            // the xor yields 1
            errorCode = constants[0].toInt() xor 0x211ce4a3
        )
    }
}
