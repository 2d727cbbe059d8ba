/*
 * Encrypts a text payload with a fresh 256-bit symmetric key and a random 12-byte IV, then wraps
 * that key and IV with a public key, producing one Base64 string. encryptPayload drives the flow:
 * it calls aesEncrypt for the payload and getPublicKey for the wrapping key. When NativeLibLoader
 * reports the native library loaded, algorithm names and key text come from nativeUtils; otherwise
 * they come from decodeString. rsaEncrypt offers the same public-key step for raw bytes on its
 * own.
 */
package com.calveria.android.internal;

import android.os.Build;
import android.util.Base64;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public final class SecureEncryptor {

    /**
     * Source of algorithm names and public-key text, used only while NativeLibLoader.isLoaded() is
     * true.
     */
    private final NativeUtils nativeUtils;

    public SecureEncryptor(NativeUtils nativeUtils) {
        this.nativeUtils = nativeUtils;
    }

    public final String encryptPayload(@NonNull String payload) throws Exception {
        
        // Both branches run the same steps and differ only in where algorithm names come from, so
        // any change to the output layout must be made in both.
        if (NativeLibLoader.isLoaded()) {

            KeyGenerator keyGen;
            keyGen = KeyGenerator.getInstance(nativeUtils.ggc2());

            // 256 bits gives a 32-byte key, whose NO_WRAP Base64 form below is 44 characters.
            keyGen.init(256);
            
            SecretKey aesKey = keyGen.generateKey();
            
            byte[] iv; 
            // A fresh random IV is drawn on every call, so two payloads never share one; its 12
            // bytes become 16 Base64 characters.
            iv = new byte[12];

            SecureRandom random;
            random= new SecureRandom();
            random.nextBytes(iv);
            
            // The same iv and aesKey passed here are the ones wrapped below, since a receiver
            // needs both to decrypt.
            String aesEncrypted =aesEncrypt(payload,iv,aesKey);
            
            // Base64 output is pure ASCII, so both String constructors give the same text under an
            // ASCII-compatible default charset.
            String encKeyStr = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                    new String(Base64.encode(aesKey.getEncoded(), Base64.NO_WRAP), StandardCharsets.UTF_8) :
                    new String(Base64.encode(aesKey.getEncoded(), Base64.NO_WRAP));
            String encIV = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                    new String(Base64.encode(iv, Base64.NO_WRAP), StandardCharsets.UTF_8) :
                    new String(Base64.encode(iv, Base64.NO_WRAP));
            // Layout is IV first, then the separator from decodeString, then the key, e.g. 16
            // characters, separator, 44 characters.
            String keyString =encIV + decodeString("") +encKeyStr;
            
                   
            Cipher rsa;
            // getPublicKey re-parses the key on every call, and this cipher is likewise built anew
            // for each payload.
            rsa = Cipher.getInstance(decodeString(""));
            rsa.init(Cipher.ENCRYPT_MODE, getPublicKey());

            byte[] encryptedKeyBytes;
            encryptedKeyBytes = rsa.doFinal(keyString.getBytes());
            String encryptedKey = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                    new String(Base64.encode(encryptedKeyBytes, Base64.NO_WRAP), StandardCharsets.UTF_8) :
                    new String(Base64.encode(encryptedKeyBytes, Base64.NO_WRAP));
            // Ciphertext comes first, then the separator, then the wrapped key; the whole string
            // is then Base64-encoded once more, so callers get a single ASCII token without line
            // breaks.
            String masterPayload = aesEncrypted + decodeString("") + encryptedKey;
            byte[] encMasterPayload;
            encMasterPayload = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                    Base64.encode(masterPayload.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) :
                    Base64.encode(masterPayload.getBytes(), Base64.NO_WRAP);
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                    new String(encMasterPayload, StandardCharsets.UTF_8) :
                    new String(encMasterPayload);
        }
        
        KeyGenerator keyGen;
        // Fallback path when the native library is not loaded, with the algorithm name taken from
        // decodeString instead of nativeUtils.
        keyGen = KeyGenerator.getInstance(decodeString(""));
        keyGen.init(256);
        SecretKey aesKey = keyGen.generateKey();
        
        byte[] iv;
        iv = new byte[12]; 
        SecureRandom random;

        random = new SecureRandom();
        random.nextBytes(iv);
        
        String aesEncrypted = aesEncrypt(payload, iv, aesKey);
        
        String encKeyStr = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                new String(Base64.encode(aesKey.getEncoded(), Base64.NO_WRAP), StandardCharsets.UTF_8) :
                new String(Base64.encode(aesKey.getEncoded(), Base64.NO_WRAP));
        String encIV = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                new String(Base64.encode(iv, Base64.NO_WRAP), StandardCharsets.UTF_8) :
                new String(Base64.encode(iv, Base64.NO_WRAP));

        String keyString = encIV + decodeString("") + encKeyStr;

        Cipher rsa;
        rsa = Cipher.getInstance(decodeString(""));
        rsa.init(Cipher.ENCRYPT_MODE, getPublicKey());
        
        byte[] encryptedKeyBytes;
        encryptedKeyBytes = rsa.doFinal(keyString.getBytes());
        
        String encryptedKey = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                new String(Base64.encode(encryptedKeyBytes, Base64.NO_WRAP), StandardCharsets.UTF_8) :
                new String(Base64.encode(encryptedKeyBytes, Base64.NO_WRAP));
        
        String masterPayload = aesEncrypted + decodeString("") + encryptedKey;
        byte[] encMasterPayload;
        encMasterPayload = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                Base64.encode(masterPayload.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) :
                Base64.encode(masterPayload.getBytes(), Base64.NO_WRAP);
        
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                new String(encMasterPayload, StandardCharsets.UTF_8) :
                new String(encMasterPayload);
    }

    
    /**
     * Builds the wrapping key from Base64 text of DER-encoded X.509 SubjectPublicKeyInfo bytes.
     * The key is rebuilt on each call and not cached.
     */
    private PublicKey getPublicKey() throws Exception {
        if (NativeLibLoader.isLoaded()) {
            // replaceAll treats its first argument as a regular expression, and every match in the
            // native key text is replaced before Base64 decoding.
            String publicKeyPEM =
                    nativeUtils.dXNl()
                            .replaceAll(decodeString(""),
                                    decodeString(""));

            byte[] decoded;
            decoded = Base64.decode(publicKeyPEM, Base64.NO_WRAP);
            
            X509EncodedKeySpec spec;
            spec = new X509EncodedKeySpec(decoded);
            
            KeyFactory kf;
            // The key algorithm name must match the one the key bytes were made for, or
            // generatePublic throws.
            kf = KeyFactory.getInstance(nativeUtils.hpen());

            return kf.generatePublic(spec);
        }
        // Fallback to the embedded key string
        String encodedKey = decodeString("");
        // The embedded key is Base64 twice: this decode yields text, which is then cleaned and
        // decoded again to the DER bytes.
        byte[] keyBytes = Base64.decode(encodedKey, Base64.NO_WRAP);
        String publicKeyPEM = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 
                new String(keyBytes, StandardCharsets.UTF_8) : new String(keyBytes);
        
        publicKeyPEM = publicKeyPEM.replaceAll(decodeString(""), decodeString(""));

        byte[] decoded;
        decoded = Base64.decode(publicKeyPEM, Base64.NO_WRAP);
        
        X509EncodedKeySpec spec;
        spec = new X509EncodedKeySpec(decoded);
        
        KeyFactory kf;

        kf = KeyFactory.getInstance(decodeString(""));
        return kf.generatePublic(spec);
    }
    
    
   /**
    * Encrypts the whole array in one doFinal call with the same public key as encryptPayload,
    * returning NO_WRAP Base64 text. No symmetric layer is added.
    */
   public final String rsaEncrypt(byte[] data) throws Exception {

      Cipher rsa;
      rsa = Cipher.getInstance(decodeString(""));

      rsa.init(Cipher.ENCRYPT_MODE, getPublicKey());

      byte[] response;
      response = rsa.doFinal(data);
      // Both arms are identical, so this is plain Base64 on every SDK level.
      response = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
              Base64.encode(response, Base64.NO_WRAP) :
              Base64.encode(response, Base64.NO_WRAP);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                new String(response, StandardCharsets.UTF_8) :
                new String(response);
    }
    
    
    
    
    /**
     * Encrypts plainText with the given key and IV and returns the ciphertext as NO_WRAP Base64.
     * The caller owns the IV and key and must keep them to decrypt.
     */
    private String aesEncrypt(@NonNull String plainText, byte[] iv, SecretKey aesKey) throws Exception {
        
        if (NativeLibLoader.isLoaded()) {

            IvParameterSpec ivSpec;
            ivSpec = new IvParameterSpec(iv);
            
            Cipher aesCipher;
            aesCipher = Cipher.getInstance(nativeUtils.dpdG());

            aesCipher.init(Cipher.ENCRYPT_MODE, aesKey, ivSpec);

            byte[] encryptedBytes;
            // getBytes() uses the platform default charset, so non-ASCII payload text is encoded
            // by that charset.
            encryptedBytes = aesCipher.doFinal(plainText.getBytes());

            encryptedBytes = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                    Base64.encode(encryptedBytes, Base64.NO_WRAP) :
                    Base64.encode(encryptedBytes, Base64.NO_WRAP);

            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                    new String(encryptedBytes, StandardCharsets.UTF_8) :
                    new String(encryptedBytes);
        }
        
        IvParameterSpec ivSpec;
        ivSpec = new IvParameterSpec(iv);
        
        Cipher aesCipher;
        // Same cipher setup as above, but the transformation name comes from decodeString.
        aesCipher = Cipher.getInstance(decodeString(""));

        aesCipher.init(Cipher.ENCRYPT_MODE, aesKey, ivSpec);

        byte[] encryptedBytes;
        encryptedBytes = aesCipher.doFinal(plainText.getBytes());

        encryptedBytes = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                Base64.encode(encryptedBytes, Base64.NO_WRAP) : Base64.encode(encryptedBytes, Base64.NO_WRAP);

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? new String(encryptedBytes, StandardCharsets.UTF_8) : new String(encryptedBytes);
        
    }

    /**
     * Decodes an obfuscated string by XOR-ing each char with a 16-bit LFSR keystream.
     */
    public static String decodeString(String str) {
        // Seed of a 16-bit LFSR. The state steps once before each character and the character is
        // XORed with the new state, so applying the method twice restores the input. From this
        // seed the first step gives feedback 1 and state 0x88CD.
        int key = 0x119a;
        StringBuilder sb=new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            // Feedback bit is the XOR of state bits 0, 2, 3 and 5.
            char bit = (char) ((key ^ key >> 2 ^ key >> 3 ^ key >> 5) & 1);
            // Shifts right and feeds the bit in at position 15; the char cast keeps the state to
            // 16 bits.
            key = (char) (key >> 1 | bit << 15);
            char raw1 = str.charAt(i);
            sb.append((char) (raw1 ^ key));
        }
        return sb.toString();
    }

}
