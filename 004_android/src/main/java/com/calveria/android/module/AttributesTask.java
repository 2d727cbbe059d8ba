/*
 * Sends the attributes for one screen through owner.sendAttributes, using the base URL, API
 * version, encPl and settingsVersion fields inherited from SnapshotTask. ConfigTaskRunner, in this
 * package, sets configError or copies config into a SnapshotTask before calling it. In call(), a
 * non-empty configError takes priority over sending.
 */
package com.calveria.android.module;

import com.calveria.android.ResultHandler;
import com.calveria.android.ShieldException;
import com.calveria.android.internal.SnapshotTask;

import java.util.Map;

final class AttributesTask extends SnapshotTask {
     private ResultHandler callback;
     private String screenName;
     private Map params;
     private ShieldService owner;

    AttributesTask(final ShieldService owner, final ResultHandler callback, final String screenName, final Map params) {
        this.owner = owner;
        this.callback = callback;
        this.screenName = screenName;
        this.params = params;

    }

    @Override
    public final Object call() throws Exception {
        // A non-empty configError stops the request: it is wrapped in a ShieldException and passed
        // to the callback if there is one, and null is returned. A null or empty configError falls
        // through to the send.
        if (this.configError != null && !this.configError.isEmpty()) {
                        if (callback != null)
                            callback.onError(ShieldException.fromThrowable(new Throwable(this.configError)));
                        return null;
                    }
         // Whatever sendAttributes returns becomes this task's result; the callback is handed on
         // so the service can report the outcome of the send.
         return owner.sendAttributes(baseUrl, apiVersion, encPl,
                                settingsVersion, screenName, params, callback);
    }

    private static long[] xorKeys = new long[3];


    static {
        xorKeys[0] = 1342771978;
        xorKeys[1] = 1536596478;
        xorKeys[2] = 272183404;
    }

}
