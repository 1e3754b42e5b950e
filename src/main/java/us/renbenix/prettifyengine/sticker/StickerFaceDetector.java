/*
 * Connects a face detector to sticker placement. Each frame given to detectFrame records its size
 * and goes to the detector, which reports back through onFaceDetectFinish. That callback feeds
 * every face to the shared FaceActionRecognizer, copies the faces into the location manager's
 * reusable StickerFaceInfo slots, recomputes sticker geometry with the size stored by the latest
 * detectFrame, and hands the face list to the controller. The stored width and height are shared
 * state between the two calls, so they must be set before detect runs.
 */
package us.renbenix.prettifyengine.sticker;

import android.content.Context;

import java.util.List;

import us.renbenix.facedetector.FaceInfo;
import us.renbenix.facedetector.refactor.DetectRequest;
import us.renbenix.facedetector.refactor.DetectResult;
import us.renbenix.facedetector.refactor.FaceDetector;
import us.renbenix.facedetector.sticker.StickerFaceInfo;
import us.renbenix.facedetector.sticker.StickerLocationManager;
import us.renbenix.prettifyengine.FaceActionRecognizer;
import us.renbenix.prettifyengine.utils.PrettifyFlags;

public class StickerFaceDetector implements FaceDetector.IFaceDetectorCallback {

    private StickerLocationManager locationManager;
    private FaceDetector detector;
    private StickerController controller;

    private int imageHeight;
    private int imageWidth;

    public StickerFaceDetector(Context context, StickerController controller, StickerController.PreviewParams params, StickerLocationManager locationManager) {
        this.controller = controller;
        // The detector takes its screen and camera orientation and camera facing from the preview
        // params, and registering this object routes its results to onFaceDetectFinish.
        detector = new FaceDetector(context, params.screenOrientation, params.cameraOrientation, params.frontCamera) ;
        detector.setCallback(this);
        this.locationManager = locationManager;
    }

    public void detectFrame(DetectRequest<byte[]> request,int requestOrientation) {
        // The size is stored before detect is called so that the callback computes sticker
        // positions against this frame's dimensions.
        imageWidth = request.width ;
        imageHeight = request.height ;
        detector.detect(request, requestOrientation);
    }

    public void setRotation(int rotation) {
        // The rotation is passed straight to the detector's setFigure.
        detector.setFigure(rotation);
    }

    @Override
    public void onFaceDetectFinish(DetectResult result, int requestOrientation) {
        // A null face array means nothing was found: zero slots are kept as valid, sticker info is
        // computed with the flag false, and the controller still receives the list.
        if (result.faces == null) {
            locationManager.filterInvalidFaceInfo(0);
            // Normal mode passes height before width, and mirror mode passes width before height.
            if(!PrettifyFlags.mirrorMode){
                locationManager.computeStickerInfo(imageHeight, imageWidth,false);
            }else{
                locationManager.computeStickerInfo(imageWidth, imageHeight,false);
            }
            controller.updateStickerFaceParam(locationManager.getFaceList());
            return;
        }
        // Every detected face goes into the action recognizer before processFrame evaluates the
        // whole batch.
        for (FaceInfo faceInfo : result.faces ) {
            FaceActionRecognizer.getInstance().pushFrame(faceInfo.allFacePoint, faceInfo);
        }
        FaceActionRecognizer.getInstance().processFrame();
        int count = result.faces.length;
        List<StickerFaceInfo> list = locationManager.getFaceList();
        // Faces beyond the number of slots are dropped; for example, 3 faces and 2 slots copy only
        // faces 0 and 1.
        if (count > list.size()) {
            count = list.size();
        }
        for (int i = 0; i < count; i++) {
            StickerFaceInfo faceInfo = locationManager.getFaceList().get(i);
            copyFaceInfo(result.faces[i], faceInfo);
        }
        // The manager is told how many leading slots now hold data from this frame.
        locationManager.filterInvalidFaceInfo(count);
        if(!PrettifyFlags.mirrorMode){
            locationManager.computeStickerInfo(imageHeight, imageWidth,true);
        }else{
            locationManager.computeStickerInfo(imageWidth, imageHeight,true);
        }
        controller.updateStickerFaceParam(locationManager.getFaceList());
        // Only the first face's points are sent when the debug flag is on.
        if (PrettifyFlags.showFacePoints) {
            controller.updateFaceParam(result.faces[0].allFacePoint);
        }
    }

    @Override
    public void onPreFaceDetectFinish(DetectResult result, int requestOrientation) {

    }

    public void release() {
       // The callback is cleared first so the detector no longer reports to this object once it
       // stops.
       detector.clearCallback();
       detector.quit();
    }

    /**
     * Fields are copied into the existing slot object, so the manager keeps its own instances.
     * Fields not listed here, such as allFacePoint, keep their old values.
     */
    private void copyFaceInfo(FaceInfo src, FaceInfo target) {
        target.faceLeft = src.faceLeft ;
        target.faceTop = src.faceTop ;
        target.faceRight = src.faceRight ;
        target.faceBottom = src.faceBottom ;
        target.faceLeftX = src.faceLeftX ;
        target.faceLeftY = src.faceLeftY ;
        target.faceRightX = src.faceRightX ;
        target.faceRightY = src.faceRightY ;
        target.headTop = src.headTop ;
        target.leftEye = src.leftEye ;
        target.rightEye = src.rightEye ;
        target.leftEyeX = src.leftEyeX ;
        target.leftEyeY = src.leftEyeY ;
        target.upperLipTopX = src.upperLipTopX ;
        target.upperLipTopY = src.upperLipTopY ;
        target.upperLipBottomX = src.upperLipBottomX ;
        target.upperLipBottomY = src.upperLipBottomY ;
        target.lowerLipTopX = src.lowerLipTopX ;
        target.lowerLipTopY = src.lowerLipTopY ;
        target.lowerLipBottomX = src.lowerLipBottomX ;
        target.lowerLipBottomY = src.lowerLipBottomY ;
        target.contourChinX = src.contourChinX ;
        target.contourChinY = src.contourChinY ;
        target.mouth = src.mouth ;
        target.mouthCenterX = src.mouthCenterX ;
        target.mouthCenterY = src.mouthCenterY ;
        target.mouthLeftX = src.mouthLeftX ;
        target.mouthLeftY = src.mouthLeftY ;
        target.mouthRightX = src.mouthRightX ;
        target.mouthRightY = src.mouthRightY ;
        target.nosePoint = src.nosePoint ;
        target.noseRotation = src.noseRotation ;
        target.noseScale = src.noseScale ;
        target.noseX = src.noseX ;
        target.noseY = src.noseY ;
        target.rightEyeX = src.rightEyeX ;
        target.rightEyeY = src.rightEyeY ;
        target.faceDegree = src.faceDegree ;
        target.nasionX = src.nasionX ;
        target.nasionY = src.nasionY ;
        target.leftTopEyeLidx = src.leftTopEyeLidx ;
        target.leftTopEyeLidy = src.leftTopEyeLidy ;
        target.rightTopEyeLidx = src.rightTopEyeLidx ;
        target.rightTopEyeLidy = src.rightTopEyeLidy ;
    }
}
