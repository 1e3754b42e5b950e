package us.renbenix.prettifyengine.entity;

/**
 * Auth info parsed from the decrypted JSON.
 */
public class AuthenticateInfo {
    private String key;
    private int ns;
    private String secret;

    public String getKey() {
        return key;
    }

    public int getNs() {
        return ns;
    }

    public String getSecret() {
        return secret;
    }
}
