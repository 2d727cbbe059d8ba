/*
 * Loads the app's native library through System.loadLibrary and caches the outcome in a static
 * flag. isNativeAvailable simply delegates to loadNativeLibrary, so each call either returns early
 * once the flag is set or attempts the load again.
 */
package com.calveria.android.internal;

import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;

public final class NativeLoader{

    @NotNull
    private static NativeLoader instance = new NativeLoader();

    @JvmStatic
    public static final boolean isNativeAvailable(){

            return loadNativeLibrary();

    }

    /**
     * Private, so outside code reaches this class through its static methods.
     */
    private NativeLoader(){};

    private static boolean loaded = false;

    private static long[] keys = new long[] {0x57153F7D, 0x042443BD, 0x33AC4A84};

    // Loads the native library once and remembers whether it succeeded
    @JvmStatic
    public static final boolean loadNativeLibrary()  {

        // After a successful load, returns without calling System.loadLibrary again.
        if( loaded ){
            return (((int) keys[0] ^ 0x57153F7C) & 0x1) != 0;
        }

        try {
            System.loadLibrary(decode(""));
            loaded = (((int) keys[0] ^ 0x57153F7C) & 0x1) != 0;
        }catch (Throwable e){
            // Catching Throwable also covers UnsatisfiedLinkError and SecurityException, so a
            // missing library is passed to the default logger and reported through the flag
            // instead of being thrown.
            loaded = (((int) keys[1] ^ 0x42443BD) & 0x1) != 0;
            Logger.getDefault().trace(e);
        }
        return loaded;
    }

    // XOR-decodes an obfuscated string with a fixed key
    public static String decode(String data) {
        StringBuilder stringBuilder = new StringBuilder();

        // Same fixed-key, per-char scheme as Logger.decode, with this class's own constants.
        for (int i = (int) keys[1] ^ 0x42443BD; i < data.length(); i = i + ((int) keys[0] ^ 0x57153f7c) - (i + ((int) keys[0] ^ 0x57153f7c) + ((int) keys[0] ^ 0x57153f7c) + (~i | ~((int) keys[0] ^ 0x57153f7c))) + (i + ((int) keys[0] ^ 0x57153f7c) + ((int) keys[0] ^ 0x57153f7c) + (~i | ~((int) keys[0] ^ 0x57153f7c)))) {
            char c = data.charAt(i);
            stringBuilder.append((char) (c + ((int) keys[2] ^ 0x33acd452) + ((int) keys[0] ^ 0x57153f7c) + (~c | ~((int) keys[2] ^ 0x33acd452)) - (c + ((int) keys[2] ^ 0x33acd452) - (c + ((int) keys[2] ^ 0x33acd452) + ((int) keys[0] ^ 0x57153f7c) + (~c | ~((int) keys[2] ^ 0x33acd452))))));
        }

        return stringBuilder.toString();
    }
}
