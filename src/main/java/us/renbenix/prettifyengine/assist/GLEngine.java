package us.renbenix.prettifyengine.assist;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The EGL context manager shared through PrettifyEngineHolder, with a render thread for posted
 * tasks. The thread starts with the engine; EGL is touched only from init() on.
 */
public class GLEngine extends PGPrettifyImpl {

    private final HandlerThread mRenderThread;
    private final Handler mRenderHandler;

    public GLEngine() {
        mRenderThread = new HandlerThread("GLEngine-render");
        mRenderThread.start();
        mRenderHandler = new Handler(mRenderThread.getLooper());
    }

    public void postTaskOnRenderThread(Runnable task) {
        mRenderHandler.post(task);
    }

    /**
     * Releases the surfaces, the context and the display, then stops the render thread after the
     * tasks already posted. Safe before init().
     */
    public void destroy() {
        releaseSurface();
        releaseContext();
        if (mEgl != null) {
            mEgl.eglTerminate(mDisplay);
            mEgl = null;
        }
        mRenderThread.quitSafely();
    }
}
