package com.calveria.android.context

// Records the step code and yields an empty result.
internal class RecordingStepRunner(private val owner: ContextChecker) {
    suspend operator fun invoke(): InfoResult {
        // The code is recorded before returning, even though the result is empty.
        owner.recordCode("ulzm")
        return InfoResult()
    }
}
