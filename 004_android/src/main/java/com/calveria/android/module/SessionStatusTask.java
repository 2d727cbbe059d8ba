/*
 * Sends a session request carrying the given message through owner.sendSession when configError is
 * null or empty. Otherwise it reports configError to the callback, if one was given, and returns
 * null.
 */
package com.calveria.android.module;

import com.calveria.android.ResultHandler;
import com.calveria.android.ShieldException;
import com.calveria.android.internal.SnapshotTask;

final class SessionStatusTask extends SnapshotTask {
     private ResultHandler callback;
     private String message;
     private ShieldService owner;

    SessionStatusTask(final ShieldService owner, final ResultHandler callback, final String message) {
        this.owner = owner;
        this.callback = callback;
        this.message = message;

    }

    @Override
    public final Object call() throws Exception {
        // A null or empty configError sends at once; the error branch below is reached only when
        // configError has text.
        if (this.configError == null || this.configError.isEmpty())
                        return owner.sendSession(baseUrl, apiVersion, callback,
                                message);
        // If there is no callback, the error is dropped and null is returned with no further
        // signal.
        if (callback != null)
            callback.onError(ShieldException.fromThrowable(new Throwable(this.configError)));
         return null;
    }

    private static long[] xorKeys = new long[4];


    static {
        xorKeys[0] = 1740540198;
        xorKeys[1] = 1443176925;
        xorKeys[2] = 280087901;
        xorKeys[3] = 1021586189;
    }

}
