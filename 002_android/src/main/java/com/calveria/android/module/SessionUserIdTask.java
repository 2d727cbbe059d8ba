/*
 * Sends a user id through ModuleLauncher.sendSession with a null callback, so its result comes
 * only from call's return value. The user id goes in the position where SessionStatusTask passes
 * its message, and nothing is sent if a config error is set.
 */
package com.calveria.android.module;

import com.calveria.android.internal.BaseTask;

final class SessionUserIdTask extends BaseTask {
    private String userId;
    private ModuleLauncher owner;
    private static long[] constants = new long[3];

    static {
        constants[0] = 196495082L;
        constants[1] = 1731548336L;
        constants[2] = 1679140149L;
    }

    SessionUserIdTask(ModuleLauncher owner, String userId) {
        this.owner = owner;
        this.userId = userId;
    }

    @Override
    public final Object call() throws Exception {
        return getConfigError() == null ? owner.sendSession(baseUrl, apiVersion, null, userId) : null;
    }
}
