/*
 * Implements IContextManagerApi on a private PGPrettifyImpl owned by each instance, forwarding
 * each GL context and surface call to it rather than to the shared engine in PrettifyEngineHolder.
 * Instances therefore share no engine state with each other or with PGContextManager.
 */
package us.renbenix.prettifyengine;

import android.view.Surface;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLContext;

import us.renbenix.prettifyengine.assist.PGPrettifyImpl;
import us.renbenix.prettifyengine.interfaces.IContextManagerApi;

public class PGContextManager2 implements IContextManagerApi {

    /**
     * Created together with the instance, and init is called on it in the constructor before any
     * other method can reach it.
     */
    private PGPrettifyImpl mPGImpl = new PGPrettifyImpl();

    public PGContextManager2() {
        mPGImpl.init();
    }

    @Override
    public void initGLContext(int textureId) {
        mPGImpl.initGLContext(textureId);
    }

    @Override
    public EGLContext getEGLContext() {
        return mPGImpl.getEGLContext();
    }

    @Override
    public void finalEnd() {

    }

    @Override
    public void releaseContext() {
        // Releasing here touches only this instance's PGPrettifyImpl; no holder reference or
        // counting is involved.
        mPGImpl.releaseContext();
    }

    @Override
    public void addSurface(SurfaceHolder holder) {
        mPGImpl.addSurface(holder);
    }

    @Override
    public void presentSurface() {
        mPGImpl.presentSurface();
    }

    @Override
    public void addCodecSurface(Surface surface) {
        mPGImpl.addCodecSurface(surface);
    }

    @Override
    public void activateCodecGLContext() {
        mPGImpl.activateCodecGLContext();
    }

    @Override
    public void presentCodecSurface() {
        mPGImpl.presentCodecSurface();
    }

    @Override
    public void releaseSurface() {
        mPGImpl.releaseSurface();

    }

    @Override
    public void activateOurGLContext() {
        mPGImpl.activateOurGLContext();
    }

    @Override
    public void deactivateOurGLContext() {
        mPGImpl.deactivateOurGLContext();
    }

    @Override
    public int createGLExtTexture() {
        return mPGImpl.createGLExtTexture();
    }

    @Override
    public void deleteGLExtTexture(int textureId) {
        mPGImpl.deleteGLExtTexture(textureId);
    }

    @Override
    public void postTaskOnRenderThread(Runnable task) {

    }

}
