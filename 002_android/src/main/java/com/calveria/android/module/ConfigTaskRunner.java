/*
 * Acts as the Callback for a configuration fetch and finishes the BaseTask that was waiting on it.
 * A failure is recorded on the task as a CheckResult before the task's call runs. A success stores
 * the tokens, saves the config data in owner.cache under the current session id, applies the
 * key/value pair and ConfigResult to the task, and then runs call. Either way, the task decides
 * whether to send or to report the error.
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

final class ConfigTaskRunner implements Callback {
    /**
     * This task receives the config error or the applied config, and it runs once the fetch
     * answers.
     */
    private BaseTask task;
    private ModuleLauncher owner;
    private static long[] constants = new long[3];

    static {
        constants[0] = 2143546459L;
        constants[1] = 524161423L;
        constants[2] = 1230818985L;
    }

    ConfigTaskRunner(ModuleLauncher owner, BaseTask task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void onError(@Nullable CheckResult error) {
        try {
            if (error != null) {
                TaggedLogger.getDefault().debug(new StringBuilder(decode(""))
                        .append(error.getLocalizedMessage()).toString(), new Object[(int) constants[0] ^ 0x7fc3ec5b]);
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
        // The cast sits outside the try. A result that is not a Pair throws ClassCastException to
        // whoever invoked onSuccess, and the task does not run.
        Pair pair = (Pair) result;
        try {
            // If the pair or either half is null, nothing is stored. The task then runs with its
            // fields as they were and with no config error set.
            if (pair != null && pair.first != null && pair.second != null) {
                TaggedLogger.getDefault().debug(new StringBuilder(decode(""))
                                .append((Object) pair.first).toString(),
                        new Object[(int) constants[0] ^ 0x7fc3ec5b]);
                // Tokens are stored first, then the config data is cached by session id, then the
                // config is applied. If any step throws, the later steps are skipped and the catch
                // block takes over.
                owner.storeTokens(((ConfigResult) pair.second).getConfig());
                owner.cache.save(owner.session.getId(), ((ConfigResult) pair.second).getData());
                task.applyConfig((KeyValuePair) pair.first, (ConfigResult) pair.second);
            }
            task.call();
        } catch (Exception ex) {
            TaggedLogger.getDefault().debug(new StringBuilder(decode(""))
                    .append(ex.getLocalizedMessage()).toString(), new Object[(int) constants[0] ^ 0x7fc3ec5b]);
            task.setConfigError(CheckResult.failure(new Throwable(ex.getLocalizedMessage())));
            try {
                task.call();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Decodes an obfuscated string literal.
     */
    public static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        for (int i = (int) constants[0] ^ 0x7fc3ec5b; i < s.length(); i = i + ((int) constants[2] ^ 0x495ccea8)
                - (i + ((int) constants[2] ^ 0x495ccea8) + ((int) constants[2] ^ 0x495ccea8) + (~i | ~((int) constants[2] ^ 0x495ccea8)))
                + (i + ((int) constants[2] ^ 0x495ccea8) + ((int) constants[2] ^ 0x495ccea8) + (~i | ~((int) constants[2] ^ 0x495ccea8)))) {
            char charAt = s.charAt(i);
            builder.append((char) (charAt + ((int) constants[1] ^ 0x1f3e43ca) + ((int) constants[2] ^ 0x495ccea8)
                    + (~charAt | ~((int) constants[1] ^ 0x1f3e43ca)) - (charAt + ((int) constants[1] ^ 0x1f3e43ca) - (charAt
                    + ((int) constants[1] ^ 0x1f3e43ca) + ((int) constants[2] ^ 0x495ccea8) + (~charAt | ~((int) constants[1] ^ 0x1f3e43ca))))));
        }
        return builder.toString();
    }
}
