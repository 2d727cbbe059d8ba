package com.calveria.android.module;

import com.calveria.android.ResultHandler;
import com.calveria.android.ShieldException;
import com.calveria.android.internal.SnapshotTask;

import java.util.Map;

final class AttributesTask extends SnapshotTask {
     private ResultHandler callback;
     private String tag;
     private Map params;
     private ShieldService owner;

    AttributesTask(final ShieldService owner, final ResultHandler callback, final String tag, final Map params) {
        this.owner = owner;
        this.callback = callback;
        this.tag = tag;
        this.params = params;

    }

    @Override
    public final Object call() throws Exception {
        if (this.sdkName != null && !this.sdkName.isEmpty()) {
                        if (callback != null)
                            callback.onError(ShieldException.fromThrowable(new Throwable(this.sdkName)));
                        return null;
                    }
         return owner.sendAttributes(appId, apiKey, rooted,
                                version, tag, params, callback);
    }

    private static long[] xorKeys = new long[3];


    static {
        xorKeys[0] = 1342771978;
        xorKeys[1] = 1536596478;
        xorKeys[2] = 272183404;
    }

}
