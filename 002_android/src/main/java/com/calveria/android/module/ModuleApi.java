/*
 * Declares what a module offers: setup with an Application and ShieldModule, GET and POST requests
 * keyed by screen name, activity attachment, configuration, an enabled flag, sessions and a user
 * id. Requests deliver either a raw String or a MapEncoder and JSONObject pair. Every method
 * except initialize is marked @AnyThread, and all results arrive through a Callback rather than a
 * return value.
 */
package com.calveria.android.module;

import android.app.Activity;
import android.app.Application;
import android.util.Pair;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calveria.android.Callback;
import com.calveria.android.common.ShieldModule;
import com.calveria.android.internal.MapEncoder;
import com.calveria.android.telephony.ConfigData;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

public interface ModuleApi {

    void initialize(Application application, ShieldModule module);

    @AnyThread
    void sendGetRequest(@NonNull String screenName, @Nullable Map<String, String> parameters, @NonNull Callback<String> callback);

    @AnyThread
    void sendPostRequest(@NonNull String screenName, @Nullable Map<String, String> parameters, @NonNull Callback<String> callback);

    @AnyThread
    void requestSignedGet(@NonNull String screenName, @Nullable Map<String, String> parameters, @NonNull Callback<Pair<MapEncoder, JSONObject>> callback);

    @AnyThread
    void requestSignedPost(@NonNull String screenName, @Nullable Map<String, String> parameters, @NonNull Callback<Pair<MapEncoder, JSONObject>> callback);

    /**
     * Passing a WeakReference means the call itself holds no strong reference that keeps the
     * Activity alive.
     */
    @AnyThread
    void attachActivity(@NonNull WeakReference<Activity> activity, @NonNull ShieldModule module, @NonNull String screenName);

    @AnyThread
    void setConfig(@NonNull ConfigData config);

    @AnyThread
    void release();

    @AnyThread
    void setEnabled(boolean enabled);

    @AnyThread
    void queryEnabled(Callback<Boolean> callback);

    @AnyThread
    void startSession();

    @AnyThread
    void verify(Callback<Boolean> callback, String message);

    @AnyThread
    void setUserId(String userId);

    @AnyThread
    void stopSession();
}
