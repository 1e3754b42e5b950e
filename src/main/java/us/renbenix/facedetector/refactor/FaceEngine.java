/*
 * Wraps one Facepp detector: initialize creates it and sets its rotation from the camera angles,
 * setRotation changes that rotation later, and release frees it. detect turns one frame into
 * FaceInfo entries. Each found face whose c value is at least 0.5 gets 106 points copied into a
 * reused buffer and a tilt angle computed from two of those points. Unless
 * PrettifyFlags.mirrorMode is set, its points and box are then mapped through a matrix chosen by
 * display angle and mirror flag, and FacePointMapper normalises the result. detect after release
 * returns null until initialize runs again.
 */
package us.renbenix.facedetector.refactor;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.megvii.facepp.sdk.Facepp;

import us.renbenix.facedetector.FaceInfo;
import us.renbenix.prettifyengine.ModelHolder;
import us.renbenix.prettifyengine.utils.PrettifyFlags;

public class FaceEngine {
    private Facepp facepp;

    /**
     * Reused by every face of every frame, so nothing may keep a reference to it between faces.
     */
    private float[] facePoints;

    private RectF faceRect;

    public FaceEngine() {
        // One buffer of 106 x,y pairs reused for every face; buildFaceInfo keeps a copy of it.
        facePoints = new float[106 * 2];
        faceRect = new RectF();
    }

    // 初始化引擎
    public void initialize(Context context, int displayAngle, int sensorAngle, boolean isFrontCamera) {
        FaceDetector.log.add("DM-init-" + facepp);
        // Kept across calls, so initializing again reuses the same Facepp instance unless release
        // cleared it.
        if (facepp == null) {
            facepp = new Facepp();
        }
        // release drops the buffers, so an engine initialised again needs new ones.
        if (null == facePoints) {
            facePoints = new float[106 * 2];
            faceRect = new RectF();
        }

        // 根据摄像头方向计算检测旋转角度
        int angle = 0;

        // Examples: front camera, sensor 90, display 0 gives (540 - 90) % 360 = 90; front, sensor
        // 270, display 90 gives |270 - 90| = 180; back, sensor 270, display 90 gives 360 % 360 =
        // 0; back, sensor 90, display 0 gives 90.
        if (isFrontCamera) {
            if (sensorAngle == 90) {
                angle = (540 - (displayAngle + sensorAngle)) % 360;
            } else {
                angle = Math.abs(sensorAngle - displayAngle);
            }
        } else {
            if (sensorAngle == 270) {
                angle = (270 + displayAngle) % 360;
            } else {
                angle = (displayAngle + 90) % 360;
            }
        }

        // 加载模型
        if (null != ModelHolder.faceModel) {
            // Runs only when ModelHolder.faceModel is set; the config below is applied either way.
            facepp.a(context, ModelHolder.faceModel);
        }

        Facepp.b faceppConfig = new Facepp.b();
        faceppConfig.d = 1;
        faceppConfig.a = 33;
        faceppConfig.c = 25;
        // Under PrettifyFlags.mirrorMode the computed angle is replaced by 0.
        faceppConfig.b = PrettifyFlags.mirrorMode ? 0 : angle;
        facepp.a(faceppConfig);
    }

    public void setRotation(int rotation) {
        // Does nothing before initialize or after release.
        if (null != facepp) {
            Facepp.b config = facepp.a();
            // Same rule as initialize: mirror mode forces 0 whatever rotation is passed.
            config.b = PrettifyFlags.mirrorMode ? 0 : rotation;
            facepp.a(config);
        }
    }

    // 释放引擎
    public void release() {
        FaceDetector.log.add("DM-des-"+facepp);
        // After this, detect returns null because it checks facepp first, until initialize runs
        // again.
        if (null != facepp) {
            facepp.b();
            facepp = null;
        }
        // initialize re-creates these buffers only when facePoints is null, which this line
        // ensures.
        facePoints = null;
        faceRect = null;

    }

    // 只检测传输进来的一帧
    public FaceInfo[] detect(DetectRequest<byte[]> detectRequest) {
        if (null == facepp) {
            return null;
        }
        return runDetection(detectRequest);

    }


