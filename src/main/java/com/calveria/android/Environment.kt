package com.calveria.android

import androidx.annotation.Keep

/**
 * Backend environment the SDK talks to.
 */
@Keep
enum class Environment {
    /**
     * The constant's name is passed to the request engine as is, so renaming a constant changes
     * what is sent.
     */
    PROD,
    STAGING,
    DEV,
}
