/*
 * Bridges the outcome of a config request to a waiting SnapshotTask. On error it writes a
 * description into task.configError; on success it stores the settings data on the owner and
 * copies the key pair and config into the task. Both paths then run task.call(). Because the tasks
 * check configError first, the value set here decides whether they send or report failure.
 * Exceptions from call() are ignored in onError; in onResult a failure is logged, stored as
 * configError, and the task is run again.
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

final class ConfigTaskRunner implements ResultHandler {
     /**
      * The task that runs once config handling finishes, whether it succeeded or failed.
      */
     private SnapshotTask task;
     private ShieldService owner;

    ConfigTaskRunner(ShieldService owner, SnapshotTask task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void onError(@Nullable ShieldException error) {
        try {
            // desc holds decoded default text when error is null; with an error it becomes the
            // error code, then decoded text, then the message.
            String desc = decode("");
            if (error != null) {
                desc = error.code + decode("") + error.message;
                Logger.getDefault().debug(decode("") + error.getLocalizedMessage(), new Object[0]);
            }
            // This must be set before call(), because each task's call() reads configError before
            // doing any work.
            this.task.configError = desc;
            this.task.call();
        } catch (Exception ex) {
        }
    }

    @Override
    public final void onResult(@Nullable Object result) {
        // The cast runs outside the try block, so a result that is not a Pair throws to the caller
        // and the task is not run.
        Pair<KeyValuePair, ConfigData> pair = (Pair) result;
        try {
            // Config is applied only when both halves are present; otherwise the task runs with
            // the fields and configError it already has.
            if (pair != null && pair.first != null && pair.second != null) {
                Logger.getDefault().debug(decode("") + pair.first, new Object[0]);
                ShieldService.setSettingsData(owner, pair.second.getData());
                task.copyFrom(pair.first, pair.second);
            }
            // This runs whether or not the pair was applied.
            task.call();
        } catch (Exception ex) {
            Logger.getDefault().debug(decode("") + ex.getLocalizedMessage(), new Object[0]);
            // Storing the message turns the second call() into an error report instead of a send.
            // If getLocalizedMessage returns null, the tasks treat configError as absent.
            this.task.configError = ex.getLocalizedMessage();
            try {
                task.call();
            } catch (Exception ex1) {
            }
        }
    }

    private static long[] xorKeys = new long[6];


    static {
        xorKeys[0] = 1221388132;
        xorKeys[1] = 2111615786;
        xorKeys[2] = 1114272423;
        xorKeys[3] = 2063741960;
        xorKeys[4] = 1692605819;
        xorKeys[5] = 180537158;
    }

    // Decodes an obfuscated string literal using a shift-register key stream.
    public static String decode(String str) {
        int cryptInt = (int)xorKeys[1] ^ 0x7ddca192;
        StringBuilder sb = new StringBuilder();
        for (int ji = ((int)xorKeys[0] ^ 0x48cce764)
        ; ji < str.length(); ji += ((int)xorKeys[4] ^ 0x64e31d7a)
        ) {
            // Feedback bit taken from several shifted copies of the state, with shift amounts and
            // mask derived from xorKeys.
            char bit = (char) ((cryptInt >> ((int)xorKeys[0] ^ 0x48cce764) ^ cryptInt >> ((int)xorKeys[2] ^ 0x426a72a5)
                    ^ cryptInt >> ((int)xorKeys[3] ^ 0x7b02340b) ^ cryptInt >> 5) & ((int)xorKeys[4] ^ 0x64e31d7a));
            // The cast to char keeps the state at 16 bits; the feedback bit enters at the top as
            // the state shifts down.
            cryptInt = (char) (cryptInt >> ((int)xorKeys[4] ^ 0x64e31d7a) | bit << ((int)xorKeys[5] ^ 0xac2c749));
            char ch = str.charAt(ji);
            // Each output character depends on the input character and the current state, so
            // decoding the same input gives the same output only from the same starting state.
            sb.append((char) (ch + cryptInt + ((int)xorKeys[4] ^ 0x64e31d7a) + (~ch | ~cryptInt) -
                    (ch + cryptInt - (ch + cryptInt + ((int)xorKeys[4] ^ 0x64e31d7a) +
                            (~ch | ~cryptInt)))));
        }
        return sb.toString();
    }
}
