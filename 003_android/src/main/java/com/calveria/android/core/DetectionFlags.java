package com.calveria.android.core;

/**
 * Detection switches, all false until a caller sets them.
 */
public class DetectionFlags {
	public boolean vpn;
	public boolean emulator;
	public boolean clone;
	public boolean gps;
	public boolean jailbreak;
	public boolean tampering;
}
