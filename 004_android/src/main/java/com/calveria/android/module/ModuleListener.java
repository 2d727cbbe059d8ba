package com.calveria.android.module;

import com.calveria.android.JsonCallback;
import com.calveria.android.internal.ConfigData;

import org.jetbrains.annotations.NotNull;

public interface ModuleListener {
    void onStart();
    void addCallback(@NotNull JsonCallback<ConfigData> callback);
}
