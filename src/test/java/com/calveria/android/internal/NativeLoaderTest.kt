package com.calveria.android.internal

import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NativeLoaderTest {
    @Test
    fun missingNativeLibraryAnswersFalseInsteadOfThrowing() {
        // NativeUtils is built before the check, which must then answer false rather than throw.
        NativeUtils()
        assertFalse(NativeLoader.isNativeAvailable())
    }
}
