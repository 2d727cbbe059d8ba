/*
 * Sends a site request with a callback only when collectEnabled is false and configError is empty.
 * A non-empty configError is reported to the callback instead.
 */
package com.calveria.android.module;

import com.calveria.android.ResultHandler;
import com.calveria.android.ShieldException;
import com.calveria.android.internal.SnapshotTask;

final class SiteCheckTask extends SnapshotTask {
     private ResultHandler callback;
     private ShieldService owner;

    SiteCheckTask(final ShieldService owner, final ResultHandler callback) {
        this.owner = owner;
        this.callback = callback;

    }

    @Override
    public final Object call() throws Exception {
        // A send requires both conditions. With collectEnabled true and no error, nothing is sent
        // and nothing is reported.
        if (!collectEnabled && (this.configError == null || this.configError.isEmpty()))
                                    return ShieldService.sendSiteRequest(owner, baseUrl, apiVersion, callback);
        // This is reached when collectEnabled is true or configError is non-empty; only the second
        // case, with a callback, produces an onError.
        if (callback != null && this.configError != null && !this.configError.isEmpty())
            callback.onError(ShieldException.fromThrowable(new Throwable(this.configError)));
        // Null is returned on both non-sending paths.
        return null;
    }

    private static long[] xorKeys = new long[6];


    static {
        xorKeys[0] = 440419546;
        xorKeys[1] = 1636415471;
        xorKeys[2] = 1602927183;
        xorKeys[3] = 1966538947;
        xorKeys[4] = 18983644;
        xorKeys[5] = 2098522137;
    }

}
