package com.calveria.android.module;

import android.util.Pair;

import androidx.annotation.Nullable;

import com.calveria.android.Callback;
import com.calveria.android.CheckResult;
import com.calveria.android.internal.BaseTask;
import com.calveria.android.internal.ConfigResult;
import com.calveria.android.internal.KeyValuePair;
import com.calveria.android.internal.TaggedLogger;

final class ModuleLauncher$4 implements Callback {
    private BaseTask listener;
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

    ModuleLauncher$4(ModuleLauncher owner, BaseTask listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void onError(@Nullable CheckResult callback) {
        try {
            if (callback != null) {
                TaggedLogger.getDefault().debug(new StringBuilder(decode(""))
                        .append(callback.getLocalizedMessage()).toString(), new Object[(int) constants[0] ^ 0x7d40f401]);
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
                                .append(((KeyValuePair) result.first).getKey()).toString(),
                        new Object[(int) constants[0] ^ 0x7d40f401]);
                owner.storeTokens(((ConfigResult) result.second).getConfig());
                listener.applyConfig((KeyValuePair) result.first, (ConfigResult) result.second);
            }
            listener.call();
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
            char c = (char) ((i >> ((int) constants[0] ^ 0x7d40f401) ^ i >> ((int) constants[2] ^ 0x17819312)
                    ^ i >> ((int) constants[3] ^ 0x3966f710) ^ i >> 5) & ((int) constants[4] ^ 0x65a976b1));
            i = (char) (i >> ((int) constants[4] ^ 0x65a976b1) | c << ((int) constants[5] ^ 0x31815b9));
            char charAt = s.charAt(i1);
            builder.append((char) (charAt + i + ((int) constants[4] ^ 0x65a976b1) + (~charAt | ~i)
                    - (charAt + i - (charAt + i + ((int) constants[4] ^ 0x65a976b1) + (~charAt | ~i)))));
        }
        return builder.toString();
    }
}
