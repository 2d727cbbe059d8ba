/*
 * Adapts a raw ResultHandler by casting each result to String before handing it to the delegate.
 * Errors pass through unchanged.
 */
package com.calveria.android;

import androidx.annotation.Nullable;

final class StringResultForwarder
        implements ResultHandler {
    private ResultHandler delegate;

    private static long[] keys = new long[4];

    static {
        keys[0] = 1275887082L;
        keys[1] = 1679846704L;
        keys[2] = 126295701L;
        keys[3] = 996987684L;
    }

    StringResultForwarder(ResultForwarder owner, ResultHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onError(@Nullable ShieldException error) {
        delegate.onError(error);
    }

    @Override
    public final void onResult(@Nullable Object result) {
        // A non-String result throws ClassCastException here, while null passes the cast and
        // reaches the delegate as null.
        delegate.onResult((String) result);
    }
}
