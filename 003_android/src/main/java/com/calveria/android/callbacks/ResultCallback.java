package com.calveria.android.callbacks;

/**
 * Callback with no arguments, signalling that a result is ready.
 */
public interface ResultCallback {
	void onResult();
}
