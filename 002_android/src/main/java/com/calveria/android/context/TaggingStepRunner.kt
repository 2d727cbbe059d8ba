package com.calveria.android.context

// Records the step code and yields an empty result.
internal class TaggingStepRunner(private val owner: ContextChecker) {
    suspend operator fun invoke(): InfoResult {
        // The code is recorded before returning, even though the result is empty.
        owner.recordCode("lx30")
        return InfoResult()
    }
}
