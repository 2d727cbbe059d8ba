package com.calveria.android.core;

import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Base for tasks run as Callable<Void>; callers fill the public fields through setters before
 * submission.
 */
public abstract class ShieldTask implements Callable<Void> {
	public String token;
	public String userId;
	public String deviceId;
	public boolean debug;
	public boolean secure;
	public boolean verbose;
	public String host;
	public boolean retry;
	public Set<String> tags;

	public void setToken(String token) {
		this.token = token;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	public void setVerbose(boolean verbose) { this.verbose = verbose; }

	public void setHost(String host) {
		this.host = host;
	}

	public void setRetry(boolean retry) {
		this.retry = retry;
	}

	/**
	 * Stores the caller's set reference as given, so later changes to that set are visible here.
	 */
	public void setTags(Set<String> tags) {
		this.tags = tags;
	}

}
