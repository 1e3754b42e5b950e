/*
 * When run on the worker thread, this command passes its public figure value to the engine's
 * setRotation, so figure must be set before fire is called.
 */
package us.renbenix.facedetector.refactor;

/**
 * Changes the detection rotation.
 */
public class FigureCommand extends AbsFaceDetectorCommand {

    public int figure;

    public FigureCommand(FaceEngine engine) {
        super(engine);
    }

    @Override
    public void fire() {
        engine.setRotation(figure);
    }
}
