/*
 * Input for one detection: frame data with its size, rotation, mirror flag and camera angles.
 */
package us.renbenix.facedetector.refactor;

public class DetectRequest<T> {
    public T data;
    public int width;
    public int height;
    public int rotation;
    public boolean mirrored;
    public int displayAngle;
    public int sensorAngle;
}
