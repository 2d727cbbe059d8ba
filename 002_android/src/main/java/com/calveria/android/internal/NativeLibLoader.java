/*
 * Loads a native library with System.loadLibrary and keeps the outcome in static state: whether it
 * loaded, how many attempts were made, and the text of the last failure. isLoaded simply calls
 * loadNativeLibrary, so checking the state may also try a load. decode produces the library name
 * from a stored string using a 16-bit shift-register value that advances once per character.
 */
package com.calveria.android.internal;

import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;

public final class NativeLibLoader {
    private static long[] masks = new long[]{891761890L, 1603423322L, 1591019543L, 1909690529L, 324973197L, 1880164314L};
    @NotNull
    private static NativeLibLoader INSTANCE = new NativeLibLoader();
    @NotNull
    private static String lastError = decode("");
    private static boolean loaded = false;
    /**
     * Counts the attempts that reached System.loadLibrary. It is compared with a mask-derived cap
     * so that repeated failures stop retrying.
     */
    private static int loadAttempts = 0;

    // Decodes an obfuscated string by combining each character with a 16-bit LFSR keystream.
    public static String decode(String encoded) {
        // The register starts from a fixed mask value on each call, so the same input always
        // decodes to the same output.
        int seed = (int) masks[3] ^ 0x71d35af3;
        StringBuilder result = new StringBuilder();
        for (int i = (int) masks[2] ^ 0x5ed50817; i < encoded.length(); i = i + ((int) masks[0] ^ 0x352734e3)
                - (i + ((int) masks[0] ^ 0x352734e3) + ((int) masks[0] ^ 0x352734e3) + (~i | ~((int) masks[0] ^ 0x352734e3)))
                + (i + ((int) masks[0] ^ 0x352734e3) + ((int) masks[0] ^ 0x352734e3) + (~i | ~((int) masks[0] ^ 0x352734e3)))) {
            char bit = (char) ((seed >> ((int) masks[2] ^ 0x5ed50817) ^ seed >> ((int) masks[4] ^ 0x135eb28f)
                    ^ seed >> ((int) masks[1] ^ 0x5f924c59) ^ seed >> 5) & ((int) masks[0] ^ 0x352734e3));
            // The register shifts right and puts the feedback bit in its top position, and the
            // char cast keeps it within 16 bits.
            seed = (char) (seed >> ((int) masks[0] ^ 0x352734e3) | bit << ((int) masks[5] ^ 0x701107d5));
            char ch = encoded.charAt(i);
            result.append((char) (ch + seed + ((int) masks[0] ^ 0x352734e3) + (~ch | ~seed)
                    - (ch + seed - (ch + seed + ((int) masks[0] ^ 0x352734e3) + (~ch | ~seed)))));
        }
        return result.toString();
    }

    private NativeLibLoader() {
    }

    @NotNull
    public static final String getLastError() {
        return lastError;
    }

    /**
     * This has the same side effect as loadNativeLibrary, so it can trigger a load attempt.
     */
    @JvmStatic
    public static final boolean isLoaded() {
        return loadNativeLibrary();
    }

    // Loads the native library, giving up after a limited number of attempts.
    @JvmStatic
    public static final boolean loadNativeLibrary() {
        // Once loaded, this returns early without touching the attempt counter.
        if (loaded) {
            return (((int) masks[0] ^ 0x352734e3) & 1) != 0;
        }
        boolean result;
        try {
            // After the cap is reached, no load is attempted and the result is just the stored
            // flag.
            if (loadAttempts < ((int) masks[1] ^ 0x5f924c59)) {
                loadAttempts += (int) masks[0] ^ 0x352734e3;
                System.loadLibrary(decode(""));
                loaded = (((int) masks[0] ^ 0x352734e3) & 1) != 0;
            }
            result = loaded;
        } catch (Throwable e) {
            loaded = (((int) masks[2] ^ 0x5ed50817) & 1) != 0;
            lastError = e.toString();
            result = loaded;
        }
        return result;
    }
}
