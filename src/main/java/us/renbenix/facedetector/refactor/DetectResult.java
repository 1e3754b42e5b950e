/*
 * Output of one detection: found faces, the frame payload, and the frame's size and rotation.
 */
package us.renbenix.facedetector.refactor;

import us.renbenix.facedetector.FaceInfo;

public class DetectResult<T> {

    public FaceInfo[] faces;
    public T payload;
    public int faceWidth;
    public int faceHeight;
    public int faceAngle;
}
