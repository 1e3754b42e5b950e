/*
 * Contract for an EGL context and its surfaces: creating and releasing the context, attaching and
 * presenting preview or codec surfaces, making the context current, external textures, and posting
 * tasks to a render thread.
 */
package us.renbenix.prettifyengine.interfaces;

import android.view.Surface;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLContext;

public interface IContextManagerApi {

    void initGLContext(int flag);

    EGLContext getEGLContext();

    void finalEnd();

    void releaseContext();


    void addSurface(SurfaceHolder surface);

    void presentSurface();

    void addCodecSurface(Surface surface);

    void activateCodecGLContext();

    void presentCodecSurface();

    void releaseSurface();


    void activateOurGLContext();

    void deactivateOurGLContext();

    int createGLExtTexture();

    void deleteGLExtTexture(int textureId);

    void postTaskOnRenderThread(Runnable task);
}
