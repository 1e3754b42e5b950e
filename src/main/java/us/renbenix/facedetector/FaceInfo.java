/*
 * Carries one detected face for callers: a face box, head top and feature centres as float fields,
 * plus nested EyePoints and MouthPoints holding the detailed landmarks. createDefault fills a
 * centred fallback face from the EVALUATE_ constants. getFaceRect scales the box fractions into a
 * pixel Rect for a given display size. movePosition relocates the eye and mouth centres while
 * dragging their landmark points along by the same offset. The success flag is only stored,
 * returned and printed here.
 */
package us.renbenix.facedetector;

import android.graphics.PointF;
import android.graphics.Rect;

import us.renbenix.facedetector.model.FaceModel;

/**
 * 向外提供的结果模型
 */

public class FaceInfo {

    /**
     * Default face width as a fraction of the frame; it equals faceRight - faceLeft in
     * createDefault (0.78 - 0.22 = 0.56).
     */
    public static final float DEFAULT_FACE_WIDTH = 0.56f;
    public static final float DEFAULT_FACE_HEIGHT = 0.6f;
    /**
     * Offsets in frame fractions that createDefault uses to place the eyes below the face top and
     * inward from the face sides, and to place the head top above the face top.
     */
    public static final float EVALUATE_EYE_TO_FACE_TOP = 0.1f;
    public static final float EVALUATE_EYE_TO_FACE_BOARDER = 0.1f;
    public static final float EVALUATE_FACE_TOP_TO_HEAD_TOP = 0.1f;

    /**
     * The box fields are treated as fractions of the display size by getFaceRect, which multiplies
     * them by width or height; createDefault fills them on the same scale.
     */
    public float headTop;
    public float faceLeft;
    public float faceTop;
    public float faceRight;
    public float faceBottom;
    public float leftEyeX;
    public float leftEyeY;
    public float leftTopEyeLidx;
    public float leftTopEyeLidy;
    public float rightTopEyeLidx;
    public float rightTopEyeLidy;
    public float rightEyeX;
    public float rightEyeY;
    public float noseX;
    public float noseY;
    public float mouthLeftX;
    public float mouthLeftY;
    public float mouthRightX;
    public float mouthRightY;
    public float mouthCenterX;
    public float mouthCenterY;

    // 额外的脸部属性
    public float faceLeftX;
    public float faceLeftY;
    public float faceTopX;
    public float faceTopY;
    public float faceBottomX;
    public float faceBottomY;
    public float faceRightX;
    public float faceRightY;
    public float nasionX;
    public float nasionY;

    public float[] allFacePoint;

    public float upperLipTopX;
    public float upperLipTopY;
    public float upperLipBottomX;
    public float upperLipBottomY;
    public float lowerLipTopX;
    public float lowerLipTopY;
    public float lowerLipBottomX;
    public float lowerLipBottomY;
    public float contourChinX;
    public float contourChinY;
    public float faceDegree;

    // 人脸检查是否成功
    private boolean mIsCheckSuccess;

    /**
     * Only stored here; getIsCheckSuccess returns it and toString prints it.
     */
    public void setIsCheckSuccess(boolean isSuccess) {
        this.mIsCheckSuccess = isSuccess;
    }


    public boolean getIsCheckSuccess(){
        return mIsCheckSuccess;
    }
    /**
     左眼结果
     */
    public EyePoints leftEye;
    /**
     右眼结果
     */
    public EyePoints rightEye;
    /**
     嘴巴结果
     */
    public MouthPoints mouth;

    /**
     鼻子缩放系数
     */
    public float noseScale;
    /**
     鼻子旋转角度
     */
    public float noseRotation;
    /**
     鼻子位置
     */
    public PointF nosePoint;
    public FaceModel faceLandmarks;

    /**
     * Builds a fallback face with fixed fractions: eyes at (0.22 + 0.1, 0.43 + 0.1) = (0.32, 0.53)
     * and (0.78 - 0.1, 0.53), head top at 0.43 - 0.1 = 0.33. leftEye, rightEye and mouth stay
     * null, so movePosition cannot be called on this result until they are set.
     */
    public static FaceInfo createDefault() {
        FaceInfo item = new FaceInfo();
        item.faceLeft = 0.22f;
        item.faceRight = 0.78f;
        item.faceTop = 0.43F;
        item.faceBottom = 0.8f;
        item.leftEyeX = item.faceLeft + EVALUATE_EYE_TO_FACE_BOARDER;
        item.leftEyeY = item.faceTop + EVALUATE_EYE_TO_FACE_TOP;
        item.rightEyeX = item.faceRight - EVALUATE_EYE_TO_FACE_BOARDER;
        item.rightEyeY = item.faceTop + EVALUATE_EYE_TO_FACE_TOP;

        item.headTop = item.faceTop - EVALUATE_FACE_TOP_TO_HEAD_TOP;
        return item;
    }

