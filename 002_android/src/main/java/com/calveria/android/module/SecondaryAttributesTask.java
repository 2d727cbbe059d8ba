/*
 * Follows the same flow as AttributesTask. When call runs, a recorded config error goes to the
 * callback if there is one. Otherwise the BaseTask fields plus the screen name, params and
 * callback are passed to ModuleLauncher.sendAttributes, and its result is returned.
 */
package com.calveria.android.module;

import com.calveria.android.Callback;
import com.calveria.android.internal.BaseTask;

import java.util.Map;

final class SecondaryAttributesTask extends BaseTask {
    private Callback callback;
    private String screenName;
    private Map params;
    private ModuleLauncher owner;
    private static long[] constants = new long[4];

    static {
        constants[0] = 1783999206L;
        constants[1] = 558082304L;
        constants[2] = 1583010582L;
        constants[3] = 1847284279L;
    }

    SecondaryAttributesTask(ModuleLauncher owner, Callback callback, String screenName, Map params) {
        this.owner = owner;
        this.callback = callback;
        this.screenName = screenName;
        this.params = params;
    }

    @Override
    public final Object call() throws Exception {

        // A null callback is tolerated here: the error is dropped and null is returned.
        if (getConfigError() != null) {
            if (callback != null) {
                callback.onError(getConfigError());
            }
            return null;
        }
        return owner.sendAttributes(baseUrl,
                apiVersion,
                encPl,
                settingsVersion,
                screenName,
                params,
                callback);
    }
}
