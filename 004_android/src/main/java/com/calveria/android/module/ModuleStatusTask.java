/*
 * Reports a module's status for one screen. call() delegates to reportModuleStatus, which fills
 * the owner's module request with the base URL, the module URL, the API version and a one-entry
 * info map of settingsVersion. If the module is not in disabledModules and the activity is still
 * reachable, it asks the module for context data. The module answers through a callback, which
 * posts the remaining work to the owner's main executor. That work adds the screen name and
 * context to the request as module status and sends it through the owner's connector. Exceptions
 * at each stage are swallowed, and call() returns null whether or not anything was sent.
 */
package com.calveria.android.module;

import android.app.Activity;

import com.calveria.android.common.ShieldModule;
import com.calveria.android.internal.SnapshotTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

final class ModuleStatusTask extends SnapshotTask {
     private ShieldModule module;
     /**
      * Held weakly so the task does not keep the activity alive; once the activity is collected,
      * no status is sent.
      */
     private WeakReference activityRef;
     private String screenName;
     private ShieldService owner;

    ModuleStatusTask(final ShieldService owner, final ShieldModule module, final WeakReference activityRef, final String screenName) {
        this.owner = owner;
        this.module = module;
        this.activityRef = activityRef;
        this.screenName = screenName;

    }

    private Void reportModuleStatus() {
        try {
                            // These setters run before the disabled check, so a disabled module
                            // still updates the shared request's URL, version and info fields.
                            ShieldService.getModuleRequest(owner).setBaseUrl(baseUrl);
                            ShieldService.getModuleRequest(owner).setModuleUrl(module.getUrl());
                            ShieldService.getModuleRequest(owner).setApiVersion(apiVersion);
                            Map moduleInfo = new HashMap();
                            moduleInfo.put(decode(""),
                                    settingsVersion);
                            ShieldService.getModuleRequest(owner).setModuleInfo(moduleInfo);
                            // Module names are matched against the inherited disabledModules set;
                            // a match skips the context request and the send.
                            final boolean moduleDisabled = disabledModules.contains(module.getModuleName());
                            if (!moduleDisabled) {
                                // get() returns null after the activity is collected, which ends
                                // the report silently.
                                final Activity activity = (Activity) activityRef.get();
                                if (activity != null) {
                                    module.getContext(activityRef, new ShieldModule.ContextResultHandler() {
                                                @Override
                                                public void gotContext(Map<String, String> contextData) {
                                                    try {
                                                        // The status map is built and sent on the owner's
                                                        // main executor, not inside the module's callback.
                                                        ShieldService.getMainExecutor(owner).submit(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    Map moduleStatusData = new HashMap();
                                                                    moduleStatusData.put(decode(""), screenName);
                                                                    // putAll runs after the screen name is stored, so a
                                                                    // context entry with the same key replaces the
                                                                    // screen name.
                                                                    moduleStatusData.putAll(contextData);
                                                                    ShieldService.getModuleRequest(owner).setModuleStatus(moduleStatusData);
                                                                    // The same request object obtained through
                                                                    // getModuleRequest is updated with the status and
                                                                    // then sent.
                                                                    owner.getConnector().send(ShieldService.getModuleRequest(owner));
                                                                } catch (Exception ex) {
                                                                }
                                                            }
                                                        });
                                                    } catch (Exception ex) {
                                                    }
                                                }
                                            }
                                    );
                                }
                            }
                        }   catch (Exception e) {
                        }
         // The result carries no information; a caller cannot tell whether a status was sent.
         return null;
    }

    @Override
    public final Object call() throws Exception {
        return reportModuleStatus();
    }

    private static long[] xorKeys = new long[6];


    static {
        xorKeys[0] = 1578929852;
        xorKeys[1] = 618513793;
        xorKeys[2] = 1586792402;
        xorKeys[3] = 1656406693;
        xorKeys[4] = 1393453040;
        xorKeys[5] = 653350239;
    }

    // Decodes an obfuscated string literal using a shift-register key stream.
    public static String decode(String str) {
        // The 16-bit state starts from a value derived from xorKeys[0], and each character
        // advances it once.
        int cryptInt = (int)xorKeys[0] ^ 0x5e1c2b09;
        StringBuilder sb = new StringBuilder();
        for (int ji = ((int)xorKeys[1] ^ 0x24ddc581)
        ; ji < str.length(); ji += ((int)xorKeys[4] ^ 0x530e67f1)
        ) {
            char bit = (char) ((cryptInt >> ((int)xorKeys[1] ^ 0x24ddc581) ^ cryptInt >> ((int)xorKeys[2] ^ 0x5e9487d0)
                    ^ cryptInt >> ((int)xorKeys[3] ^ 0x62bac2a6) ^ cryptInt >> 5) & ((int)xorKeys[4] ^ 0x530e67f1));
            // The state shifts down, and the feedback bit is placed at a position derived from
            // xorKeys[5].
            cryptInt = (char) (cryptInt >> ((int)xorKeys[4] ^ 0x530e67f1) | bit << ((int)xorKeys[5] ^ 0x26f15550));
            char ch = str.charAt(ji);
            // Each output character combines the input character with the updated state.
            sb.append((char) (ch + cryptInt + ((int)xorKeys[4] ^ 0x530e67f1) + (~ch | ~cryptInt) -
                    (ch + cryptInt - (ch + cryptInt + ((int)xorKeys[4] ^ 0x530e67f1) +
                            (~ch | ~cryptInt)))));
        }
        return sb.toString();
    }
}
