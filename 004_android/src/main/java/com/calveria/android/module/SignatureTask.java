/*
 * Sends a signature request through ShieldService.sendSignature, logging a decoded message first.
 * A non-empty configError is logged and passed to the callback, which must not be null, instead of
 * sending. Its decode transforms each character with a fixed value derived from xorKeys, so unlike
 * the other decoders the output does not depend on position or running state.
 */
package com.calveria.android.module;

import com.calveria.android.ResultHandler;
import com.calveria.android.ShieldException;
import com.calveria.android.internal.Logger;
import com.calveria.android.internal.SnapshotTask;

import java.util.Map;

final class SignatureTask extends SnapshotTask {
     private ResultHandler callback;
     private String screenName;
     private Map params;
     private ShieldService owner;

    SignatureTask(final ShieldService owner, final ResultHandler callback, final String screenName, final Map params) {
        this.owner = owner;
        this.callback = callback;
        this.screenName = screenName;
        this.params = params;

    }

    @Override
    public final Object call() throws Exception {
        // This message is logged on every call, before the configError check.
        Logger.getDefault().debug(decode(""), new Object[0]);
        if (this.configError != null && !this.configError.isEmpty()) {
            // The configError text is appended after a decoded prefix, so the log shows why the
            // send was skipped.
            Logger.getDefault().debug(decode("") + this.configError, new Object[0]);
            // callback is used without a null check; a null callback with a config error throws
            // NullPointerException from call().
            this.callback.onError(ShieldException.fromThrowable(new Throwable(this.configError)));
            return null;
        }
         // The return value of sendSignature becomes the task's result; the callback receives the
         // asynchronous outcome.
         return ShieldService.sendSignature(owner, allowedHosts, ntEnabled, fpAnalytics, disableAutoFp, baseUrl, apiVersion, encPl, settingsVersion, screenName, params, callback, blockedHosts);
    }

    private static long[] xorKeys = new long[3];


    static {
        xorKeys[0] = 45044612;
        xorKeys[1] = 1672079082;
        xorKeys[2] = 1660834867;
    }

    // Decodes an obfuscated string literal.
    public static String decode(String str) {
        StringBuilder sb = new StringBuilder();
        // The loop start and step come from xorKeys expressions, so changing xorKeys changes which
        // characters are read.
        for (int ji = ((int)xorKeys[0] ^ 0x2af5384)
        ; ji < str.length(); ji += ((int)xorKeys[2] ^ 0x62fe5432)
        ) {
            char ch = str.charAt(ji);
            // Each character is combined only with constants derived from xorKeys; equal input
            // characters give equal output characters.
            sb.append((char) (ch + ((int)xorKeys[1] ^ 0x63a9d15e) + ((int)xorKeys[2] ^ 0x62fe5432) +
                    (~ch | ~((int)xorKeys[1] ^ 0x63a9d15e)) - (ch + ((int)xorKeys[1] ^ 0x63a9d15e) -
                    (ch + ((int)xorKeys[1] ^ 0x63a9d15e) + ((int)xorKeys[2] ^ 0x62fe5432) +
                            (~ch | ~((int)xorKeys[1] ^ 0x63a9d15e))))));
        }
        return sb.toString();
    }
}
