package com.calveria.android.module;

import com.calveria.android.Callback;
import com.calveria.android.internal.BaseTask;

import java.util.Map;

final class ModuleLauncher$9 extends BaseTask {
    private Callback callback;
    private String key;
    private Map params;
    private ModuleLauncher owner;
    private static long[] constants = new long[4];

    static {
        constants[0] = 1783999206L;
        constants[1] = 558082304L;
        constants[2] = 1583010582L;
        constants[3] = 1847284279L;
    }

    ModuleLauncher$9(ModuleLauncher owner, Callback callback, String key, Map params) {
        this.owner = owner;
        this.callback = callback;
        this.key = key;
        this.params = params;
    }

    @Override
    public final Object call() throws Exception {

        if (getListener() != null) {
            if (callback != null) {
                callback.onError(getListener());
            }
            return null;
        }
        return owner.sendRequest(appId,
                appLabel,
                enabled,
                version,
                key,
                params,
                callback);
    }
}
