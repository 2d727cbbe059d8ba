package com.calveria.android

import androidx.annotation.Keep

/**
 * Level of the SDK's logging; each level also logs what the levels before it log.
 */
@Keep
enum class LogLevel {
    /**
     * Levels are compared by declaration order with >=, so a new level must be placed according to
     * how much it logs.
     */
    NONE,
    INFO,
    DEBUG,
    VERBOSE,
}
