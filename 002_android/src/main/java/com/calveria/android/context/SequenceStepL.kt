/*
 * Has the owner run the step for a fixed key, then returns a null-valued InfoResult coded from its
 * only constant.
 */
package com.calveria.android.context

internal class SequenceStepL(private val owner: ContextChecker) {

    private companion object {

        val constants: LongArray = longArrayOf(
            867_208_662L
        )
    }

    internal suspend operator fun invoke(): InfoResult {
        // An exception from this call propagates instead of yielding a result.
        owner.runStep("mq0d")
        return InfoResult(
            value = null,
            // the xor yields 1
            errorCode = constants[0].toInt() xor 0x33b08dd7
        )
    }
}
