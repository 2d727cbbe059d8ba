/*
 * Holds an attribute submission until configuration has arrived. When call runs, it either reports
 * a recorded config error to the callback or passes the BaseTask fields (baseUrl, apiVersion,
 * encPl, settingsVersion) to ModuleLauncher.sendAttributes, together with the screen name, params
 * and callback given at construction.
 */
package com.calveria.android.module;

import com.calveria.android.Callback;
import com.calveria.android.internal.BaseTask;

import java.util.Map;

final class AttributesTask extends BaseTask {

    private ModuleLauncher owner;
    private Callback callback;
    private String screenName;
    private Map params;
    private static long[] constants = new long[6];

    static {
        constants[0] = 2103328425L;
        constants[1] = 405757638L;
        constants[2] = 1868847733L;
        constants[3] = 1444949022L;
        constants[4] = 881587016L;
        constants[5] = 1861678697L;
    }

    AttributesTask(ModuleLauncher owner,
        Callback callback,
        String screenName,
        Map params) {
        this.owner = owner;
        this.callback = callback;
        this.screenName = screenName;
        this.params = params;
    }

    @Override
    public final Object call() throws Exception {
        // A recorded config error stops the request and call returns null. The callback may be
        // null, and then the error is dropped without any report.
        if (getConfigError() != null) {
            if (callback != null) {
                callback.onError(getConfigError());
            }
            return null;
        }
        // The owner's result is returned unchanged. The owner, not this task, decides when and how
        // the callback is told the outcome.
        return owner.sendAttributes(baseUrl,
                apiVersion,
                encPl,
                settingsVersion,
                screenName,
                params,
                callback);
    }
}
