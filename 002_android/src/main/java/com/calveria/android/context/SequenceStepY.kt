/*
 * Asks the owner to run the step for a fixed key, then reports a null-valued InfoResult coded from
 * its single constant.
 */
package com.calveria.android.context

internal class SequenceStepY(private val owner: ContextChecker) {

    private companion object {

        val constants: LongArray = longArrayOf(
            1_781_395_315L
        )
    }

    internal suspend operator fun invoke(): InfoResult {
        // A throw here propagates, so the result below is never returned.
        owner.runStep("z5s9")
        return InfoResult(
            value = null,
            // the xor yields 1
            errorCode = constants[0].toInt() xor 0x6a2def72
        )
    }
}
