/*
 * Exposes native methods backed by a library loaded at construction, and lazily caches two native
 * results per instance. getCache and getCachedToken each use double-checked locking on the
 * instance monitor over a volatile field, so the native call normally runs once and later reads
 * skip the lock. decodeString derives its loop parameters by XORing the static keys with fixed
 * masks, then transforms the input characters at the positions it visits.
 */
package com.calveria.android.internal;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class NativeUtils {
    /**
     * Stays null until the first getCache call; after that it holds a read-only map that is never
     * replaced.
     */
    private volatile Map<String, String> cache;
    private volatile String cachedToken;
    // Constants from which the parameters of decodeString are derived
    private static long[] keys = new long[4];

    static {
        keys[0] = 1914197443L;
        keys[1] = 1617725573L;
        keys[2] = 752130013L;
        keys[3] = 844704374L;
    }

    /**
     * Loads the native library before any native method of this instance can be called.
     */
    public NativeUtils() {
        NativeLoader.loadNativeLibrary();
    }

    public native String dXNl();

    public native String ggc2();

    public native String hpen();

    public native String dpdG();

    public native boolean jb2R();

    public native boolean cgZn();

    public native boolean hc2U();

    public native boolean zdHJ();

    public native boolean pbmc();

    public native boolean nJvb();

    public native boolean nYmF();

    public native boolean zZTY();

    public native boolean uY29();

    public native boolean jYW1();

    public native boolean lcmE();

    public native boolean gb3I();

    public native boolean bmQg();

    public native boolean dSBh();

    public native Map<String, String> r4q0();

    public native boolean cHAg();

    public native boolean iB3b();

    public native boolean b3Jr();

    public native boolean cyBm();

    public native boolean hdGN();

    public native boolean aW5l();

    public native boolean kZXI();

    public native int ubHk(int value);

    public native String kIGF(String input);

    public native String gd2F(String input);

    public native void oaXM(String name, String value);

    public native String h0IG();

    public native boolean wgc2();

    public native boolean gbWF();

    public native boolean cTWF();

    public native boolean hcHB();

    public native int udWF(String input);

    public native String vdCB();

    public native boolean rIHR();

    public native int dCB3();

    public native String oZSB(Context context);

    public native String tZSB(Context context);

    public native String bHkg(Context context);

    private native Map<String, String> q0m1();

    public native String m3kt();

    private native String q0m2();

    public final Map<String, String> getCache() {

        // The volatile field is read once into a local, so the fast path does a single volatile
        // read.
        Map<String, String> map = cache;

        if (map != null) {

            return map;

        } else {

            synchronized (this) {

                // Checked again under the lock, because another thread may have filled the cache
                // after the unsynchronized read.
                if (cache == null) {

                    Map<String, String> nativeMap = q0m1();

                    // The native map is copied into a LinkedHashMap, which keeps its order, and
                    // wrapped read-only. A null or empty result becomes the empty map, so cache is
                    // never left null and q0m1 is not retried.
                    if (nativeMap != null && !nativeMap.isEmpty()) {

                        cache = Collections.unmodifiableMap(new LinkedHashMap<>(nativeMap));

                    } else {

                        cache = Collections.emptyMap();

                    }

                }

                return cache;

            }

        }

    }

    public final String getCachedToken() {

        String token = cachedToken;

        if (token != null) {

            return token;

        } else {

            synchronized (this) {

                // Checked again under the lock for the same reason as in getCache.
                if (cachedToken == null) {

                    String nativeToken = q0m2();

                    // A null native token is replaced with the output of decodeString, so
                    // cachedToken becomes non-null and q0m2 is not called again.
                    if (nativeToken == null) {
                        nativeToken = decodeString("");
                    }

                    cachedToken = nativeToken;

                }

                return cachedToken;

            }

        }

    }

    public static String decodeString(String str) {
        // Each parameter is a key XORed with its own mask, so changing any key changes the start
        // index, offset, step or modulus.
        int index = (int) ((long) keys[0]) ^ 0x721855c3;
        int step = ((int) ((long) keys[2]) ^ 0x2cd497dc);
        int offset = ((int) ((long) keys[1]) ^ 0x606c993e);
        int modulus = ((int) ((long) keys[3]) ^ 0x3259d589);
        StringBuilder sb = new StringBuilder();
        while (index < str.length()) {
            char c = str.charAt(index);
            // Algebraically, this expression reduces to ((c ^ offset) + 2 * step - 2) ^ (index %
            // modulus), truncated to a char. The output therefore depends on the character's
            // position as well as on the character itself.
            sb.append((char) (c + offset + step + (~c | ~offset)
                    - (c + offset - (c + offset + step + (~c | ~offset)))
                    ^ index % modulus));
            // The added and subtracted terms cancel, even with int wraparound, so the net update
            // is index += step.
            index = index + step - (index + step + step + (~index | ~step))
                    + (index + step + step + (~index | ~step));
        }


        return sb.toString();
    }


}