    // 检测一帧,返回置信度足够的人脸信息,没有时返回null
    private FaceInfo[] runDetection(DetectRequest<byte[]> detectRequest) {

        byte[] frame = detectRequest.data;
        int frameWidth = detectRequest.width;
        int frameHeight = detectRequest.height;
        int displayAngle = detectRequest.displayAngle;
        boolean mirrored = detectRequest.mirrored;

        if (null == facepp) {
            return null;
        }
        Facepp.a[] faceArrays = facepp.a(frame, frameWidth, frameHeight, 2);

        // Null or empty output means no face and gives a null result, not an empty array.
        if (faceArrays == null) {
            return null;
        }

        int faceCount = faceArrays.length;
        if (faceCount <= 0) {
            return null;
        }

        // Sized for every candidate; validIndex counts the faces kept, and the array is trimmed to
        // that count at the end.
        FaceInfo[] faceInfos = new FaceInfo[faceCount];

        int validIndex=0;

        for (int i = 0; i < faceCount; i++) {
            Facepp.a face = faceArrays[i];

            // Candidates whose c is below 0.5 are skipped without advancing validIndex.
            if (face.c < 0.5) {
                continue;
            }

            // 检测106个特征点
            facepp.a(face, 106);
            PointF[] points = face.h;

            // Interleaves the 106 points into 212 floats: j = 5 reads points[2].y and j = 6 reads
            // points[3].x, so h must hold at least 106 points.
            for (int j = 0; j < facePoints.length; j++) {
                PointF p = points[j / 2]; // 0 0 1 1 2 2 3 3 4 4 5 5 6 6
                if (j % 2 == 0) {   // 偶数 xy
                    facePoints[j] = p.x;
                } else {
                    facePoints[j] = p.y; // 点的存储方式x1y1x2y2...
                }
            }

            // 计算人脸角度
            float degree = computeAngle(facePoints, mirrored, displayAngle);

            // 此处将rect直接set到faceRect,下面就直接操作faceRect了
            faceRect.set(face.g.left, face.g.top,
                    face.g.right, face.g.bottom);

            // 若检测模式不为镜像,需要用矩阵转换点和人脸框的坐标
            if (!PrettifyFlags.mirrorMode) {
                // The tilt angle was already taken from the unmapped points, so it is measured in
                // detector coordinates. The request's mirrored flag is passed as buildMatrix's
                // isFrontCamera argument.
                Matrix matrix = buildMatrix(mirrored, displayAngle, frameWidth, frameHeight);

                // mapPoints overwrites the shared buffer in place with the mapped values.
                matrix.mapPoints(facePoints); // 应用矩阵变换

                // mapRect stores the bounding box of the mapped rectangle back into faceRect.
                matrix.mapRect(faceRect);

                // Width and height are passed swapped, so buildFaceInfo divides x by frameHeight
                // and y by frameWidth, matching the x/y swap that buildMatrix ends with in its
                // rotated cases; e.g. x 240 in a 640x480 frame gives 0.5.
                faceInfos[validIndex++] = FacePointMapper.buildFaceInfo(degree,
                        faceRect, facePoints, frameHeight,frameWidth);
            } else {
                // In mirror mode the detector's coordinates are used unmapped and normalised by
                // width and height in their usual order.
                faceInfos[validIndex++] = FacePointMapper.buildFaceInfo(degree,
                        faceRect, facePoints, frameWidth,frameHeight);
            }

        }

        if (0 == validIndex) {
            return null;
        }
        // If no face was skipped, the array is returned as is; otherwise, e.g. 3 candidates with 1
        // skipped, a 2-element copy drops the trailing null.
        if (validIndex == faceCount) {
            return faceInfos;
        }
        FaceInfo[] result = new FaceInfo[validIndex];
        System.arraycopy(faceInfos,0,result,0,validIndex);
        return result;
    }