    @Override
    public String toString() {
        // Prints the box, centres, nose values, success flag and the nested points through their
        // own toString, with null shown as "null"; the eyelid, contour, lip, nasion and degree
        // fields, allFacePoint and faceLandmarks are left out.
        return "FaceInfoRate{" +
                "headTop=" + headTop +
                ", faceLeft=" + faceLeft +
                ", faceTop=" + faceTop +
                ", faceRight=" + faceRight +
                ", faceBottom=" + faceBottom +
                ", leftEyeX=" + leftEyeX +
                ", leftEyeY=" + leftEyeY +
                ", rightEyeX=" + rightEyeX +
                ", rightEyeY=" + rightEyeY +
                ", noseX=" + noseX +
                ", noseY=" + noseY +
                ", mouthLeftX=" + mouthLeftX +
                ", mouthLeftY=" + mouthLeftY +
                ", mouthRightX=" + mouthRightX +
                ", mouthRightY=" + mouthRightY +
                ", mouthCenterX=" + mouthCenterX +
                ", mouthCenterY=" + mouthCenterY +
                ", mIsCheckSuccess=" + mIsCheckSuccess +
                ", leftEye=" + leftEye +
                ", rightEye=" + rightEye +
                ", mouth=" + mouth +
                ", noseScale=" + noseScale +
                ", noseRotation=" + noseRotation +
                ", nosePoint=" + nosePoint +
                '}';
    }

