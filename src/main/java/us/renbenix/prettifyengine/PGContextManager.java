/*
 * Implements the GL context calls of IContextManagerApi by forwarding each one to the GLEngine
 * shared through PrettifyEngineHolder. Construction acquires the holder's main reference and
 * initialises the engine. finalEnd drops that reference; once the codec reference is also gone,
 * the holder destroys the engine and getEngine returns null. Every other method must therefore run
 * between construction and finalEnd, or while a codec reference is still held.
 */
package us.renbenix.prettifyengine;

import android.view.Surface;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLContext;

import us.renbenix.prettifyengine.interfaces.IContextManagerApi;

public class PGContextManager implements IContextManagerApi {

    public PGContextManager() {
        // acquire(false) creates the engine only if none exists, but init is then called on the
        // shared engine every time an instance is built, including when the codec side created the
        // engine first.
        PrettifyEngineHolder.acquire(false);
        PrettifyEngineHolder.getEngine().init();
    }

    @Override
    public EGLContext getEGLContext() {
        return PrettifyEngineHolder.getEngine().getEGLContext();
    }

    @Override
    public void finalEnd() {
        // The main reference is a single flag, not a count, so one finalEnd call releases it for
        // every PGContextManager instance at once.
        PrettifyEngineHolder.release(false);
    }

    @Override
    public void initGLContext(int textureId) {
        PrettifyEngineHolder.getEngine().initGLContext(textureId);
    }

    @Override
    public void releaseContext() {
        PrettifyEngineHolder.getEngine().releaseContext();
    }

    @Override
    public void addSurface(SurfaceHolder holder) {
        PrettifyEngineHolder.getEngine().addSurface(holder);
    }

    @Override
    public void presentSurface() {
        PrettifyEngineHolder.getEngine().presentSurface();
    }

    @Override
    public void addCodecSurface(Surface surface) {
        PrettifyEngineHolder.getEngine().addCodecSurface(surface);
    }

    @Override
    public void activateCodecGLContext() {
        PrettifyEngineHolder.getEngine().activateCodecGLContext();
    }

    @Override
    public void presentCodecSurface() {
        PrettifyEngineHolder.getEngine().presentCodecSurface();
    }

    @Override
    public void releaseSurface() {
        PrettifyEngineHolder.getEngine().releaseSurface();
    }

    @Override
    public void activateOurGLContext() {
        PrettifyEngineHolder.getEngine().activateOurGLContext();
    }

    @Override
    public void deactivateOurGLContext() {
        PrettifyEngineHolder.getEngine().deactivateOurGLContext();
    }

    @Override
    public int createGLExtTexture() {
        return PrettifyEngineHolder.getEngine().createGLExtTexture();
    }

    @Override
    public void deleteGLExtTexture(int textureId) {
        PrettifyEngineHolder.getEngine().deleteGLExtTexture(textureId);
    }

    @Override
    public void postTaskOnRenderThread(Runnable task) {
        PrettifyEngineHolder.getEngine().postTaskOnRenderThread(task);
    }
}
