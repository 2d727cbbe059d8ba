/*
 * Sends the attributes for one screen through owner.sendAttributes, with the same inputs and error
 * handling as AttributesTask. A non-empty configError inherited from SnapshotTask is reported to
 * the callback instead of sending.
 */
package com.calveria.android.module;

import com.calveria.android.ResultHandler;
import com.calveria.android.ShieldException;
import com.calveria.android.internal.SnapshotTask;

import java.util.Map;

final class SecondaryAttributesTask extends SnapshotTask {
     private ResultHandler callback;
     private String screenName;
     private Map params;
     private ShieldService owner;

    SecondaryAttributesTask(final ShieldService owner, final ResultHandler callback, final String screenName, final Map params) {
        this.owner = owner;
        this.callback = callback;
        this.screenName = screenName;
        this.params = params;

    }

    @Override
    public final Object call() throws Exception {
        // A non-empty configError is reported only if a callback was given; null is returned
        // either way and nothing is sent.
        if (this.configError != null && !this.configError.isEmpty()) {
                        if (callback != null)
                            callback.onError(ShieldException.fromThrowable(new Throwable(this.configError)));
                        return null;
                    }
         // The inherited encPl and settingsVersion are passed through unchanged, together with the
         // screen name and params given to the constructor.
         return owner.sendAttributes(baseUrl, apiVersion, encPl,
                                settingsVersion, screenName, params, callback);
    }

    private static long[] xorKeys = new long[4];


    static {
        xorKeys[0] = 96427738;
        xorKeys[1] = 1675415227;
        xorKeys[2] = 621738092;
        xorKeys[3] = 168229224;
    }

}
