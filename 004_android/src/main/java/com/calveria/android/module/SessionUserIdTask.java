/*
 * Sends the user id through owner.sendSession with no callback, as long as configError is null or
 * empty; on a config error it returns null without reporting anything, because no callback exists.
 */
package com.calveria.android.module;

import com.calveria.android.internal.SnapshotTask;

final class SessionUserIdTask extends SnapshotTask {
     private String userId;
     private ShieldService owner;

    SessionUserIdTask(final ShieldService owner, final String userId) {
        this.owner = owner;
        this.userId = userId;

    }

    @Override
    public final Object call() throws Exception {
        // The null callback means the outcome of the send is not reported back to any handler.
        if (this.configError == null || this.configError.isEmpty())
                        return owner.sendSession(baseUrl, apiVersion, null,
                                userId);
         return null;
    }

    private static long[] xorKeys = new long[4];


    static {
        xorKeys[0] = 1603469040;
        xorKeys[1] = 1727431867;
        xorKeys[2] = 984181532;
        xorKeys[3] = 299978137;
    }

}
