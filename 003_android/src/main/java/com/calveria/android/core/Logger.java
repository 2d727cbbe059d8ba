package com.calveria.android.core;

import com.calveria.android.Shield;

public final class Logger {

	private static Logger instance;
	private final Shield.LogLevel level;

	private Logger(String tag, Shield.LogLevel level) {
		this.level = level;
	}

	/**
	 * The first caller's level is kept for good; later calls ignore their argument and get the
	 * same instance.
	 */
	public static Logger getInstance(Shield.LogLevel level) {
		if (instance == null) {
			instance = new Logger("Shield", level);
		}
		return instance;
	}

	private boolean isLoggable(Shield.LogLevel level) {
		// A message passes when the configured level's ordinal is at or above the message level's
		// ordinal.
		return this.level.ordinal() >= level.ordinal();
	}

	public void info(String msg, Object... args) {
		if (isLoggable(Shield.LogLevel.INFO)) {
			ShieldLog.getDefault().forceInfo(true, msg, args);
		}
	}

	public void info(Throwable t, String msg, Object... args) {
		if (isLoggable(Shield.LogLevel.INFO)) {
			ShieldLog.getDefault().forceError(true, t, msg, args);
		}
	}
}
