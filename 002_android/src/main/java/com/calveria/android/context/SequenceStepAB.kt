/*
 * Calls the owner's runStep with one fixed key, then returns a null-valued InfoResult coded from
 * its single constant.
 */
package com.calveria.android.context

internal class SequenceStepAB(private val owner: ContextChecker) {

    private companion object {

        val constants: LongArray = longArrayOf(
            1_316_290_677L
        )
    }

    internal suspend operator fun invoke(): InfoResult {
        // If this call throws, the exception propagates and no result is built.
        owner.runStep("gjes")
        return InfoResult(
            value = null,
            // the xor yields 1
            errorCode = constants[0].toInt() xor 0x4e750074
        )
    }
}
