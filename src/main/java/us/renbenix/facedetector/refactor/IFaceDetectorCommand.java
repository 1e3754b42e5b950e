package us.renbenix.facedetector.refactor;

/**
 * One unit of work run on the detector's worker thread.
 */
public interface IFaceDetectorCommand {
    void fire();
}
