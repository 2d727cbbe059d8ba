/*
 * Declares the operations a caller drives: initialization, debug mode, events, status reports,
 * sessions, user id, shutdown, activity attachment and screen-scoped requests. Every method
 * returns void and reports any outcome through a ResultHandler callback. Every method except init
 * is annotated @AnyThread.
 */
package com.calveria.android.module;

import android.app.Activity;
import android.app.Application;
import android.util.Pair;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calveria.android.common.ShieldModule;
import com.calveria.android.ResultHandler;
import com.calveria.android.internal.SettingsUtils;
import com.calveria.android.signal.Event;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

public interface ShieldApi {

    void init(Application app, ShieldModule module);

    @AnyThread
    void setDebug(boolean debug);

    @AnyThread
    void checkEnabled(ResultHandler<Boolean> callback);

    @AnyThread
    void register(@NonNull Event event);

    @AnyThread
    void reportStatus(ResultHandler<Boolean> callback, String message);

    /**
     * sendRequest and requestText share one signature: a screen name, optional string parameters
     * that may be null, and a callback that receives a String.
     */
    @AnyThread
    void sendRequest(@NonNull String screenName,
                     @Nullable Map<String, String> params,
                     @NonNull ResultHandler<String> callback);
    @AnyThread
    void requestText(@NonNull String screenName,
                     @Nullable Map<String, String> params,
                     @NonNull ResultHandler<String> callback);
    /**
     * requestConfig and requestSettings deliver a Pair of a SettingsUtils and a JSONObject instead
     * of a String.
     */
    @AnyThread
    void requestConfig(@NonNull String screenName,
                       @Nullable Map<String, String> params,
                       @NonNull ResultHandler<Pair<SettingsUtils,JSONObject>> callback);
    @AnyThread
    void requestSettings(@NonNull String screenName,
                         @Nullable Map<String, String> params,
                         @NonNull ResultHandler<Pair<SettingsUtils, JSONObject>> callback);

    @AnyThread
    void startSession();

    @AnyThread
    void stopSession();
    @AnyThread
    void setUserId(String userId);

    @AnyThread
    void shutdown();

    /**
     * The Activity arrives as a WeakReference, so an implementation can hold it without keeping
     * the Activity from being garbage collected.
     */
    @AnyThread
    void attachActivity(@NonNull WeakReference<Activity> activityRef,
                        @NonNull ShieldModule module,
                        @NonNull String screenName);
}
