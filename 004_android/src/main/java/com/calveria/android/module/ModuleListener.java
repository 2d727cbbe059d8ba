/*
 * Contract for a component that is started with onStart and accepts callbacks that receive
 * ConfigData results.
 */
package com.calveria.android.module;

import com.calveria.android.ResultHandler;
import com.calveria.android.internal.ConfigData;

import org.jetbrains.annotations.NotNull;

public interface ModuleListener {
    void onStart();
    void addCallback(@NotNull ResultHandler<ConfigData> callback);
}
