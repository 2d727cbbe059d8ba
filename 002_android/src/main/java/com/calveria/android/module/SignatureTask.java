/*
 * Holds a signature request until configuration has arrived, with debug logging. When call runs,
 * it logs, then either logs and reports the recorded config error to the callback, or passes the
 * BaseTask host lists, flags, endpoint and version fields, plus the screen name, params and
 * callback, to ModuleLauncher.sendSignature.
 */
package com.calveria.android.module;

import com.calveria.android.Callback;
import com.calveria.android.internal.BaseTask;
import com.calveria.android.internal.TaggedLogger;

import java.util.Map;

final class SignatureTask extends BaseTask {
    private Callback callback;
    private ModuleLauncher owner;
    private String screenName;
    private Map params;
    private static long[] constants = new long[4];

    static {
        constants[0] = 417560382L;
        constants[1] = 1680648238L;
        constants[2] = 1980404428L;
        constants[3] = 910567023L;
    }

    SignatureTask(ModuleLauncher owner,
        Callback callback,
        String screenName,
        Map params) {

        this.owner = owner;
        this.callback = callback;
        this.screenName = screenName;
        this.params = params;
    }

    @Override
    public final Object call() throws Exception {
        // This log line is written on every run, before the config error is checked.
        TaggedLogger.getDefault().debug(decode(""), new Object[(int) constants[0] ^ 0x18e3773e]);
        if (getConfigError() != null) {
            // The CheckResult is appended through its string conversion.
            TaggedLogger.getDefault().debug(new StringBuilder(decode("")).append(getConfigError()).toString(), new Object[(int) constants[0] ^ 0x18e3773e]);
            // The callback must be non-null here, because it is called without a check when a
            // config error is present.
            callback.onError(getConfigError());
            return null;
        }
        // The owner's result is returned. allowedHosts comes first and blockedHosts last, in the
        // order sendSignature expects.
        return owner.sendSignature(allowedHosts,
                ntEnabled,
                fpAnalytics,
                disableAutoFp,
                baseUrl,
                apiVersion,
                encPl,
                settingsVersion,
                screenName,
                params,
                callback,
                blockedHosts);
    }

    /**
     * Decodes an obfuscated string literal.
     */
    public static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        for (int i = (int) constants[0] ^ 0x18e3773e; i < s.length(); i = i + ((int) constants[2] ^ 0x760a92cd)
                - (i + ((int) constants[2] ^ 0x760a92cd) + ((int) constants[2] ^ 0x760a92cd) + (~i | ~((int) constants[2] ^ 0x760a92cd)))
                + (i + ((int) constants[2] ^ 0x760a92cd) + ((int) constants[2] ^ 0x760a92cd) + (~i | ~((int) constants[2] ^ 0x760a92cd)))) {
            char charAt = s.charAt(i);
            builder.append((char) (charAt + ((int) constants[1] ^ 0x642c259b) + ((int) constants[2] ^ 0x760a92cd)
                    + (~charAt | ~((int) constants[1] ^ 0x642c259b)) - (charAt + ((int) constants[1] ^ 0x642c259b) - (charAt
                    + ((int) constants[1] ^ 0x642c259b) + ((int) constants[2] ^ 0x760a92cd) + (~charAt | ~((int) constants[1] ^ 0x642c259b))))
                    ^ i % ((int) constants[3] ^ 0x3646d990)));
        }
        return builder.toString();
    }
}
