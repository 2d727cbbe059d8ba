package com.calveria.android.module;

import com.calveria.android.Callback;
import com.calveria.android.internal.BaseTask;

import java.util.Map;

final class ModuleLauncher$7 extends BaseTask {
    private Callback callback;
    private String key;
    private Map params;
    private ModuleLauncher owner;
    private static long[] constants = new long[3];

    static {
        constants[0] = 454295502L;
        constants[1] = 1714454390L;
        constants[2] = 679459069L;
    }

    ModuleLauncher$7(ModuleLauncher owner,
        Callback callback,
        String key,
        Map params) {
        this.owner = owner;
        this.callback = callback;
        this.key = key;
        this.params = params;

    }

    @Override
    public final Object call() throws Exception {

        if (getListener() != null) {
            callback.onError(getListener());
            return null;
        }
        return owner.sendConfiguredRequest(trustedHosts,
                strict,
                secure,
                offline,
                appId,
                appLabel,
                enabled,
                version,
                key,
                params,
                callback,
                ignoredHosts);
    }
}
