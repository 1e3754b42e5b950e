/*
 * Checks AuthManager's parsing of an encrypted auth blob and its static state. Each test clears
 * AuthManager.authInfo, feeds initAuth text produced by AuthCrypto.encrypt, and reads the key, ns
 * and secret-based encryption back. A local AES-GCM decrypt independently confirms that
 * encryptWithSecret used the secret from the blob. A later bad or wrongly keyed blob must leave
 * the earlier result in place.
 */
package us.renbenix.prettifyengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import us.renbenix.prettifyengine.crypto.AuthCrypto;

@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {

    /**
     * The payload carries key k1, ns 7 and the secret used by encryptWithSecret.
     */
    private static final String JSON = "{\"key\":\"k1\",\"ns\":7,\"secret\":\"s1\"}";

    @Before
    public void setUp() {
        // authInfo is static, so it is cleared to stop one test's result leaking into the next.
        AuthManager.authInfo = null;
    }

    /**
     * Decrypts independently of the code under test. The key is the SHA-256 of the secret, the
     * first 12 bytes are the GCM IV, and the rest is ciphertext followed by a 128-bit tag.
     */
    private static String decrypt(String text, String secret) throws Exception {
        byte[] data = Base64.decode(text, Base64.NO_WRAP);
        byte[] key = MessageDigest.getInstance("SHA-256")
                .digest(secret.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new GCMParameterSpec(128, data, 0, 12));
        return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
    }

    @Test
    public void goodTextGivesKeyNsAndSecret() throws Exception {
        AuthManager.initAuth(AuthCrypto.encrypt(JSON, AuthCrypto.AUTH_KEY));
        assertEquals("k1", AuthManager.getAuthKey());
        assertEquals(7, AuthManager.getAuthNs());
        // A round trip through the blob's secret s1 proves encryptWithSecret used that secret.
        assertEquals("hello", decrypt(AuthManager.encryptWithSecret("hello"), "s1"));
    }

    @Test
    public void badTextKeepsPreviousInfo() {
        AuthManager.initAuth("%%% not base64");
        // With nothing loaded, the getters return null and 0 and encryption returns null.
        assertNull(AuthManager.getAuthKey());
        assertEquals(0, AuthManager.getAuthNs());
        assertNull(AuthManager.encryptWithSecret("hello"));

        AuthManager.initAuth(AuthCrypto.encrypt(JSON, AuthCrypto.AUTH_KEY));
        AuthManager.initAuth("%%% not base64");
        // Encrypted under a different key, this blob is rejected like the malformed one, so k1 and
        // 7 survive.
        AuthManager.initAuth(AuthCrypto.encrypt(JSON.replace("k1", "k2"), "other key"));
        assertEquals("k1", AuthManager.getAuthKey());
        assertEquals(7, AuthManager.getAuthNs());
    }
}
