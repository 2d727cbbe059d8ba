package com.calveria.android.module;

import com.calveria.android.ResultHandler;
import com.calveria.android.ShieldException;
import com.calveria.android.internal.SnapshotTask;

final class SessionStatusTask extends SnapshotTask {
     private ResultHandler callback;
     private String tag;
     private ShieldService owner;

    SessionStatusTask(final ShieldService owner, final ResultHandler callback, final String tag) {
        this.owner = owner;
        this.callback = callback;
        this.tag = tag;

    }

    @Override
    public final Object call() throws Exception {
        if (this.sdkName == null || this.sdkName.isEmpty())
                        return owner.sendSession(appId, apiKey, callback,
                                tag);
        if (callback != null)
            callback.onError(ShieldException.fromThrowable(new Throwable(this.sdkName)));
         return null;
    }

    private static long[] xorKeys = new long[4];


    static {
        xorKeys[0] = 1740540198;
        xorKeys[1] = 1443176925;
        xorKeys[2] = 280087901;
        xorKeys[3] = 1021586189;
    }

}
