/*
 * Turns one face's 212-float point buffer (106 x,y pairs) and its box into a FaceInfo of
 * coordinates normalised by the frame size passed in. getPointX and getPointY locate a point in
 * the flat buffer. buildFaceInfo copies the whole buffer, then divides each chosen point's x by
 * frameWidth and y by frameHeight. The caller chooses which dimension each divide uses through the
 * order of the two size arguments.
 */
package us.renbenix.facedetector.refactor;

import android.graphics.RectF;

import us.renbenix.facedetector.EyePoints;
import us.renbenix.facedetector.FaceInfo;
import us.renbenix.facedetector.MouthPoints;

/**
 * 人脸关键点映射类
 */
public class FacePointMapper {


    /**
     * Point k of face index sits at index * 212 + 2k; e.g. index 0, point 26 reads element 52.
     */
    public static float getPointX(int index, int point, float[] facePoints) {
        return facePoints[index * 106 * 2 + (point << 1)];
    }

    /**
     * The y of the same point is the next element, e.g. point 26 reads element 53.
     */
    public static float getPointY(int index, int point, float[] facePoints) {
        return facePoints[index * 106 * 2 + 1 + (point << 1)];
    }

    public static FaceInfo buildFaceInfo(float degree,RectF faceRect,float[] facePoints,int frameWidth, int frameHeight) {
        FaceInfo faceInfo = new FaceInfo();

        // A copy: the engine reuses its buffer for the next face and the next frame.
        faceInfo.allFacePoint = facePoints.clone();

        faceInfo.leftEye = new EyePoints();
        faceInfo.rightEye = new EyePoints();

        faceInfo.mouth = new MouthPoints();

        // Fixed at 0, so only the first 212 values are read.
        final int index=0;

        // Example: a box left of 120 with frameWidth 480 gives faceLeft 0.25.
        faceInfo.faceLeft = faceRect.left/frameWidth;
        faceInfo.faceTop = faceRect.top/frameHeight;
        faceInfo.faceRight = faceRect.right/frameWidth;
        faceInfo.faceBottom = faceRect.bottom/frameHeight;

        faceInfo.faceLeftX = getPointX(index,26,facePoints)/frameWidth;
        faceInfo.faceLeftY = getPointY(index,26,facePoints)/frameHeight;
        faceInfo.faceRightX = getPointX(index,6,facePoints)/frameWidth;
        faceInfo.faceRightY = getPointY(index,6,facePoints)/frameHeight;

        faceInfo.leftEyeX = getPointX(index, 77,facePoints)/frameWidth;
        faceInfo.leftEyeY = getPointY(index, 77,facePoints)/frameHeight;

        faceInfo.leftTopEyeLidx = getPointX(index, 75,facePoints)/frameWidth;
        faceInfo.leftTopEyeLidy = getPointY(index, 75,facePoints)/frameHeight;

        faceInfo.rightTopEyeLidx = getPointX(index, 72,facePoints)/frameWidth;
        faceInfo.rightTopEyeLidy = getPointY(index, 72,facePoints)/frameHeight;

        faceInfo.rightEyeX = getPointX(index, 74,facePoints)/frameWidth;
        faceInfo.rightEyeY = getPointY(index, 74,facePoints)/frameHeight;

        faceInfo.mouthLeftX = getPointX(index, 90,facePoints)/frameWidth;
        faceInfo.mouthLeftY = getPointY(index, 90,facePoints)/frameHeight;
        faceInfo.mouthRightX = getPointX(index, 84,facePoints)/frameWidth;
        faceInfo.mouthRightY = getPointY(index, 84,facePoints)/frameHeight;
        // Averages the already normalised x values, so no further divide is needed; the y instead
        // averages the raw y of points 98 and 102, then divides by frameHeight.
        faceInfo.mouthCenterX = (faceInfo.mouthLeftX+faceInfo.mouthRightX)/2.0f;
        faceInfo.mouthCenterY = (getPointY(index,98,facePoints)+getPointY(index,102,facePoints))/2.0f/frameHeight;

        faceInfo.noseX = getPointX(index,46,facePoints)/frameWidth;
        faceInfo.noseY = getPointY(index,46,facePoints)/frameHeight;

        faceInfo.upperLipTopX = getPointX(index, 87,facePoints)/frameWidth;
        faceInfo.upperLipTopY = getPointY(index, 87,facePoints)/frameHeight;
        faceInfo.upperLipBottomX = getPointX(index, 98,facePoints)/frameWidth;
        faceInfo.upperLipBottomY = getPointY(index, 98,facePoints)/frameHeight;

        faceInfo.lowerLipTopX = getPointX(index, 102,facePoints)/frameWidth;
        faceInfo.lowerLipTopY = getPointY(index, 102,facePoints)/frameHeight;
        faceInfo.lowerLipBottomX = getPointX(index, 93,facePoints)/frameWidth;
        faceInfo.lowerLipBottomY = getPointY(index, 93,facePoints)/frameHeight;

        faceInfo.contourChinX = getPointX(index, 16,facePoints)/frameWidth;
        faceInfo.contourChinY = getPointY(index, 16,facePoints)/frameHeight;

        faceInfo.nasionX = getPointX(index, 43,facePoints)/frameWidth;
        faceInfo.nasionY = getPointY(index, 43,facePoints)/frameHeight;

        // Derived from the box top plus a fixed 0.1 in normalised units, not from any point.
        faceInfo.headTop = faceInfo.faceTop+0.1f;

        faceInfo.faceDegree = degree;

        return faceInfo;
    }
}
