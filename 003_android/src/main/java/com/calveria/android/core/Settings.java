package com.calveria.android.core;

/**
 * Plain mutable settings holder with public fields and fixed defaults.
 */
public class Settings {
	public boolean debugMode = false;
	public boolean testMode = false;
	public boolean enabled = true;
	public long buildNumber = 1062100L;
	public boolean strictMode = false;
}
