package com.calveria.android.callbacks;

/**
 * Callback with no arguments, signalling that work has finished.
 */
public interface CompletionCallback {
	void onComplete();
}
