/*
 * Acts as the Callback for a configuration fetch and finishes a waiting BaseTask, much like
 * ConfigTaskRunner. It does not save config data to owner.cache, and it does not retry on failure.
 * An error is recorded on the task before call runs. A complete result stores tokens and applies
 * the config before call runs.
 */
package com.calveria.android.module;

import android.util.Pair;

import androidx.annotation.Nullable;

import com.calveria.android.Callback;
import com.calveria.android.CheckResult;
import com.calveria.android.internal.BaseTask;
import com.calveria.android.internal.ConfigResult;
import com.calveria.android.internal.KeyValuePair;
import com.calveria.android.internal.TaggedLogger;

final class SecondaryConfigTaskRunner implements Callback {
    /**
     * This task receives the config error or the applied config, and its call is run after the
     * fetch answers.
     */
    private BaseTask task;
    private ModuleLauncher owner;
    private static long[] constants = new long[6];

    static {
        constants[0] = 2101408769L;
        constants[1] = 1553801160L;
        constants[2] = 394367760L;
        constants[3] = 963049235L;
        constants[4] = 1705604784L;
        constants[5] = 51910070L;
    }

    SecondaryConfigTaskRunner(ModuleLauncher owner, BaseTask task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void onError(@Nullable CheckResult error) {
        try {
            if (error != null) {
                TaggedLogger.getDefault().debug(new StringBuilder(decode(""))
                        .append(error.getLocalizedMessage()).toString(), new Object[(int) constants[0] ^ 0x7d40f401]);
                task.setConfigError(error);
            } else {
                task.setConfigError(CheckResult.failure(new Throwable(decode(""))));
            }
            task.call();
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onSuccess(@Nullable Object result) {
        // The cast is outside the try, so a result that is not a Pair throws ClassCastException to
        // the caller of onSuccess.
        Pair pair = (Pair) result;
        try {
            // A missing pair or half skips storing and applying, and the task then runs with its
            // fields unchanged.
            if (pair != null && pair.first != null && pair.second != null) {
                TaggedLogger.getDefault().debug(new StringBuilder(decode(""))
                                .append(((KeyValuePair) pair.first).getKey()).toString(),
                        new Object[(int) constants[0] ^ 0x7d40f401]);
                // Only tokens are stored here. The session cache is left as it is.
                owner.storeTokens(((ConfigResult) pair.second).getConfig());
                task.applyConfig((KeyValuePair) pair.first, (ConfigResult) pair.second);
            }
            // call is inside the try. If storeTokens or applyConfig throws, call is skipped, no
            // config error is set, and the exception is dropped, so the task's callback gets no
            // reply.
            task.call();
        } catch (Exception ignored) {
        }
    }

    /**
     * Decodes an obfuscated string literal using a shift-register key stream.
     */
    public static String decode(String s) {
        int i = (int) constants[1] ^ 0x5c9dc67a;
        StringBuilder builder = new StringBuilder();
        for (int i1 = (int) constants[0] ^ 0x7d40f401; i1 < s.length(); i1 = i1 + ((int) constants[4] ^ 0x65a976b1)
                - (i1 + ((int) constants[4] ^ 0x65a976b1) + ((int) constants[4] ^ 0x65a976b1) + (~i1 | ~((int) constants[4] ^ 0x65a976b1)))
                + (i1 + ((int) constants[4] ^ 0x65a976b1) + ((int) constants[4] ^ 0x65a976b1) + (~i1 | ~((int) constants[4] ^ 0x65a976b1)))) {
            // c is the feedback value: an XOR of several right-shifted copies of the state, masked
            // with a value from constants.
            char c = (char) ((i >> ((int) constants[0] ^ 0x7d40f401) ^ i >> ((int) constants[2] ^ 0x17819312)
                    ^ i >> ((int) constants[3] ^ 0x3966f710) ^ i >> 5) & ((int) constants[4] ^ 0x65a976b1));
            // The state shifts right and takes c shifted in from the left. The (char) cast keeps
            // it within 16 bits.
            i = (char) (i >> ((int) constants[4] ^ 0x65a976b1) | c << ((int) constants[5] ^ 0x31815b9));
            char charAt = s.charAt(i1);
            builder.append((char) (charAt + i + ((int) constants[4] ^ 0x65a976b1) + (~charAt | ~i)
                    - (charAt + i - (charAt + i + ((int) constants[4] ^ 0x65a976b1) + (~charAt | ~i)))));
        }
        return builder.toString();
    }
}
