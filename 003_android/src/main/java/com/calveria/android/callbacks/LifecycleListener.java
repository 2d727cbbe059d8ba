package com.calveria.android.callbacks;

/**
 * Listener for start, stop, create and destroy lifecycle events.
 */
public interface LifecycleListener {
	void onStart();

	void onStop();

	void onCreate();

	void onDestroy();
}
