/*
 * Stores the context, display and sensor angles and the front-camera flag given by setParams, and
 * fire hands them to engine.initialize. If setParams was never called, fire passes a null context,
 * zero angles and false.
 */
package us.renbenix.facedetector.refactor;

import android.content.Context;

/**
 * Sets the engine up with the camera's angles.
 */
public class InitCommand extends AbsFaceDetectorCommand {

    private Context context;
    private int displayAngle;
    private int sensorAngle;
    private boolean isFrontCamera;

    public InitCommand(FaceEngine engine) {
        super(engine);
    }

    public void setParams(Context context, int displayAngle, int sensorAngle, boolean isFrontCamera) {
        this.context = context;
        this.displayAngle = displayAngle;
        this.sensorAngle = sensorAngle;
        this.isFrontCamera = isFrontCamera;
    }

    @Override
    public void fire() {
        engine.initialize(context, displayAngle, sensorAngle, isFrontCamera);
    }
}
