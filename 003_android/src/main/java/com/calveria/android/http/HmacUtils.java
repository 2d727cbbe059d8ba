package com.calveria.android.http;

import com.calveria.android.internal.Logger;

import java.nio.ByteOrder;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtils {

    private static final char[] LOWER_HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private static final char[] UPPER_HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Two-step HMAC: the secret keys a hash of the timestamp, and that hex digest then keys the
     * hash of the JSON.
     */
    public static String sign(Long timestamp,
                       String json,
                       String secret) {
        String signature = "";
        try {
            signature = hmacSha256(
                    json,
                    hmacSha256(
                            timestamp.toString(), // seed
                            secret)); // key
        } catch (GeneralSecurityException e) {
            Logger.getDefault().trace(e);
        }
        return signature;
    }

    public static String hmacSha256(String text, String key) throws GeneralSecurityException {
        // Key and text use the platform default charset through getBytes.
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "HmacSHA256");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(keySpec);
        byte[] rawHmac = mac.doFinal(text.getBytes());
        return HmacUtils.toHex(rawHmac);
    }

    public static String toHex(byte[] data, boolean toUpperCase, ByteOrder byteOrder) {
        // Each byte becomes two characters, so a 32-byte HMAC gives 64 hex characters.
        char[] chars = new char[data.length * 2];
        char[] digits = toUpperCase ? UPPER_HEX_DIGITS : LOWER_HEX_DIGITS;

        for (int i = 0; i < data.length; ++i) {
            // Little-endian output walks the bytes from last to first.
            int index = byteOrder == ByteOrder.BIG_ENDIAN ? i : data.length - i - 1;
            // Masking with 15 drops sign extension, e.g. byte 0xAB (-85) gives 'a' then 'b'.
            chars[i << 1] = digits[data[index] >> 4 & 15];
            chars[(i << 1) + 1] = digits[data[index] & 15];
        }
        return new String(chars);
    }

    /**
     * Lowercase, big-endian output.
     */
    public static String toHex(byte[] data) {
        return toHex(data, false, ByteOrder.BIG_ENDIAN);
    }
}
