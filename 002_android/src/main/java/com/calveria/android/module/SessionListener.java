/*
 * Declares an init hook and an asynchronous configuration request whose ConfigResult arrives
 * through a non-null Callback.
 */
package com.calveria.android.module;

import com.calveria.android.Callback;
import com.calveria.android.internal.ConfigResult;

import org.jetbrains.annotations.NotNull;

public interface SessionListener {

    void init();

    void requestConfig(@NotNull Callback<ConfigResult> callback);
}
