/*
 * A broadcast receiver that calls Event.shouldSendSignature when the intent action equals the
 * decoded string. Any other action does nothing.
 */
package com.calveria.android.signal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ThirdSignalReceiver extends BroadcastReceiver {

    private final Event event;

    public ThirdSignalReceiver(Event event) {
        this.event = event;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (decode("").equals(intent.getAction())) {
            event.shouldSendSignature();
        }
    }

    /**
     * The key for char i is 0x8577 XOR (i % 0xffff), so position 0 uses 0x8577 and position 1 uses
     * 0x8576. The modulo wraps positions at 65535. Applying decode twice returns the input.
     */
    public static String decode(String value) {
        java.lang.StringBuilder builder = new java.lang.StringBuilder();
        // Each char is XORed with a fixed key and with its position
        for (int i = 0; i < value.length(); i++) {
            char character = value.charAt(i);
            char c = (char) (character ^ 0x8577 ^ i % 0xffff);
            builder.append(c);
        }
        return builder.toString();
    }
}
