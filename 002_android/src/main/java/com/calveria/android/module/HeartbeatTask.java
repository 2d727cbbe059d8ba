/*
 * Sends a heartbeat through ModuleLauncher.sendHeartbeat, using the baseUrl and apiVersion held on
 * BaseTask and the enabled flag given at construction. Unlike the request tasks, call does not
 * check for a config error first.
 */
package com.calveria.android.module;

import com.calveria.android.internal.BaseTask;

final class HeartbeatTask extends BaseTask {
    private boolean enabled;
    private ModuleLauncher owner;
    private static long[] constants = new long[6];

    static {
        constants[0] = 262172737L;
        constants[1] = 1263089165L;
        constants[2] = 501985303L;
        constants[3] = 1787849017L;
        constants[4] = 842146037L;
        constants[5] = 1078372165L;
    }

    HeartbeatTask(ModuleLauncher owner, boolean enabled) {
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public final Object call() throws Exception {
        return owner.sendHeartbeat(
                baseUrl,
                apiVersion,
                enabled);
    }
}
