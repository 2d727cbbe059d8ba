/*
 * Keeps one process-wide cross-platform parameter set: a caller stores it with the setter and
 * later reads it back, getting null until the first set.
 */
package com.calveria.android

object ShieldCrossPlatformHelper {
    @JvmStatic
    @JvmName("getCrossPlatformParameters")
    fun getCrossPlatformParameters(): ShieldCrossPlatformParams? {
        // The isInitialized check avoids the exception that reading an unset lateinit property
        // would throw.
        return if (::crossPlatformParams.isInitialized) {
            crossPlatformParams
        } else {
            null
        }
    }

    @JvmStatic
    @JvmName("setCrossPlatformParameters")
    fun setCrossPlatformParameters(crossPlatformParams: ShieldCrossPlatformParams) {
        // Each call replaces any earlier value.
        this.crossPlatformParams = crossPlatformParams
    }

    private lateinit var crossPlatformParams: ShieldCrossPlatformParams

    // Decodes a string kept in encoded form
    @JvmStatic
    fun decodeString(encoded: String) = encoded
            .mapIndexed { index, c -> (c.code xor 0x312e xor (index % 0xffff)).toChar() }
            .joinToString("")
}
