/*
 * Starts tracking in a module unless its name is in the inherited disabledModules set. It builds a
 * parameter map from the owner's site id and secret key, the current session id and the inherited
 * location settings. That map goes to the module through setModuleParams before startTracking is
 * called with the application.
 */
package com.calveria.android.module;

import android.app.Application;

import com.calveria.android.common.ShieldModule;
import com.calveria.android.internal.SnapshotTask;

import java.util.HashMap;
import java.util.Map;

final class StartModuleTask extends SnapshotTask {
     private ShieldModule module;
     private Application application;
     private ShieldService owner;

    StartModuleTask(final ShieldService owner, final ShieldModule module, final Application application) {
        this.owner = owner;
        this.module = module;
        this.application = application;

    }

    @Override
    public final Object call() throws Exception {
        // A disabled module receives neither parameters nor a start call.
        final boolean moduleDisabled = disabledModules.contains(module.getModuleName());
                    if (moduleDisabled)
                        return null;
                    Map map = new HashMap();
                    // The keys come from ShieldModule.ParameterKeys, so the module reads its
                    // values under the names it defines itself.
                    map.put(ShieldModule.ParameterKeys.getSiteId(), owner.config.getSiteId());
                    map.put(ShieldModule.ParameterKeys.getSecretKey(), owner.config.getSecretKey());
                    map.put(ShieldModule.ParameterKeys.getSessionId(), owner.session.getSessionId());
                    // The three location values come from fields inherited from SnapshotTask, not
                    // from the owner's config.
                    map.put(ShieldModule.ParameterKeys.getLocationTrackingTimeout(), locationTrackingTimeout);
                    map.put(ShieldModule.ParameterKeys.getLocationCollectionInterval(), locationCollectionInterval);
                    map.put(ShieldModule.ParameterKeys.getLocationCollectionURL(), locationCollectionUrl);
                    // Parameters are set first so that startTracking can read them.
                    module.setModuleParams(map);
                    module.startTracking(application);
         // Null is returned on both the skip path and the start path.
         return null;
    }

    private static long[] xorKeys = new long[4];


    static {
        xorKeys[0] = 1669055743;
        xorKeys[1] = 2052358571;
        xorKeys[2] = 985840712;
        xorKeys[3] = 1634664653;
    }

}
