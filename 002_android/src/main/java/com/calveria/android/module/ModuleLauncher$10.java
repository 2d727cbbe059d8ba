package com.calveria.android.module;

import android.app.Activity;

import com.calveria.android.common.ShieldModule;
import com.calveria.android.internal.BaseTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Handles launching a security module.
 */
final class ModuleLauncher$10 extends BaseTask {
    private ShieldModule module;
    private WeakReference activityRef;
    private String token;
    private  ModuleLauncher owner;
    private static long[] constants = new long[3];

    static {
        constants[0] = 30850509L;
        constants[1] = 2039621857L;
        constants[2] = 1291660896L;
    }

    ModuleLauncher$10(ModuleLauncher owner, ShieldModule module, WeakReference activityRef, String token) {
        this.owner = owner;
        this.module = module;
        this.activityRef = activityRef;
        this.token = token;
    }

    private Void launchModuleTask() {
        try {
            owner.loader.setAppId(appId);
            owner.loader.setEndpoint(module.getUrl());
            owner.loader.setAppLabel(appLabel);
            HashMap<String, String> moduleParams = new HashMap<>();
            moduleParams.put(decode(""), version);
            owner.loader.setParams(moduleParams);
            boolean blocked = blockedHosts.contains(module.getModuleName());
            if (!blocked) {
                Activity activity = (Activity) activityRef.get();
                if (activity != null) {
                    module.getContext(this.activityRef, contextParams -> {
                        try {
                            owner.executor.submit(() -> {
                                try {
                                    HashMap<String, String> tokenParams = new HashMap<>();
                                    tokenParams.put(decode(""), token);
                                    tokenParams.putAll(contextParams);
                                    owner.loader.setTokenParams(tokenParams);
                                    owner.getLoader().load(owner.loader);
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
        return null;
    }

    @Override
    public final Object call() throws Exception {
        return launchModuleTask();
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
