/*
 * Reports a module's status to the server. call fills the owner's shared moduleRequest with the
 * base URL, module URL, API version and a one-entry info map holding settingsVersion. If the
 * module is not disabled and the Activity still exists, it then asks the module for context data.
 * When that data arrives, a job on owner.executor merges it with the screen name into a status map
 * and passes the request to the owner's loader. Errors at every stage are swallowed, and call
 * returns null.
 */
package com.calveria.android.module;

import android.app.Activity;

import com.calveria.android.common.ShieldModule;
import com.calveria.android.internal.BaseTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Handles launching a security module.
 */
final class ModuleStatusTask extends BaseTask {
    private ShieldModule module;
    /**
     * The Activity is held only weakly, so it can be collected before the task runs. In that case
     * the request fields are set but nothing is loaded.
     */
    private WeakReference activityRef;
    private String screenName;
    private  ModuleLauncher owner;
    private static long[] constants = new long[3];

    static {
        constants[0] = 30850509L;
        constants[1] = 2039621857L;
        constants[2] = 1291660896L;
    }

    ModuleStatusTask(ModuleLauncher owner, ShieldModule module, WeakReference activityRef, String screenName) {
        this.owner = owner;
        this.module = module;
        this.activityRef = activityRef;
        this.screenName = screenName;
    }

    private Void reportModuleStatus() {
        try {
            // moduleRequest belongs to the owner, not this task. Values set here on the calling
            // thread are read later by the executor job when it loads the request.
            owner.moduleRequest.setBaseUrl(baseUrl);
            owner.moduleRequest.setModuleUrl(module.getUrl());
            owner.moduleRequest.setApiVersion(apiVersion);
            HashMap<String, String> moduleInfo = new HashMap<>();
            moduleInfo.put(decode(""), settingsVersion);
            owner.moduleRequest.setModuleInfo(moduleInfo);
            // Modules are matched by name against BaseTask's disabledModules. A disabled module
            // gets its request fields set, but no status is sent.
            boolean moduleDisabled = disabledModules.contains(module.getModuleName());
            if (!moduleDisabled) {
                // The Activity is fetched only to test for null; getContext receives the
                // WeakReference itself.
                Activity activity = (Activity) activityRef.get();
                if (activity != null) {
                    module.getContext(this.activityRef, contextData -> {
                        try {
                            // Submitting to owner.executor moves the loading off the thread that
                            // delivered the context data.
                            owner.executor.submit(() -> {
                                try {
                                    HashMap<String, String> moduleStatus = new HashMap<>();
                                    moduleStatus.put(decode(""), screenName);
                                    // putAll runs after the screen-name entry, so a contextData
                                    // entry with the same key replaces it.
                                    moduleStatus.putAll(contextData);
                                    owner.moduleRequest.setModuleStatus(moduleStatus);
                                    owner.getLoader().load(owner.moduleRequest);
                                } catch (Exception ignored) {
                                }
                            });
                        } catch (Exception ignored) {
                        }
                    });
                }
            }
        } catch (Exception ignored) {
        }
        // null is returned whether or not the load happens, and the outcome of the load is not
        // passed back.
        return null;
    }

    @Override
    public final Object call() throws Exception {
        return reportModuleStatus();
    }

    /**
     * Decodes an obfuscated string literal.
     */
    public static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        for (int i = (int) constants[0] ^ 0x1d6bdcd; i < s.length(); i = i + ((int) constants[2] ^ 0x4cfd2e61)
                - (i + ((int) constants[2] ^ 0x4cfd2e61) + ((int) constants[2] ^ 0x4cfd2e61) + (~i | ~((int) constants[2] ^ 0x4cfd2e61)))
                + (i + ((int) constants[2] ^ 0x4cfd2e61) + ((int) constants[2] ^ 0x4cfd2e61) + (~i | ~((int) constants[2] ^ 0x4cfd2e61)))) {
            char charAt = s.charAt(i);
            builder.append((char) (charAt + ((int) constants[1] ^ 0x7992ee4f) + ((int) constants[2] ^ 0x4cfd2e61)
                    + (~charAt | ~((int) constants[1] ^ 0x7992ee4f)) - (charAt + ((int) constants[1] ^ 0x7992ee4f) - (charAt
                    + ((int) constants[1] ^ 0x7992ee4f) + ((int) constants[2] ^ 0x4cfd2e61) + (~charAt | ~((int) constants[1] ^ 0x7992ee4f))))));
        }
        return builder.toString();
    }
}
