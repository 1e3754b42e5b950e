/*
 * Decrypts an encoded string with AuthCrypto, parses the resulting JSON into a static
 * AuthenticateInfo with Gson, and hands out its key, ns and secret to callers. The accessors
 * return null or 0 until initAuth has succeeded.
 */
package us.renbenix.prettifyengine;

import com.google.gson.Gson;

import us.renbenix.prettifyengine.crypto.AuthCrypto;
import us.renbenix.prettifyengine.entity.AuthenticateInfo;

public class AuthManager {
    public static AuthenticateInfo authInfo;

    
    public static void initAuth(String str)
    {
        try
        {
            // If decryption or parsing throws, the exception is only printed and the assignment
            // below never runs, so authInfo keeps its previous value.
            String rst = AuthCrypto.decrypt(str);
            Gson gson = new Gson();
            authInfo = gson.fromJson(rst, AuthenticateInfo.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public static String getAuthKey()
    {
        if (authInfo!=null)
        {
            return authInfo.getKey();
        }
       return null;
    }

    public static int getAuthNs()
    {
        if (authInfo!=null)
        {
            return authInfo.getNs();
        }
        return 0;
    }

    public static String encryptWithSecret(String str)
    {

        if (authInfo == null)
        {
            return null;
        }

        String rst = AuthCrypto.encrypt(str, authInfo.getSecret());
        return rst;
    }
}
