/*
 * Receives either a value or a ShieldException, and either may be null.
 */
package com.calveria.android;

import androidx.annotation.Nullable;

public interface ResultHandler<T> {
    void onResult(@Nullable T result);

    void onError(@Nullable ShieldException error);
}
