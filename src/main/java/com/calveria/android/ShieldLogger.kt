package com.calveria.android

import android.util.Log

/**
 * The SDK's log, gated by the [LogLevel] of [ShieldConfig.logLevel].
 */
object ShieldLogger {
    private const val TAG = "Shield"

    /**
     * Nothing is logged until setDebug raises the level.
     */
    @Volatile
    private var level = LogLevel.NONE

    @JvmStatic
    fun setDebug(logLevel: LogLevel) {
        level = logLevel
    }

    @JvmStatic
    fun d(message: String) {
        if (level >= LogLevel.DEBUG) Log.d(TAG, message)
    }

    @JvmStatic
    fun error(throwable: Throwable?, format: String, vararg args: Any?) {
        // Errors are logged from INFO upward. The message is formatted only when it will be
        // logged.
        if (level >= LogLevel.INFO) Log.e(TAG, String.format(format, *args), throwable)
    }
}