    // 按角度构造坐标转换矩阵
    private Matrix buildMatrix(boolean isFrontCamera,int angle,int inputWidth,int inputHeight) {

        // finalMatrix is the inverse of matrix followed by a 90-degree rotation and an x flip;
        // that rotate-then-flip pair maps (x, y) to (y, x). Angle 0 with isFrontCamera false, and
        // any angle other than 0, 90, 180 or 270, return the identity.
        Matrix matrix = new Matrix();
        Matrix finalMatrix = new Matrix();

        switch (angle) {
            case 0: {
                if (isFrontCamera) {
                    // This case maps (x, y) to (inputHeight - x, y) overall, e.g. (100, 40) with
                    // height 480 goes to (380, 40).
                    matrix.postRotate(90.0f);

                    matrix.postTranslate(inputHeight, 0);

                    matrix.invert(finalMatrix);

                    finalMatrix.postRotate(90.0f); // rotate->translate->invert->mirror rotate

                    finalMatrix.postScale(-1.0f, 1.0f);
                }
            }
                break;
            case 90: {
                // With isFrontCamera false and width 640, matrix maps x to 640 - x, which is its
                // own inverse, so (100, 40) ends at (40, 540); with it true only the swap applies.
                if (!isFrontCamera) {
                    matrix.postScale(-1.0f, 1.0f); // postScale X方向

                    matrix.postTranslate(inputWidth, 0); // postTranslate Y不变
                }
                matrix.invert(finalMatrix);

                finalMatrix.postRotate(90.0f);

                finalMatrix.postScale(-1.0f, 1.0f);
            }
                break;
            case 180: {
                // Net effect: isFrontCamera maps (x, y) to (x, inputWidth - y); otherwise to
                // (inputHeight - x, inputWidth - y).
                if (isFrontCamera) {
                    matrix.postRotate(-90.0f);

                    matrix.postTranslate(0, inputWidth);
                } else {
                    matrix.postRotate(90.0f);
                    matrix.postScale(1.0f, -1.0f);
                    matrix.postTranslate(inputHeight, inputWidth);

                }
                matrix.invert(finalMatrix);
                finalMatrix.postRotate(90.0f);
                finalMatrix.postScale(-1.0f, 1.0f); // postScale X方向

            }
                break;
            case 270: {
                // Net effect: isFrontCamera maps (x, y) to (inputHeight - y, inputWidth - x);
                // otherwise to (inputHeight - y, x).
                if (isFrontCamera) {
                    matrix.postScale(-1.0f,-1.0f);
                    matrix.postTranslate(inputWidth,inputHeight);
                } else {
                    matrix.postScale(1.0f,-1.0f);
                    matrix.postTranslate(0,inputHeight);
                }
                matrix.invert(finalMatrix);
                finalMatrix.postRotate(90.0f);
                finalMatrix.postScale(-1.0f, 1.0f);
            }
                break;
            default:
                break;
        }

        return finalMatrix;
    }


    // 计算脸部歪斜角度
    private float computeAngle(float[] facePoints,boolean isFrontCamera,int displayDegree) {
        // Reads point 77 (indices 154, 155) and point 74 (indices 148, 149) and measures the slope
        // of the line through them.
        float rightEyeX = facePoints[154];
        float rightEyeY = facePoints[155];

        float leftEyeX = facePoints[148];
        float leftEyeY = facePoints[149];


        float offsetX = leftEyeX - rightEyeX;
        float offsetY = leftEyeY - rightEyeY;
        float angle = 0.0f;

        if (!PrettifyFlags.mirrorMode) {

            // Equal x values would divide by zero, so the angle then stays 0.
            if (0.0f != offsetX) {
                // atan gives (-90, 90) degrees. Example: angle 10 with displayDegree 90 gives |360
                // - 100| = 260 when isFrontCamera is set, and |360 - 80| = 280 otherwise.
                angle = (float) Math.toDegrees(Math.atan(offsetY / offsetX));

                if (isFrontCamera) {
                    angle = Math.abs(360.0f - (angle + displayDegree));
                } else {
                    angle = Math.abs(360.0f - (displayDegree - angle));
                }
            }
        } else {
            // Both offsets are negated, which leaves their ratio and the atan result unchanged; no
            // display angle is applied in this mode.
            offsetX = rightEyeX - leftEyeX;
            offsetY = rightEyeY - leftEyeY;


            if (0.0f != offsetX) {
                angle = (float) Math.toDegrees(Math.atan(offsetY / offsetX));

            }
        }

        return angle;
    }



}
