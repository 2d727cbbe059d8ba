/*
 * Declares the repository operations for sending fingerprint attributes and a device signature
 * under an account key, updating challenge state, and reporting an API count. Every method is
 * annotated @AnyThread, marking it callable from any thread; results, where there are any, arrive
 * through a ShieldCallback rather than return values.
 */
package com.calveria.android.repository;

import android.util.Pair;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calveria.android.ShieldCallback;
import com.calveria.android.internal.Config;

import java.util.HashMap;

import org.json.JSONObject;

public interface IShieldRepository {
    @AnyThread
    void sendAttributes(@NonNull final String accountKey,
                        @Nullable final HashMap<String, String> fpAttributes);

    @AnyThread
    void sendAttributes(@NonNull final String accountKey,
                        @Nullable final HashMap<String, String> fpAttributes,
                        @NonNull final ShieldCallback<Boolean> callback);

    @AnyThread
    void sendDeviceSignature(@NonNull final String accountKey,
                             @Nullable final HashMap<String, String> parameters,
                                  @NonNull final ShieldCallback<Pair<Config, JSONObject>> callback);

    @AnyThread
    void updateChallenge(final boolean isChallenge);

    @AnyThread
    void sendAPICount();
}
