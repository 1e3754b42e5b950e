/*
 * Plain data holder for one camera frame: preview width and height, pixel bytes, screen and camera
 * orientation, the front-camera flag, input and output connections, and flags for texture reset,
 * recording and EGL rebinding.
 */
package us.renbenix.prettifyengine.entity;

public class Frame {
    /**
     * 图像宽.
     */
    public int previewW;

    /**
     * 图像高.
     */
    public int previewH;

    /**
     * 图像数据.
     */
    public byte[] pixelBuffer;

    /**
     * 屏幕方向.
     */
    public int screenOrientation;

    /**
     * 相机方向.
     */
    public int cameraOrientation;

    /**
     * 是否是前置相机.
     */
    public boolean isFrontCamera;

    /**
     * 输入控制连接.
     */
    public IInput input;

    /**
     * 输出控制连接.
     */
    public IOutput output;

    /**
     * 是否强制刷新纹理.
     */
    public boolean forceResetTexture;

    /**
     * 是否录制.
     */
    public boolean keepRecord;

    /**
     * 是否需重置EGL绑定.
     */
    public boolean resetEglBind;
}
