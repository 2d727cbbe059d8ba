/*
 * Calls runStep on the owner with a fixed key, then reports a null-valued InfoResult whose code
 * comes from its single constant.
 */
package com.calveria.android.context

internal class SequenceStepF(private val owner: ContextChecker) {

    private companion object {

        val constants: LongArray = longArrayOf(
            2_129_130_622L
        )
    }

    internal suspend operator fun invoke(): InfoResult {
        // A throw from this call propagates and skips the result below.
        owner.runStep("og21")
        return InfoResult(
            value = null,
            // the xor yields 1
            errorCode = constants[0].toInt() xor 0x7ee7f47f
        )
    }
}
