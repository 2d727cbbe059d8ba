/*
 * Sends a session update carrying a message through ModuleLauncher.sendSession. When a config
 * error is recorded, call returns null without sending and the callback is not told.
 */
package com.calveria.android.module;

import com.calveria.android.Callback;
import com.calveria.android.internal.BaseTask;

final class SessionStatusTask extends BaseTask {
    private Callback callback;
    private String message;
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

    SessionStatusTask(ModuleLauncher owner, final Callback callback, final String message) {
        this.owner = owner;
        this.callback = callback;
        this.message = message;
    }

    @Override
    public final Object call() throws Exception {
        // The callback is only handed on to sendSession; this task never calls it directly, not
        // even for a config error.
        return getConfigError() == null ? owner.sendSession(baseUrl, apiVersion, callback, message) : null;
    }
}
