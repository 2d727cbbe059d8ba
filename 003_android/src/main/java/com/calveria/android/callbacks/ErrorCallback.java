package com.calveria.android.callbacks;

/**
 * Callback with no arguments, signalling that an error happened.
 */
public interface ErrorCallback {
	void onError();
}
