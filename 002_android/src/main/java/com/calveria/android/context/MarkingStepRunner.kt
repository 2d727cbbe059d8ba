package com.calveria.android.context

// Records the step code and yields an empty result.
internal class MarkingStepRunner(private val owner: ContextChecker) {
    suspend operator fun invoke(): InfoResult {
        // This code is recorded on every call, so repeated runs record it repeatedly.
        owner.recordCode("f1bh")
        return InfoResult()
    }
}
