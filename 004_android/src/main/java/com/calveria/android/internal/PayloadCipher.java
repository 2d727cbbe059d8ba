/*
 * Turns strings and maps into Base64 ciphertext. encrypt makes a fresh 256-bit symmetric key and a
 * 12-byte IV, and encrypts the text with them through aesEncrypt. It then encrypts the IV and key
 * together under the public key from getPublicKey and Base64-wraps the joined result; rsaEncrypt
 * does only that public-key step on raw bytes. encryptMap and decryptMap are a matched pair: they
 * serialize a map and seal it under a caller-given key string, with the IV stored in front of the
 * ciphertext. Algorithm names and key text come from NativeUtils when NativeLoader reports it
 * available, otherwise from decodeString.
 */
package com.calveria.android.internal;

import android.os.Build;
import android.util.Base64;

import androidx.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class PayloadCipher {
    /**
     * Only read when NativeLoader.isNativeAvailable() is true; every other path uses decodeString
     * constants instead.
     */
    private final NativeUtils nativeUtils;
    public PayloadCipher(NativeUtils nativeUtils) {
        this.nativeUtils = nativeUtils;
    }

    /**
     * Encrypts the given plaintext with a random 256-bit key and a random 12-byte IV.
     * The Base64-encoded IV and key are encrypted with the public key and appended to
     * the Base64-encoded ciphertext; the whole result is Base64-encoded again.
     *
     * @param plaintext The plaintext to encrypt
     * @return A Base64 string holding the encrypted payload and the wrapped IV and key
     * @throws Exception
     */
    public final String encrypt(@NonNull final String plaintext) throws Exception {
        // A new key is generated on each call, so two payloads never share a symmetric key.
        KeyGenerator keyGenerator = KeyGenerator.getInstance(NativeLoader.isNativeAvailable() ? nativeUtils.ggc2() : decodeString(""));
        keyGenerator.init(256);
        SecretKey secretKey = keyGenerator.generateKey();

        byte[] iv = new byte[12];
        // The IV is also new on each call; the receiver can only get it from the wrapped block
        // built below.
        new SecureRandom().nextBytes(iv);

        String encData = aesEncrypt(plaintext, iv, secretKey);

        // Both branches give the same text, because Base64 output is ASCII; they differ only in
        // naming UTF-8 or using the platform default charset.
        String b64SecretKey= Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? new String(Base64.encode(secretKey.getEncoded(),Base64.NO_WRAP), StandardCharsets.UTF_8) : new String(Base64.encode(secretKey.getEncoded(),Base64.NO_WRAP));
        String b64IvKey= Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? new String(Base64.encode(iv,Base64.NO_WRAP), StandardCharsets.UTF_8) : new String(Base64.encode(iv,Base64.NO_WRAP));
        String transformation = decodeString("");

        // The IV comes first, then the separator, then the key, and the receiver must split the
        // block in that order.
        String keyAndIV = b64IvKey + decodeString("") + b64SecretKey;

        Cipher rsaCipher = Cipher.getInstance(transformation);
        rsaCipher.init(Cipher.ENCRYPT_MODE, this.getPublicKey());
        byte[]keyAndIvBytes=keyAndIV.getBytes();
        // Base64 of the 12-byte IV is 16 characters and of the 32-byte key 44, so this single
        // doFinal call takes 60 characters plus the separator.
        byte[] wrappedKey = rsaCipher.doFinal(keyAndIvBytes);
        byte[]wrappedKeyBytes=Base64.encode(wrappedKey,Base64.NO_WRAP);
        String b64WrappedKey;
        b64WrappedKey = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? new String(wrappedKeyBytes, StandardCharsets.UTF_8) : new String(wrappedKeyBytes);
        // The symmetric ciphertext comes before the wrapped key, and the outer Base64 turns both
        // halves and the separator into one token.
        String joined = encData + decodeString("") + b64WrappedKey;
        byte[]cipherBytes=Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Base64.encode(joined.getBytes(StandardCharsets.UTF_8),Base64.NO_WRAP) : Base64.encode(joined.getBytes(),Base64.NO_WRAP);
        String cipherText;
        cipherText = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? new String(cipherBytes, StandardCharsets.UTF_8) : new String(cipherBytes);
       return cipherText;
    }

    /**
     * Rebuilds the key on every call, with no caching. The native text is Base64-decoded once into
     * X.509 key bytes. The fallback constant is Base64-decoded one extra time before the same
     * replacement and decode.
     */
    private PublicKey getPublicKey() throws Exception {
            if (NativeLoader.isNativeAvailable()){
                String rawKey = nativeUtils.dXNl();
            // replaceAll treats its first argument as a regular expression, not literal text.
            String b64Key = rawKey.replaceAll(decodeString(""),decodeString(""));
            byte[] keyBytes = Base64.decode(b64Key, Base64.NO_WRAP);
            X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
            KeyFactory kf = KeyFactory.getInstance(nativeUtils.hpen());
            return kf.generatePublic(spec);
        }
        String rawKey = decodeString("");
        String b64Key = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? new String(Base64.decode(rawKey,Base64.NO_WRAP), StandardCharsets.UTF_8) : new String(Base64.decode(rawKey,Base64.NO_WRAP))).replaceAll(decodeString(""), decodeString(""));

        byte[] keyBytes = Base64.decode(b64Key, Base64.NO_WRAP);
        X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
        KeyFactory kf = KeyFactory.getInstance(decodeString(""));

        return kf.generatePublic(spec);
    }

    /**
     * Encrypts the bytes directly under the public key with no symmetric layer, so the input must
     * fit a single public-key operation.
     */
    public final String rsaEncrypt(byte[] plaintext) throws Exception {
        String transformation = decodeString("");
        Cipher rsaCipher = Cipher.getInstance(transformation);
        rsaCipher.init(Cipher.ENCRYPT_MODE, this.getPublicKey());

        byte[] encrypted = rsaCipher.doFinal(plaintext);
        byte[] encoded = Base64.encode(encrypted, Base64.NO_WRAP);
        String b64Ciphertext;
        b64Ciphertext = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? new String(encoded, StandardCharsets.UTF_8) : new String(encoded);
        return b64Ciphertext;
    }

    /**
     * Builds its parameters with IvParameterSpec, and plaintext.getBytes() uses the platform
     * default charset.
     */
    private String aesEncrypt(@NonNull String plaintext, byte[] iv, SecretKey secretKey) throws Exception {
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        Cipher c = Cipher.getInstance(NativeLoader.isNativeAvailable() ? nativeUtils.dpdG() : decodeString(""));

        c.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
        byte[] encrypted = c.doFinal(plaintext.getBytes());
        byte[] encoded = Base64.encode(encrypted, Base64.NO_WRAP);
        String b64Ciphertext = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? new String(encoded, StandardCharsets.UTF_8) : new String(encoded);
        return b64Ciphertext;
    }

    /**
     * Values in the map must be serializable, or writeObject throws. Like any other failure,
     * including a key length the cipher rejects, that exception falls to the catch.
     */
    public static String encryptMap(@NonNull final Map<String, Object> plainMap, final String keyStr) {
        try {
            try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
                 ObjectOutputStream oos = new ObjectOutputStream(bos)) {
                oos.writeObject(plainMap);
                oos.flush();
                byte[] plainBytes = bos.toByteArray();

                SecretKeySpec secretKeySpec = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? new SecretKeySpec(keyStr.getBytes(StandardCharsets.UTF_8), decodeString("")) : new SecretKeySpec(keyStr.getBytes(), decodeString(""));

                byte[] iv = new byte[12];
                new SecureRandom().nextBytes(iv);

                // From KITKAT on, a GCM spec with a 128-bit tag is used, below it a plain IV spec.
                // decryptMap picks the same way, so data only opens on the same side of that
                // check.
                AlgorithmParameterSpec paramSpec = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? new GCMParameterSpec(128, iv) : new IvParameterSpec(iv);
                Cipher aesCipher = Cipher.getInstance(decodeString(""));
                aesCipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, paramSpec);
                byte[] ciphertext = aesCipher.doFinal(plainBytes);

                // IV followed by the ciphertext
                byte[] combined = new byte[12 + ciphertext.length];
                System.arraycopy(iv, 0, combined, 0, 12);
                System.arraycopy(ciphertext, 0, combined, 12, ciphertext.length);
                return Base64.encodeToString(combined, Base64.DEFAULT);
            }
        } catch (Exception ee) {
            // Failure returns decodeString's result instead of throwing, so callers always receive
            // a String.
            return decodeString("");
        }
    }

    /**
     * Reverses encryptMap. Every failure gives a new empty HashMap, so a wrong key, corrupt input
     * and an empty stored map all look the same to the caller.
     */
    public final Map<String, Object> decryptMap(@NonNull final String s, final String keyStr) {
        try {
            byte[] ivAndCiphertext = Base64.decode(s, Base64.NO_WRAP);
            // Fewer than 12 bytes cannot even hold the IV.
            if (ivAndCiphertext.length < 12) {
                return new HashMap<>();
            }
            byte[] iv = new byte[12];
            // For example, 40 decoded bytes split into a 12-byte IV and 28 bytes of ciphertext.
            byte[] ciphertext = new byte[ivAndCiphertext.length - 12];
            System.arraycopy(ivAndCiphertext, 0, iv, 0, 12);
            System.arraycopy(ivAndCiphertext, 12, ciphertext, 0, ciphertext.length);

            AlgorithmParameterSpec paramSpec = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? new GCMParameterSpec(128, iv) : new IvParameterSpec(iv);
            SecretKeySpec secretKeySpec = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    ? new SecretKeySpec(keyStr.getBytes(StandardCharsets.UTF_8), decodeString(""))
                    : new SecretKeySpec(keyStr.getBytes(), decodeString(""));

            Cipher aesCipher = Cipher.getInstance(decodeString(""));
            aesCipher.init(Cipher.DECRYPT_MODE, secretKeySpec, paramSpec);
            // In the GCM case, doFinal checks the tag and throws on a wrong key or altered bytes;
            // the outer catch turns that into an empty map.
            byte[] plaintext = aesCipher.doFinal(ciphertext);
            try (ByteArrayInputStream bis = new ByteArrayInputStream(plaintext);
                 ObjectInputStream ois = new ObjectInputStream(bis)) {
                // The cast is unchecked; a stream holding some other type throws
                // ClassCastException, which the inner catch maps to an empty map.
                return (Map) ois.readObject();
            } catch (Exception ee) {
                return new HashMap<>();
            }
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    public static String decodeString(String input) {
        StringBuilder builder = new StringBuilder();
        // each character is XORed with a fixed key and with its position
        for (int index = 0; index < input.length(); index++) {
            final char character = input.charAt(index);
            // XOR is its own inverse, so running this function twice returns the input, and it
            // serves to encode as well as decode. The modulo only matters past index 65534; at
            // index 70000 the position term is 4465.
            builder.append((char) ((character ^ 8418) ^ index % 65535));
        }

        return builder.toString();
    }

}
