/*
 * Sends a heartbeat carrying the stored enabled flag through ShieldService.sendHeartbeat, using
 * the inherited baseUrl and apiVersion; unlike the other tasks here, it does not look at
 * configError.
 */
package com.calveria.android.module;

import com.calveria.android.internal.SnapshotTask;

final class HeartbeatTask extends SnapshotTask {
     private boolean enabled;
     private ShieldService owner;

    HeartbeatTask(final ShieldService owner, final boolean enabled) {
        this.owner = owner;
        this.enabled = enabled;

    }

    @Override
    public final Object call() throws Exception {
        return ShieldService.sendHeartbeat(owner, baseUrl, apiVersion,
                                    enabled);
    }

    private static long[] xorKeys = new long[4];


    static {
        xorKeys[0] = 1641766038;
        xorKeys[1] = 976866945;
        xorKeys[2] = 2030409119;
        xorKeys[3] = 1647900927;
    }

}
