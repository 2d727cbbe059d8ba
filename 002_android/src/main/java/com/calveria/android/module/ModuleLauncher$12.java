package com.calveria.android.module;

import com.calveria.android.Callback;
import com.calveria.android.internal.BaseTask;

final class ModuleLauncher$12 extends BaseTask {
    private Callback callback;
    private ModuleLauncher owner;
    private static long[] constants = new long[3];

    static {
        constants[0] = 1747329527L;
        constants[1] = 1243067684L;
        constants[2] = 595504360L;
    }

    ModuleLauncher$12(ModuleLauncher owner, Callback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final Object call() throws Exception {
        return !cancelled && getListener() == null ? owner.loadTokens(appId, appLabel, callback) : null;
    }
}
