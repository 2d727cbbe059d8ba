/*
 * Gates log calls by a configured level and forwards those that pass to InternalLogger's
 * default-tag instance. One shared instance is created on the first with call, and its level stays
 * fixed after that.
 */
package com.calveria.android.internal;

import com.calveria.android.Shield;

public final class CSLogger {

    private static final String DEFAULT_TAG = "Shield";

    private final String tag;
    private static CSLogger logger = null;
    private final Shield.LogLevel logLevel;

    private CSLogger(String tag, Shield.LogLevel level) {
        this.tag = tag;
        this.logLevel = level;
    }

    public void verbose(String format, Object... extra) {
        if (shouldLog(Shield.LogLevel.VERBOSE)) {
            InternalLogger.getInstance().verbose(format, extra);
        }
    }

    public void info(String format, Object... extra) {
        if (shouldLog(Shield.LogLevel.INFO)) {
            InternalLogger.getInstance().info(format, extra);
        }
    }

    public void debug(String format, Object... extra) {
        if (shouldLog(Shield.LogLevel.DEBUG)) {
            InternalLogger.getInstance().debug(format, extra);
        }
    }


    public void error(Throwable error, String format, Object... extra) {
        if (shouldLog(Shield.LogLevel.INFO)) {
            InternalLogger.getInstance().error(error, format, extra);
        }
    }

    /**
     * Gives a new instance with the same level, separate from the shared one.
     */
    public CSLogger subLog(String tag) {
        return new CSLogger("Shield-" + tag, logLevel);
    }

    /**
     * The level applies only on the first call; later calls return the existing instance whatever
     * level they pass.
     */
    public static CSLogger with(String tag, Shield.LogLevel level) {
        if (logger == null) logger = new CSLogger(DEFAULT_TAG, level);
        return logger;
    }

    public static CSLogger with(Shield.LogLevel level) {
        if (logger == null) logger = new CSLogger(DEFAULT_TAG, level);
        return logger;

    }

    /**
     * Passes when the configured level's ordinal is at or above the incoming one, so a level
     * declared later in Shield.LogLevel lets more calls through.
     */
    private boolean shouldLog(Shield.LogLevel incomingLogLevel) {
        return logLevel.ordinal() >= incomingLogLevel.ordinal();
    }

}
