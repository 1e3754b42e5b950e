package us.renbenix.prettifyengine.crypto;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM over Base64 text. The text is the 12-byte IV followed by the cipher text; the AES key
 * is the SHA-256 of the key string.
 */
public class AuthCrypto {

    /**
     * The key that the auth text handed to AuthManager.initAuth is encrypted with.
     */
    public static final String AUTH_KEY = "us.renbenix.prettifyengine.auth";

    private static final int IV_LENGTH = 12;

    /**
     * Throws when the text is not Base64 or was not encrypted with AUTH_KEY.
     */
    public static String decrypt(String str) throws Exception {
        byte[] data = Base64.decode(str, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, keyOf(AUTH_KEY),
                new GCMParameterSpec(128, data, 0, IV_LENGTH));
        byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }

    /**
     * Returns null if encryption fails, for example with a null secret.
     */
    public static String encrypt(String str, String secret) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, keyOf(secret), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(str.getBytes(StandardCharsets.UTF_8));
            byte[] out = ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array();
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static SecretKeySpec keyOf(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }
}
