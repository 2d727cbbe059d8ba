package com.calveria.android.module;

import com.calveria.android.internal.BaseTask;

final class ModuleLauncher$3 extends BaseTask {
    private String key;
    private ModuleLauncher owner;
    private static long[] constants = new long[3];

    static {
        constants[0] = 196495082L;
        constants[1] = 1731548336L;
        constants[2] = 1679140149L;
    }

    ModuleLauncher$3(ModuleLauncher owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public final Object call() throws Exception {
        return getListener() == null ? owner.loadConfig(appId, appLabel, null, key) : null;
    }
}
