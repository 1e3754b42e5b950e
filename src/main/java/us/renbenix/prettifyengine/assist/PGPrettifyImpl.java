/*
 * Manages one EGL display, config and context through EGL10. The calls must come in order: init
 * first, then initGLContext, then addSurface or addCodecSurface, then the activate and present
 * calls. mEgl stays null until init, and the context and the two window surfaces each stay null
 * until their own create call. releaseSurface moves the context back onto its pbuffer before
 * destroying the window surfaces, and releaseContext unbinds the context before destroying the
 * pbuffer and the context.
 */
package us.renbenix.prettifyengine.assist;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * One EGL context with a small pbuffer surface, a window surface for the preview and a window
 * surface for the codec. Nothing touches EGL before init().
 */
public class PGPrettifyImpl {

    /**
     * EGL constants missing from EGL10: the context client-version attribute, the ES2 renderable
     * bit and Android's recordable attribute.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    protected EGL10 mEgl;
    protected EGLDisplay mDisplay;
    protected EGLConfig mConfig;
    protected EGLContext mContext;
    protected EGLSurface mPbufferSurface;
    protected EGLSurface mWindowSurface;
    protected EGLSurface mCodecSurface;

    /**
     * Gets and initialises the default display and chooses an RGBA8888 ES2 config that serves
     * window and pbuffer surfaces and the codec.
     */
    public void init() {
        mEgl = (EGL10) EGLContext.getEGL();
        mDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // The two-element array receives the EGL major and minor version, which are not used.
        if (!mEgl.eglInitialize(mDisplay, new int[2])) {
            throw new RuntimeException("eglInitialize failed: " + mEgl.eglGetError());
        }
        int[] attribs = {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT | EGL10.EGL_PBUFFER_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL10.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only one config is requested, and a count of zero means no config matched even if the
        // call itself succeeded.
        if (!mEgl.eglChooseConfig(mDisplay, attribs, configs, 1, count) || count[0] == 0) {
            throw new RuntimeException("eglChooseConfig failed: " + mEgl.eglGetError());
        }
        mConfig = configs[0];
    }

    /**
     * Creates the context, with version as its client version, and a 1x1 pbuffer surface, and
     * makes them current.
     */
    public void initGLContext(int version) {
        // version becomes the client version; the config was chosen as ES2-renderable, so version
        // should suit that.
        int[] contextAttribs = {EGL_CONTEXT_CLIENT_VERSION, version, EGL10.EGL_NONE};
        mContext = mEgl.eglCreateContext(mDisplay, mConfig, EGL10.EGL_NO_CONTEXT, contextAttribs);
        if (mContext == null || mContext == EGL10.EGL_NO_CONTEXT) {
            throw new RuntimeException("eglCreateContext failed: " + mEgl.eglGetError());
        }
        // A 1x1 pbuffer lets the context be current before any preview or codec surface exists.
        int[] pbufferAttribs = {EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE};
        mPbufferSurface = mEgl.eglCreatePbufferSurface(mDisplay, mConfig, pbufferAttribs);
        makeCurrent(mPbufferSurface);
    }

    public EGLContext getEGLContext() {
        return mContext;
    }

    /**
     * Releases the context and its pbuffer surface; safe before init().
     */
    public void releaseContext() {
        // Null before initGLContext and after a previous release, so repeated calls do nothing.
        if (mContext == null) {
            return;
        }
        // Unbinding first means the pbuffer and the context are not current when destroyed; EGL
        // delays the destruction of current objects.
        mEgl.eglMakeCurrent(mDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                EGL10.EGL_NO_CONTEXT);
        if (mPbufferSurface != null) {
            mEgl.eglDestroySurface(mDisplay, mPbufferSurface);
            mPbufferSurface = null;
        }
        mEgl.eglDestroyContext(mDisplay, mContext);
        mContext = null;
    }

    public void addSurface(SurfaceHolder holder) {
        // Needs init for mDisplay and mConfig; each call overwrites mWindowSurface with a new
        // surface.
        mWindowSurface = createWindowSurface(holder);
    }

    public void presentSurface() {
        // Shows the frame drawn on the preview surface; addSurface must have run first.
        mEgl.eglSwapBuffers(mDisplay, mWindowSurface);
    }

    public void addCodecSurface(Surface surface) {
        mCodecSurface = createWindowSurface(surface);
    }

    public void activateCodecGLContext() {
        // Makes the codec surface the draw target so that presentCodecSurface swaps the frame into
        // it.
        makeCurrent(mCodecSurface);
    }

    public void presentCodecSurface() {
        mEgl.eglSwapBuffers(mDisplay, mCodecSurface);
    }

    /**
     * Destroys the preview and codec surfaces, keeping the context current on its pbuffer.
     */
    public void releaseSurface() {
        if (mWindowSurface == null && mCodecSurface == null) {
            return;
        }
        // Moves to the pbuffer first so that neither surface is current when it is destroyed.
        makeCurrent(mPbufferSurface);
        if (mWindowSurface != null) {
            mEgl.eglDestroySurface(mDisplay, mWindowSurface);
            mWindowSurface = null;
        }
        if (mCodecSurface != null) {
            mEgl.eglDestroySurface(mDisplay, mCodecSurface);
            mCodecSurface = null;
        }
    }

    /**
     * Makes the context current on the preview surface, or on its pbuffer while there is none.
     */
    public void activateOurGLContext() {
        // Falls back to the pbuffer when no preview surface exists or after releaseSurface.
        makeCurrent(mWindowSurface != null ? mWindowSurface : mPbufferSurface);
    }

    public void deactivateOurGLContext() {
        // Leaves this thread with no current context; the next makeCurrent call binds it again.
        mEgl.eglMakeCurrent(mDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                EGL10.EGL_NO_CONTEXT);
    }

    /**
     * An external OES texture with linear filters and clamped edges, for camera frames.
     */
    public int createGLExtTexture() {
        // A context must be current on this thread; the texture belongs to that context.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);
        // Unbinding keeps later GL calls from changing this texture's parameters.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        return textures[0];
    }

    public void deleteGLExtTexture(int textureId) {
        GLES20.glDeleteTextures(1, new int[] {textureId}, 0);
    }

    private EGLSurface createWindowSurface(Object nativeWindow) {
        // Android's EGL10 takes a SurfaceHolder or a Surface as the native window, which is why
        // addSurface and addCodecSurface can share this helper.
        EGLSurface surface = mEgl.eglCreateWindowSurface(mDisplay, mConfig, nativeWindow,
                new int[] {EGL10.EGL_NONE});
        if (surface == null || surface == EGL10.EGL_NO_SURFACE) {
            throw new RuntimeException("eglCreateWindowSurface failed: " + mEgl.eglGetError());
        }
        return surface;
    }

    private void makeCurrent(EGLSurface surface) {
        // Draw and read both use the same surface; any failure throws with the EGL error code.
        if (!mEgl.eglMakeCurrent(mDisplay, surface, surface, mContext)) {
            throw new RuntimeException("eglMakeCurrent failed: " + mEgl.eglGetError());
        }
    }
}
