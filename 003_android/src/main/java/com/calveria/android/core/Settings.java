package com.calveria.android.core;

/**
 * Plain mutable settings holder with public fields and fixed defaults.
 */
public class Settings {
	public boolean autoBlock = false;
	public boolean autoCaptcha = false;
	public boolean callback = true;
	public long featureVersion = 1062100L;
	public boolean mismatchFpSettingVersion = false;
}
