package com.calveria.android;

import androidx.annotation.Keep;

import org.jetbrains.annotations.NotNull;

/**
 * A callback interface that receives a {@link Result}.
 */
@Keep
public interface Callback<T> {
  void onCallback(@NotNull Result<T> result);
}
