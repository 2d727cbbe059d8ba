package com.calveria.android.core;

import android.app.Application;
import android.util.Log;

public final class ShieldLog {
	private static Application application;
	private static ShieldLog instance;

	private final String tag;
	/**
	 * Always false, so only the force variants ever reach Log.
	 */
	private final boolean enabled = false;


	private ShieldLog(String tag) {
		if (IdGenerator.isEmpty(tag)) {
			this.tag = "Shield";
		} else {
			this.tag = tag;
		}
	}

	/**
	 * Only the first non-null application is kept; later calls are ignored.
	 */
	public static void init(Application app) {
		if (application == null) {
			application = app;
		}
	}

	public static ShieldLog forTag(String tag) {
		// Only one instance is cached, so asking for a different tag replaces it.
		if (instance == null || !instance.tag.equals(tag)) {
			instance = new ShieldLog(tag);
		}

		if (application == null) {
			instance.debug("Application is not initialized. There'll be no app_version");
		}
		return instance;
	}

	public static ShieldLog getDefault() {
		if (instance == null || !instance.tag.equals("Shield")) {
			instance = new ShieldLog("Shield");
		}
		return instance;
	}

	public void info(String msg, Object... args) {
		if (enabled) {
			Log.i(tag, String.format(msg, args));
		}
	}

	public void forceInfo(boolean force, String msg, Object... args) {
		if (force || enabled) {
			Log.i(tag, String.format(msg, args));
		}
	}

	public void debug(String msg, Object... args) {
		if (enabled) {
			Log.d(tag, String.format(msg, args));
		}
	}

	public void error(Throwable t, String msg, Object... args) {
		if (enabled) {
			Log.e(tag, String.format(msg, args), t);
		}
	}

	public void forceError(boolean force, Throwable t, String msg, Object... args) {
		// Non-short-circuit OR, which gives the same result as || for two booleans.
		if (force | enabled) {
			Log.e(tag, String.format(msg, args), t);
		}
	}

	public void error(Throwable t) {
		if (enabled) {
			// Checks getMessage but logs getLocalizedMessage; null message logs an empty string.
			if (t.getMessage() != null) {
				Log.e(tag, t.getLocalizedMessage(), t);
			} else {
				Log.e(tag, "", t);
			}
		}
	}
}
