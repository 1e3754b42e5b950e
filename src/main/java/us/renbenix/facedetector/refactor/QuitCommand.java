/*
 * When fired, releases the face engine it was built with; it holds no other state.
 */
package us.renbenix.facedetector.refactor;

/**
 * Releases the engine.
 */
public class QuitCommand extends AbsFaceDetectorCommand {

    public QuitCommand(FaceEngine engine) {
        super(engine);
    }

    @Override
    public void fire() {
        engine.release();
    }
}
