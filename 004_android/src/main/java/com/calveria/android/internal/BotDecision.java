/*
 * Maps integer codes to decision constants, and keeps a static lookup table that resolves a code
 * back to its constant.
 */
package com.calveria.android.internal;

import android.util.SparseArray;

import java.util.EnumSet;

public enum BotDecision {

    ACCEPT(1),
    REJECT(-3),
    CHALLENGE(2);

    private int code;

    private static final SparseArray<BotDecision> lookup = new SparseArray<>();

    BotDecision(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    static {
        for (BotDecision s : EnumSet.allOf(BotDecision.class))
            lookup.put(s.getCode(), s);
    }

    /**
     * Returns null for a code that has no constant, such as 0.
     */
    public static BotDecision get(int code) {
        return lookup.get(code);
    }
}
