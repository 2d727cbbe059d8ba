package com.calveria.android.module;

import android.util.Pair;

import androidx.annotation.Nullable;

import com.calveria.android.Callback;
import com.calveria.android.CheckResult;
import com.calveria.android.internal.BaseTask;
import com.calveria.android.internal.ConfigResult;
import com.calveria.android.internal.KeyValuePair;
import com.calveria.android.internal.TaggedLogger;

final class ModuleLauncher$5 implements Callback {
    private BaseTask listener;
    private ModuleLauncher owner;
    private static long[] constants = new long[3];

    static {
        constants[0] = 2143546459L;
        constants[1] = 524161423L;
        constants[2] = 1230818985L;
    }

    ModuleLauncher$5(ModuleLauncher owner, BaseTask listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void onError(@Nullable CheckResult callback) {
        try {
            if (callback != null) {
                TaggedLogger.getDefault().debug(new StringBuilder(decode(""))
                        .append(callback.getLocalizedMessage()).toString(), new Object[(int) constants[0] ^ 0x7fc3ec5b]);
                listener.setListener(callback);
            } else {
                listener.setListener(CheckResult.failure(new Throwable(decode(""))));
            }
            listener.call();
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onSuccess(@Nullable Object extra) {
        Pair result = (Pair) extra;
        try {
            if (result != null && result.first != null && result.second != null) {
                TaggedLogger.getDefault().debug(new StringBuilder(decode(""))
                                .append((Object) result.first).toString(),
                        new Object[(int) constants[0] ^ 0x7fc3ec5b]);
                owner.storeTokens(((ConfigResult) result.second).getConfig());
                owner.cache.save(owner.session.getId(), ((ConfigResult) result.second).getData());
                listener.applyConfig((KeyValuePair) result.first, (ConfigResult) result.second);
            }
            listener.call();
        } catch (Exception ex) {
            TaggedLogger.getDefault().debug(new StringBuilder(decode(""))
                    .append(ex.getLocalizedMessage()).toString(), new Object[(int) constants[0] ^ 0x7fc3ec5b]);
            listener.setListener(CheckResult.failure(new Throwable(ex.getLocalizedMessage())));
            try {
                listener.call();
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
