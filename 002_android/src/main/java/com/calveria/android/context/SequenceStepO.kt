/*
 * Calls the owner's runStep with one fixed key, then returns an InfoResult without a value, its
 * code taken from its constant.
 */
package com.calveria.android.context

internal class SequenceStepO(private val owner: ContextChecker) {

    private companion object {

        val constants: LongArray = longArrayOf(
            397_653_108L
        )
    }

    internal suspend operator fun invoke(): InfoResult {
        // If this call throws, the exception propagates and no result is built.
        owner.runStep("ztg4")
        return InfoResult(
            value = null,
            // the xor yields 1
            errorCode = constants[0].toInt() xor 0x17b3b475
        )
    }
}
