/*
 * Starts a module's tracking. Unless the module's name is in disabledModules, it builds a
 * parameter map from the owner's site id and secret key, the current session id and the location
 * settings held on BaseTask. It sets that map on the module and then starts tracking with the
 * Application.
 */
package com.calveria.android.module;

import android.app.Application;

import com.calveria.android.common.ShieldModule;
import com.calveria.android.internal.BaseTask;

import java.util.HashMap;

final class StartModuleTask extends BaseTask {
    private Application application;
    private ShieldModule module;
    private ModuleLauncher owner;
    private static long[] constants = new long[4];

    static {
        constants[0] = 1739279899L;
        constants[1] = 1565748225L;
        constants[2] = 1094600441L;
        constants[3] = 64231482L;
    }

    StartModuleTask(ModuleLauncher owner, ShieldModule module, Application app) {
        this.owner = owner;
        this.module = module;
        this.application = app;
    }

    @Override
    public final Object call() throws Exception {
        // A disabled module is left untouched: no parameters are set and tracking is not started.
        if (disabledModules.contains(module.getModuleName())) {
            return null;
        }
        // The keys come from ShieldModule.ParameterKeys, so the module side defines the key names.
        // The values are read when call runs, not when the task is built.
        HashMap<String, Object> moduleParams = new HashMap<>();
        moduleParams.put(ShieldModule.ParameterKeys.getSiteId(), owner.settings.getSiteId());
        moduleParams.put(ShieldModule.ParameterKeys.getSecretKey(), owner.settings.getSecretKey());
        moduleParams.put(ShieldModule.ParameterKeys.getSessionId(), owner.session.getId());
        moduleParams.put(ShieldModule.ParameterKeys.getLocationTrackingTimeout(), locationTrackingTimeout);
        moduleParams.put(ShieldModule.ParameterKeys.getLocationCollectionInterval(), locationCollectionInterval);
        moduleParams.put(ShieldModule.ParameterKeys.getLocationCollectionURL(), locationCollectionUrl);
        // The parameters are set before startTracking, so the map is already in place when
        // tracking begins.
        module.setModuleParams(moduleParams);
        // Tracking starts with the Application rather than an Activity, so it does not depend on
        // any single screen.
        module.startTracking(application);
        return null;
    }
}
