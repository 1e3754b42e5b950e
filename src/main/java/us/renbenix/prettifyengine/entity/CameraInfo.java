package us.renbenix.prettifyengine.entity;

/**
 * Preview size and orientations of the camera that feeds the frames.
 */
public class CameraInfo {
    public int previewWidth;
    public int previewHeight;
    public int cameraOri;
    public int screenOri;
    public boolean isFront;
}
