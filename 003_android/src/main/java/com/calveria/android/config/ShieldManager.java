/*
 * Declares the control surface of the SDK: turning it on and off and resetting it, asking for
 * status, sending events and requesting or posting config for a named screen, attaching modules
 * and setting user, debug and completion options. Each method is marked @AnyThread, so callers may
 * invoke it from any thread. No method returns a value; results arrive through ShieldCallback.
 */
package com.calveria.android.config;

import android.app.Activity;
import android.util.Pair;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calveria.android.ShieldCallback;
import com.calveria.android.ShieldModule;
import com.calveria.android.callbacks.CompletionCallback;
import com.calveria.android.core.Settings;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public interface ShieldManager {
    @AnyThread
    void initialize();

    @AnyThread
    void setEnabled(boolean enabled);

    /**
     * Unlike setEnabled, this reports the outcome through the non-null callback.
     */
    @AnyThread
    void setEnabledChecked(boolean enabled, @NonNull ShieldCallback<Boolean> callback);

    @AnyThread
    void queryStatus(ShieldCallback<Boolean> callback);

    /**
     * Like queryStatus, but a session request carries the given message.
     */
    @AnyThread
    void queryStatusFor(ShieldCallback<Boolean> callback, String message);

    @AnyThread
    void stop();

    @AnyThread
    void start();

    @AnyThread
    void reset();

    @AnyThread
    void sendRequest(
        @NonNull String screenName,
        @Nullable HashMap<String, String> params,
        @NonNull ShieldCallback<Boolean> callback);

    /**
     * Takes no callback, so the caller gets no result for this event.
     */
    @AnyThread
    void logEventSilently(@NonNull String screenName, @Nullable HashMap<String, String> params);

    @AnyThread
    void logEvent(
        @NonNull String screenName,
        @Nullable HashMap<String, String> params,
        @NonNull ShieldCallback<Boolean> callback);

    /**
     * params may be null, and success delivers a Pair of the parsed Settings and a JSONObject.
     */
    @AnyThread
    void fetchConfig(
        @NonNull String screenName,
        @Nullable HashMap<String, String> params,
        @NonNull ShieldCallback<Pair<Settings, JSONObject>> callback);

    @AnyThread
    void postConfig(
        @NonNull String screenName,
        @Nullable HashMap<String, String> params,
        @NonNull ShieldCallback<Pair<Settings, JSONObject>> callback);

    /**
     * A WeakReference does not keep the Activity from being garbage-collected, so get() can return
     * null once it is gone.
     */
    @AnyThread
    public void attachModule(@NonNull WeakReference<Activity> activityRef, @NonNull ShieldModule module);

    @AnyThread
    public void setUserId(String userId);

    @AnyThread
    void setCompletionCallback(@NonNull CompletionCallback completionCallback);

    @AnyThread
    void setDebug(boolean debug);
}
