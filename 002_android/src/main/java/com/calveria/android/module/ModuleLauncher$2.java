package com.calveria.android.module;

import com.calveria.android.Callback;
import com.calveria.android.internal.BaseTask;

final class ModuleLauncher$2 extends BaseTask {
    private Callback callback;
    private String key;
    private ModuleLauncher owner;
    private static long[] constants = new long[6];

    static {
        constants[0] = 500004206L;
        constants[1] = 1796177575L;
        constants[2] = 1855202278L;
        constants[3] = 279296013L;
        constants[4] = 983494640L;
        constants[5] = 433253431L;
    }

    ModuleLauncher$2(ModuleLauncher owner, final Callback callback, final String key) {
        this.owner = owner;
        this.callback = callback;
        this.key = key;
    }

    @Override
    public final Object call() throws Exception {
        return getListener() == null ? owner.loadConfig(appId, appLabel, callback, key) : null;
    }
}
