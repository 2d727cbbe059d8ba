/*
 * A broadcast receiver that calls Event.shouldSendSignature only when the incoming intent's action
 * equals the string returned by decode. Other actions, including a null action, are ignored.
 */
package com.calveria.android.signal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class FirstSignalReceiver extends BroadcastReceiver {

    private final Event event;

    public FirstSignalReceiver(Event event) {
        this.event = event;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (decode("").equals(intent.getAction())) {
            event.shouldSendSignature();
        }
    }

    /**
     * The register starts at 0x90de and takes its feedback bit from shifts 0, 2, 3 and 5. It steps
     * before each char, so the first char is already XORed with the shifted state. The output is
     * always as long as the input.
     */
    public static String decode(String value) {
        java.lang.StringBuilder builder = new java.lang.StringBuilder();
        // Each char is XORed with the next state of a 16-bit LFSR
        int seed = 0x90de;
        for (int i = 0; i < value.length(); i++) {
            char bit = (char) ((seed ^ seed >> 2 ^ seed >> 3 ^ seed >> 5) & 1);
            seed = (char) (seed >> 1 | bit << 15);
            builder.append((char) (value.charAt(i) ^ seed));
        }
        return builder.toString();
    }
}
