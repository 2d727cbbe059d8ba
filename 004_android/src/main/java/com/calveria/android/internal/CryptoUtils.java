/*
 * Encrypts and decrypts payloads with a hybrid scheme: a fresh symmetric key and IV encrypt the
 * text, and RSA-OAEP wraps that key and IV. Algorithm names and the RSA key material come from
 * NativeUtils, so each path first checks that its native library is loaded and otherwise throws
 * UnsatisfiedLinkError. The wire form is Base64 of "payloadBase64:wrappedKeysBase64", and the
 * wrapped part decrypts to "ivBase64:keyBase64". Base64 never emits ':', so splitting on it is
 * unambiguous.
 */
package com.calveria.android.internal;

import android.util.Base64;

import androidx.annotation.NonNull;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    private NativeUtils nativeUtils;

    public CryptoUtils(@NonNull NativeUtils nativeUtils) {
        this.nativeUtils = nativeUtils;
    }

    /**
     * Reverses encryptPayload: decode the input, split off the wrapped keys, unwrap them with the
     * private key, then decrypt the payload. Input that lacks a ':' makes tokens[1] throw
     * ArrayIndexOutOfBoundsException.
     */
    public String decryptPayload(@NonNull final String input) throws Exception {
        String token = new String(decodeString(input));
        String[] tokens = split(token);
        String encryptedPayload = tokens[0];
        String decryptedKeys = decryptRSA(decodeString(tokens[1]));
        String[] keys = split(decryptedKeys);

        // Index 0 is the IV and index 1 the key, matching the order in which encryptPayload joins
        // them.
        return decryptUsingAES(encryptedPayload, keys[0], keys[1]);
    }

    public String encryptPayload(@NonNull final String input) throws Exception {

        if (!loadNativeLibrary()) {
            throw new UnsatisfiedLinkError("ndk not found");
        }

        KeyGenerator generator = KeyGenerator.getInstance(nativeUtils.getPayloadFormat());
        // A 256-bit key is 32 raw bytes, which Base64 turns into 44 characters.
        generator.init(256);
        SecretKey key = generator.generateKey();

        int ivSize = 16;
        byte[] iv = new byte[ivSize];
        SecureRandom random = new SecureRandom();
        random.nextBytes(iv);

        String encryptedPayload = encryptUsingAES(input, iv, key);
        String encodedKey = bytesToString(encode(key.getEncoded()));
        String encodedIv = bytesToString(encode(iv));
        // The 16-byte IV encodes to 24 characters, so this string is 24 + 1 + 44 = 69 bytes, which
        // must fit within the RSA key's OAEP plaintext limit.
        String keys = encodedIv + ":" + encodedKey;
        String encryptedKeys = encryptRSA(keys.getBytes());

        return bytesToString(encodeString(encryptedPayload + ":" + encryptedKeys));
    }

    private boolean loadNativeLibrary() {
        return nativeUtils.isLibraryLoaded();
    }

    private PrivateKey getPrivateKey() throws Exception {

        if (!loadNativeLibrary()) {
            throw new UnsatisfiedLinkError("ndk not found");
        }

        String pkcs8Pem = nativeUtils.getPv();
        // Strips line breaks and spaces so that a wrapped Base64 block decodes in one piece.
        pkcs8Pem = pkcs8Pem.replaceAll("\\s+", "");
        byte[] pkcs8EncodedBytes = decodeString(pkcs8Pem);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(pkcs8EncodedBytes);
        KeyFactory kf = KeyFactory.getInstance(nativeUtils.getKeyFormat());
        return kf.generatePrivate(keySpec);
    }

    private PublicKey getPublicKey() throws Exception {

        if (!loadNativeLibrary()) {
            throw new UnsatisfiedLinkError("ndk not found");
        }

        String pkcs8Pem = nativeUtils.getPb();
        pkcs8Pem = pkcs8Pem.replaceAll("\\s+", "");
        byte[] pkcs8EncodedBytes = decodeString(pkcs8Pem);
        // The public key bytes are parsed as X.509 SubjectPublicKeyInfo, unlike the PKCS#8 private
        // key.
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(pkcs8EncodedBytes);
        KeyFactory kf = KeyFactory.getInstance(nativeUtils.getKeyFormat());
        return kf.generatePublic(keySpec);
    }

    private String decryptRSA(final byte[] encryptedBytes) throws Exception {

        // Must use the same padding as encryptRSA, or unwrapping fails.
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        cipher.init(Cipher.DECRYPT_MODE, getPrivateKey());
        byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
        return new String(decryptedBytes);
    }

    private String encryptRSA(final byte[] encodedBytes) throws Exception {

        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, getPublicKey());
        byte[] encryptedBytes = cipher.doFinal(encodedBytes);
        return bytesToString(encode(encryptedBytes));
    }

    private String decryptUsingAES(@NonNull final String input, @NonNull final String ivString, @NonNull final String keyString) {

        if (!loadNativeLibrary()) {
            throw new UnsatisfiedLinkError("ndk not found");
        }

        // This decode sits outside the try, so malformed Base64 here throws
        // IllegalArgumentException to the caller instead of yielding an empty string.
        byte[] base64decodedByteArray = decodeString(input);

        try {

            byte[] keyBytes = decodeString(keyString);
            byte[] ivBytes = decodeString(ivString);

            SecretKey key = new SecretKeySpec(keyBytes, nativeUtils.getPayloadFormat());
            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);

            Cipher cipher = Cipher.getInstance(nativeUtils.getPayloadTransformation());
            cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
            byte[] decodedByteArray = cipher.doFinal(base64decodedByteArray);

            return bytesToString(decodedByteArray);

        } catch (Exception e) {
            // Any key, IV or cipher failure is logged and reported through InternalLogger, and the
            // method then returns an empty string.
            InternalLogger.getInstance().error(e);
        }

        return "";
    }

    private String encryptUsingAES(@NonNull final String input, byte[] iv, SecretKey key) throws Exception {

        if (!loadNativeLibrary()) {
            throw new UnsatisfiedLinkError("ndk not found");
        }

        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance(nativeUtils.getPayloadTransformation());
        cipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);
        // decryptUsingAES must use the same NativeUtils transformation with this IV for the round
        // trip to succeed.
        byte[] encryptedByte = cipher.doFinal(input.getBytes());
        return bytesToString(encode(encryptedByte));
    }

    private String bytesToString(byte[] bytes) throws Exception {
        return new String(bytes, "UTF-8");
    }

    /**
     * NO_WRAP matches the encoding side, which never inserts line breaks.
     */
    private byte[] decodeString(@NonNull String input) {
        return Base64.decode(input, Base64.NO_WRAP);
    }

    private byte[] encodeString(@NonNull String str) throws Exception {
        return Base64.encode(str.getBytes("UTF-8"), Base64.NO_WRAP);
    }

    private byte[] encode(@NonNull byte[] input) {
        return Base64.encode(input, Base64.NO_WRAP);
    }

    private String[] split(String string) {
        return string.split(":");
    }
}
