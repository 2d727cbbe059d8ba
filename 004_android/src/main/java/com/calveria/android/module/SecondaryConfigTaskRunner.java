/*
 * Passes a config outcome to a SnapshotTask in the same way as ConfigTaskRunner. On error the
 * task's configError is set; on success the settings are stored on the owner and copied into the
 * task. The task is then run. This runner logs only the key of the first pair element. When the
 * applying step or call() throws, it stores the message without logging and runs the task again,
 * ignoring a second failure. Its decode has no running state; each character depends only on
 * itself and its index.
 */
package com.calveria.android.module;

import android.util.Pair;

import androidx.annotation.Nullable;

import com.calveria.android.ResultHandler;
import com.calveria.android.ShieldException;
import com.calveria.android.internal.ConfigData;
import com.calveria.android.internal.KeyValuePair;
import com.calveria.android.internal.Logger;
import com.calveria.android.internal.SnapshotTask;

final class SecondaryConfigTaskRunner implements ResultHandler {
     private SnapshotTask task;
     private ShieldService owner;

    SecondaryConfigTaskRunner(ShieldService owner, SnapshotTask task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void onError(@Nullable ShieldException error) {
        try {
            String desc = decode("");
            if (error != null) {
                // desc is built as error code, decoded text and message; it stays the decoded
                // default when error is null.
                desc = error.code + decode("") + error.message;
                Logger.getDefault().debug(decode("") + error.getLocalizedMessage(), new Object[0]);
            }
            // Set before call() so the task reports this error instead of sending.
            task.configError = desc;
            task.call();
        } catch (Exception ex) {
        }
    }

    @Override
    public final void onResult(@Nullable Object result) {
        // The unchecked cast is outside the try block, so a non-Pair result throws before the task
        // runs.
        Pair<KeyValuePair, ConfigData> pair = (Pair) result;
        try {
            if (pair != null && pair.first != null && pair.second != null) {
                // Only pair.first.getKey() is logged, and getKey() is dereferenced only after the
                // null checks above.
                Logger.getDefault().debug(decode("") + pair.first.getKey(), new Object[0]);
                ShieldService.setSettingsData(owner, pair.second.getData());
                task.copyFrom(pair.first, pair.second);
            }
            task.call();
        } catch (Exception ex) {
            // The second call() below sees this message as configError; a null message lets the
            // task send normally.
            this.task.configError = ex.getLocalizedMessage();
            try {
                task.call();
            } catch (Exception ex1) {
            }
        }
    }

    private static long[] xorKeys = new long[4];


    static {
        xorKeys[0] = 1858471993;
        xorKeys[1] = 1334505270;
        xorKeys[2] = 2099773406;
        xorKeys[3] = 2006300817;
    }

    // Decodes an obfuscated string literal.
    public static String decode(String str) {
        StringBuilder sb = new StringBuilder();
        for (int ji = ((int)xorKeys[0] ^ 0x6ec60839)
        ; ji < str.length(); ji += ((int)xorKeys[2] ^ 0x7d27ffdf)
        ) {
            char ch = str.charAt(ji);
            // The character is combined with a constant derived from xorKeys; the same character
            // at the same index gives the same result.
            sb.append((char) (ch + ((int)xorKeys[1] ^ 0x4f8afb86) + ((int)xorKeys[2] ^ 0x7d27ffdf) +
                    (~ch | ~((int)xorKeys[1] ^ 0x4f8afb86)) - (ch + ((int)xorKeys[1] ^ 0x4f8afb86) -
                    (ch + ((int)xorKeys[1] ^ 0x4f8afb86) + ((int)xorKeys[2] ^ 0x7d27ffdf) +
                            (~ch | ~((int)xorKeys[1] ^ 0x4f8afb86)))) ^ ji % ((int)xorKeys[3] ^ 0x7795476e)));
        }
        return sb.toString();
    }
}
