package com.calveria.android.core;

import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Base for tasks run as Callable<Void>; callers fill the public fields through setters before
 * submission.
 */
public abstract class ShieldTask implements Callable<Void> {
	public String baseUrl;
	public String apiVersion;
	public String configError;
	public boolean encPl;
	public boolean fpAnalytics;
	public boolean disableAutoFp;
	public String settingsVersion;
	public boolean ntEnabled;
	public Set<String> disabledModules;

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public void setApiVersion(String apiVersion) {
		this.apiVersion = apiVersion;
	}

	public void setConfigError(String configError) {
		this.configError = configError;
	}

	public void setEncPl(boolean encPl) {
		this.encPl = encPl;
	}

	public void setFpAnalytics(boolean fpAnalytics) {
		this.fpAnalytics = fpAnalytics;
	}

	public void setDisableAutoFp(boolean disableAutoFp) { this.disableAutoFp = disableAutoFp; }

	public void setSettingsVersion(String settingsVersion) {
		this.settingsVersion = settingsVersion;
	}

	public void setNtEnabled(boolean ntEnabled) {
		this.ntEnabled = ntEnabled;
	}

	/**
	 * Stores the caller's set reference as given, so later changes to that set are visible here.
	 */
	public void setDisabledModules(Set<String> disabledModules) {
		this.disabledModules = disabledModules;
	}

}
