/*
 * Runs one frame through the engine and wraps the faces, the frame bytes and the frame size in a
 * DetectResult for the callback. request and orientation must be set before fire, which
 * FaceDetector does before queuing the command.
 */
package us.renbenix.facedetector.refactor;

import us.renbenix.facedetector.FaceInfo;

public class DetectCommand extends AbsFaceDetectorCommand {
    public DetectRequest<byte[]> request;

    public int orientation;

    public DetectCommand(FaceEngine engine) {
        super(engine);
    }

    @Override
    public void fire() {
        // 需要识别的数据 byte[],预览的 width=preview width,height=preview height

        FaceInfo[] faceInfos = engine.detect(request);

        // 带回的结果信息包括face信息以及request信息
        DetectResult<byte[]> detectResult = new DetectResult<>();

        // faces may be null when the engine finds no face or has been released; the callback still
        // runs.
        detectResult.faces = faceInfos;

        detectResult.payload = request.data;

        detectResult.faceWidth = request.width;
        detectResult.faceHeight = request.height;
        detectResult.faceAngle = request.rotation;

        if (null != callback) {
            callback.finish(detectResult, orientation);
        }
    }

}