    /**
     * 移动眼睛和嘴巴的位置，并同步平移对应的关键点
     */
    public void movePosition(float leftEyeX,float leftEyeY, float rightEyeX,float rightEyeY,
                float mouthCenterX,float mouthCenterY){
        // Each offset is taken before its field is overwritten; assigning first would make it zero
        // and leave the points in place. Example: stored leftEyeX 0.32 and new 0.35 give an offset
        // of 0.03.
        float tempLeftEyeOffsetX = leftEyeX - this.leftEyeX;
        float tempLeftEyeOffsetY = leftEyeY - this.leftEyeY;
        this.leftEyeX = leftEyeX;
        this.leftEyeY = leftEyeY;


        float tempRightEyeOffsetX = rightEyeX - this.rightEyeX;
        float tempRightEyeOffsetY = rightEyeY - this.rightEyeY;
        this.rightEyeX = rightEyeX;
        this.rightEyeY = rightEyeY;

        float tempMouthCenterOffsetX = mouthCenterX - this.mouthCenterX;
        float tempMouthCenterOffsetY = mouthCenterY - this.mouthCenterY;
        this.mouthCenterX = mouthCenterX;
        this.mouthCenterY = mouthCenterY;

        // The offset is added as is to each of the eight points, so those points must use the same
        // units as the centre fields. leftEye, rightEye and mouth must be non-null, and leftEye
        // and rightEye must be distinct objects, or the shared points are shifted twice.
        this.leftEye.innerCorner.x += tempLeftEyeOffsetX;
        this.leftEye.innerCorner.y += tempLeftEyeOffsetY;
        this.leftEye.outerCorner.x += tempLeftEyeOffsetX;
        this.leftEye.outerCorner.y += tempLeftEyeOffsetY;
        this.leftEye.upperLine.x += tempLeftEyeOffsetX;
        this.leftEye.upperLine.y += tempLeftEyeOffsetY;
        this.leftEye.lowerLine.x += tempLeftEyeOffsetX;
        this.leftEye.lowerLine.y += tempLeftEyeOffsetY;
        this.leftEye.pupil.x += tempLeftEyeOffsetX;
        this.leftEye.pupil.y += tempLeftEyeOffsetY;
        this.leftEye.lashInnerCorner.x += tempLeftEyeOffsetX;
        this.leftEye.lashInnerCorner.y += tempLeftEyeOffsetY;
        this.leftEye.lashCenter.x += tempLeftEyeOffsetX;
        this.leftEye.lashCenter.y += tempLeftEyeOffsetY;
        this.leftEye.lashOuterCorner.x += tempLeftEyeOffsetX;
        this.leftEye.lashOuterCorner.y += tempLeftEyeOffsetY;

        this.rightEye.innerCorner.x += tempRightEyeOffsetX;
        this.rightEye.innerCorner.y += tempRightEyeOffsetY;
        this.rightEye.outerCorner.x += tempRightEyeOffsetX;
        this.rightEye.outerCorner.y += tempRightEyeOffsetY;
        this.rightEye.upperLine.x += tempRightEyeOffsetX;
        this.rightEye.upperLine.y += tempRightEyeOffsetY;
        this.rightEye.lowerLine.x += tempRightEyeOffsetX;
        this.rightEye.lowerLine.y += tempRightEyeOffsetY;
        this.rightEye.pupil.x += tempRightEyeOffsetX;
        this.rightEye.pupil.y += tempRightEyeOffsetY;
        this.rightEye.lashInnerCorner.x += tempRightEyeOffsetX;
        this.rightEye.lashInnerCorner.y += tempRightEyeOffsetY;
        this.rightEye.lashCenter.x += tempRightEyeOffsetX;
        this.rightEye.lashCenter.y += tempRightEyeOffsetY;
        this.rightEye.lashOuterCorner.x += tempRightEyeOffsetX;
        this.rightEye.lashOuterCorner.y += tempRightEyeOffsetY;


        // The mouth offset also moves the five nose points, since MouthPoints holds them. Other
        // fields such as noseX, mouthLeftX, nosePoint and the face box are not updated.
        this.mouth.noseTop.x += tempMouthCenterOffsetX;
        this.mouth.noseTop.y += tempMouthCenterOffsetY;
        this.mouth.noseTip.x += tempMouthCenterOffsetX;
        this.mouth.noseTip.y += tempMouthCenterOffsetY;
        this.mouth.noseBottom.x += tempMouthCenterOffsetX;
        this.mouth.noseBottom.y += tempMouthCenterOffsetY;
        this.mouth.noseLeft.x += tempMouthCenterOffsetX;
        this.mouth.noseLeft.y += tempMouthCenterOffsetY;
        this.mouth.noseRight.x += tempMouthCenterOffsetX;
        this.mouth.noseRight.y += tempMouthCenterOffsetY;
        this.mouth.upperLipTop.x += tempMouthCenterOffsetX;
        this.mouth.upperLipTop.y += tempMouthCenterOffsetY;
        this.mouth.upperLipBottom.x += tempMouthCenterOffsetX;
        this.mouth.upperLipBottom.y += tempMouthCenterOffsetY;
        this.mouth.lowerLipTop.x += tempMouthCenterOffsetX;
        this.mouth.lowerLipTop.y += tempMouthCenterOffsetY;
        this.mouth.lowerLipBottom.x += tempMouthCenterOffsetX;
        this.mouth.lowerLipBottom.y += tempMouthCenterOffsetY;
        this.mouth.mouthLeftCorner.x += tempMouthCenterOffsetX;
        this.mouth.mouthLeftCorner.y += tempMouthCenterOffsetY;
        this.mouth.mouthRightCorner.x += tempMouthCenterOffsetX;
        this.mouth.mouthRightCorner.y += tempMouthCenterOffsetY;
        this.mouth.chin.x += tempMouthCenterOffsetX;
        this.mouth.chin.y += tempMouthCenterOffsetY;
    }


    /**
     * 根据宽高得到人脸框
     *
     * @param showWidth 显示宽度
     * @param showHeight 显示高度
     */
    public static Rect getFaceRect(float showWidth, float showHeight, FaceInfo faceInfoEntity) {
        // Each product is truncated to int: with showWidth 1080 and the default faceLeft 0.22 and
        // faceRight 0.78, left = (int) 237.6 = 237 and right = (int) 842.4 = 842. Passing null for
        // faceInfoEntity throws NullPointerException.
        Rect rect = new Rect();
        rect.left = (int) (showWidth * faceInfoEntity.faceLeft);
        rect.top = (int) ( showHeight * faceInfoEntity.faceTop);
        rect.right = (int) (showWidth * faceInfoEntity.faceRight);
        rect.bottom = (int) ( showHeight * faceInfoEntity.faceBottom);

        return rect;
    }
}
