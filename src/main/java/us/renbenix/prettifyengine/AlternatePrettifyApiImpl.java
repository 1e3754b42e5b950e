package us.renbenix.prettifyengine;

import android.content.Context;

/**
 * The facade PGPrettifySDK picks when its second argument is false; it works as PrettifyApiImpl.
 */
public class AlternatePrettifyApiImpl extends PrettifyApiImpl {

    public AlternatePrettifyApiImpl(Context ctx) {
        super(ctx);
    }
}
