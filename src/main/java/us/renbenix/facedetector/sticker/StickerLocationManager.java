/*
 * Turns per-face landmark positions into placement data for each face's sticker layers. A caller
 * sizes faceLists with initStickerFaceCount, fills each StickerFaceInfo's fractional landmarks and
 * stickerLayerInfo map, then calls filterInvalidFaceInfo with the current face count and
 * computeStickerInfo with the frame size. computeStickerInfo first scales every face's landmarks
 * to pixels, then for each tracked face derives eye distance and the eye–mouth center, sizes and
 * offsets every sticker from its anchor landmark, rotates its center around that anchor by the
 * face angle, and normalizes the result against the larger frame side. Stickers on untracked
 * faces, and all stickers when detection failed, get the fixed normalized value 10.0 instead.
 */
package us.renbenix.facedetector.sticker;

import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.Iterator;

import us.renbenix.prettifyengine.utils.PrettifyFlags;

public class StickerLocationManager {
    /**
     * Number of leading faceLists entries that computeStickerInfo processes; set by
     * filterInvalidFaceInfo and clamped there to the list size.
     */
    private int mTrackedFaceCount = 0;

    /**
     * Indexed by face; entries are reused across frames while the count stays the same, so their
     * sticker maps persist between calls.
     */
    public ArrayList<StickerFaceInfo> faceLists = new ArrayList<StickerFaceInfo>();

    /**
     * Rebuilds only when the size differs: the same count keeps the existing StickerFaceInfo
     * objects and their sticker maps, while a new count discards them all and starts over with
     * empty maps. A count of 0 yields an empty list, and a negative count makes the ArrayList
     * constructor throw IllegalArgumentException.
     */
    public void initStickerFaceCount(int faceCount) {
        if (faceLists.size() != faceCount) {
            faceLists.clear();
            faceLists = new ArrayList<StickerFaceInfo>(faceCount);
            for (int index = 0; index < faceCount; index++) {
                StickerFaceInfo faceInfo = new StickerFaceInfo();
                faceLists.add(faceInfo);
            }
        }
    }

    /**
     * Returns the live list itself, so callers write landmarks and sticker layers straight into
     * the objects this manager reads.
     */
    public ArrayList<StickerFaceInfo> getFaceList() {
        return faceLists;
    }


    /**
     * 根据人脸数量，重新过滤位置相关参数
     */
    public void filterInvalidFaceInfo(int facesCount) {

        // Clamps the count to the list size: with 3 entries, facesCount 5 tracks 3 faces and
        // resets none, while facesCount 1 tracks 1 face and resets entries 1 and 2 below.
        mTrackedFaceCount = facesCount;
        if (mTrackedFaceCount > faceLists.size()) {
            mTrackedFaceCount = faceLists.size();
        }

        if (mTrackedFaceCount < faceLists.size()) {
            // Stickers of untracked faces get the same 10.0 normalized value used when detection
            // fails, instead of keeping the positions from an earlier frame.
            for (int i = facesCount; i < faceLists.size(); i++) {
                Iterator<StickerDetail> it = faceLists.get(i).stickerLayerInfo.values().iterator();
                while (it.hasNext()) {
                    StickerDetail stickerDetail = it.next();
                    stickerDetail.mNormalizationX = 10.0f;
                    stickerDetail.mNormalizationY = 10.0f;
                }

            }
        }
    }

    /**
     * Only the first mTrackedFaceCount faces are processed. That count starts at 0, so nothing
     * is computed until filterInvalidFaceInfo has set it.
     */
    public void computeStickerInfo(int videoWidth, int videoHeight, boolean detectInfoOK) {
        // Converts the landmarks of every face in faceLists, not only the tracked ones, from
        // fractions of the frame to pixels, since all the math below works in pixel units.
        transformCoordinate(videoWidth, videoHeight);
        for (int faceIndex = 0; faceIndex < mTrackedFaceCount; faceIndex++) {
            StickerFaceInfo faceInfo = faceLists.get(faceIndex);
            // 底图贴纸的绝对位置
            float eyeAndMouthCenterX = (faceInfo.leftEyeXDistanceX + faceInfo.rightEyeXDistanceX) / 2;
            float eyeAndMouthCenterY = (faceInfo.leftEyeXDistanceY + faceInfo.rightEyeXDistanceY) / 2;
            faceInfo.eyeAndMouthCenterX = (eyeAndMouthCenterX + faceInfo.mouthCenterDistanceX) / 2.0f;
            faceInfo.eyeAndMouthCenterY = (eyeAndMouthCenterY + faceInfo.mouthCenterDistanceY) / 2.0f;
            // 眼睛间距
            float ex = (faceInfo.leftEyeXDistanceX - faceInfo.rightEyeXDistanceX);
            float ey = (faceInfo.leftEyeXDistanceY - faceInfo.rightEyeXDistanceY);
            faceInfo.eyeDistance = (float) (Math.sqrt(ex * ex + ey * ey));

            Iterator<StickerDetail> it = faceInfo.stickerLayerInfo.values().iterator();
            while (it.hasNext()) {
                StickerDetail stickerDetail = it.next();
                // When detection failed, each sticker only gets the 10.0 normalized value; its
                // size, scale, center and angle keep whatever the previous call left, although
                // eyeDistance and the eye–mouth center above were still updated.
                if (!detectInfoOK) {
                    stickerDetail.mNormalizationX = 10.0f;
                    stickerDetail.mNormalizationY = 10.0f;
                    continue;
                }
                // Relative sizes are percentages of the eye distance: eyes 200 px apart with the
                // defaults 150 and 93.75 give 300 by 187.5 px.
                stickerDetail.stickerTextScreenWidth = faceInfo.eyeDistance / 100 * stickerDetail.stickerTextRelaWidth;
                stickerDetail.stickerTextScreenHeight = faceInfo.eyeDistance / 100 * stickerDetail.stickerTextRelaHeight;
                /**
                 * 如果是左右眼睛的位置 需要乘以贴纸系数 相加
                 */
                if (stickerDetail.type.equals("LE")) {
                    // The type string picks the anchor landmark, and type must be non-null or
                    // equals throws. The offset adds Vx percent along X and subtracts Vy percent
                    // from Y, so a positive Vy moves toward smaller pixel rows: left eye at
                    // (400,300), distance 200 and the defaults -76.5 and 90 give (247,120).
                    stickerDetail.stickerTextureAbsVx = faceInfo.leftEyeXDistanceX + faceInfo.eyeDistance / 100 * stickerDetail.stickerTextureVx;
                    stickerDetail.stickerTextureAbsVy = faceInfo.leftEyeXDistanceY - faceInfo.eyeDistance / 100 * stickerDetail.stickerTextureVy;
                } else if (stickerDetail.type.equals("RE")) {
                    stickerDetail.stickerTextureAbsVx = faceInfo.rightEyeXDistanceX + faceInfo.eyeDistance / 100 * stickerDetail.stickerTextureVx;
                    stickerDetail.stickerTextureAbsVy = faceInfo.rightEyeXDistanceY - faceInfo.eyeDistance / 100 * stickerDetail.stickerTextureVy;
                } else if (stickerDetail.type.equals("N")) {
                    stickerDetail.stickerTextureAbsVx = faceInfo.noseX + faceInfo.eyeDistance / 100 * stickerDetail.stickerTextureVx;
                    stickerDetail.stickerTextureAbsVy = faceInfo.noseY - faceInfo.eyeDistance / 100 * stickerDetail.stickerTextureVy;
                } else if (stickerDetail.type.equals("TM")) {
                    stickerDetail.stickerTextureAbsVx = faceInfo.mouth.upperLipTop.x + faceInfo.eyeDistance / 100 * stickerDetail.stickerTextureVx;
                    stickerDetail.stickerTextureAbsVy = faceInfo.mouth.upperLipTop.y - faceInfo.eyeDistance / 100 * stickerDetail.stickerTextureVy;
                } else if (stickerDetail.type.equals("BM")) {
                    stickerDetail.stickerTextureAbsVx = faceInfo.mouth.lowerLipBottom.x + faceInfo.eyeDistance / 100 * stickerDetail.stickerTextureVx;
                    stickerDetail.stickerTextureAbsVy = faceInfo.mouth.lowerLipBottom.y - faceInfo.eyeDistance / 100 * stickerDetail.stickerTextureVy;
                } else if (stickerDetail.type.equals("J")) {
                    stickerDetail.stickerTextureAbsVx = faceInfo.mouth.chin.x + faceInfo.eyeDistance / 100 * stickerDetail.stickerTextureVx;
                    stickerDetail.stickerTextureAbsVy = faceInfo.mouth.chin.y - faceInfo.eyeDistance / 100 * stickerDetail.stickerTextureVy;
                } else if (stickerDetail.type.equals("LF")) {
                    stickerDetail.stickerTextureAbsVx = faceInfo.faceLeftX + faceInfo.eyeDistance / 100 * stickerDetail.stickerTextureVx;
                    stickerDetail.stickerTextureAbsVy = faceInfo.faceLeftY - faceInfo.eyeDistance / 100 * stickerDetail.stickerTextureVy;
                } else if (stickerDetail.type.equals("RF")) {
                    stickerDetail.stickerTextureAbsVx = faceInfo.faceRightX + faceInfo.eyeDistance / 100 * stickerDetail.stickerTextureVx;
                    stickerDetail.stickerTextureAbsVy = faceInfo.faceRightY - faceInfo.eyeDistance / 100 * stickerDetail.stickerTextureVy;
                } else if (stickerDetail.type.equals("LTEL")) {
                    stickerDetail.stickerTextureAbsVx = faceInfo.leftTopEyeLidx + faceInfo.eyeDistance / 100 * stickerDetail.stickerTextureVx;
                    stickerDetail.stickerTextureAbsVy = faceInfo.leftTopEyeLidy - faceInfo.eyeDistance / 100 * stickerDetail.stickerTextureVy;
                } else if (stickerDetail.type.equals("RTEL")) {
                    stickerDetail.stickerTextureAbsVx = faceInfo.rightTopEyeLidx + faceInfo.eyeDistance / 100 * stickerDetail.stickerTextureVx;
                    stickerDetail.stickerTextureAbsVy = faceInfo.rightTopEyeLidy - faceInfo.eyeDistance / 100 * stickerDetail.stickerTextureVy;
                } else if (stickerDetail.type.equals("OH")) {
                    stickerDetail.stickerTextureAbsVx = faceInfo.nasionX + faceInfo.eyeDistance / 100 * stickerDetail.stickerTextureVx;
                    stickerDetail.stickerTextureAbsVy = faceInfo.nasionY - faceInfo.eyeDistance / 100 * stickerDetail.stickerTextureVy;
                } else {
                    // Any type not matched above anchors at the eye–mouth center computed earlier.
                    stickerDetail.stickerTextureAbsVx = faceInfo.eyeAndMouthCenterX + faceInfo.eyeDistance / 100 * stickerDetail.stickerTextureVx;
                    stickerDetail.stickerTextureAbsVy = faceInfo.eyeAndMouthCenterY - faceInfo.eyeDistance / 100 * stickerDetail.stickerTextureVy;
                }

                /**
                 * 这里的缩放系数要转换一下个 底图缩放系数本身是有初始大小的
                 */
                stickerDetail.mStickerTexScaleX = (stickerDetail.stickerTextScreenWidth / stickerDetail.stickerTextAbsWidth) - 0.1f;
                // Scale is the screen size over the texture's own size minus a fixed 0.1; with the
                // defaults, X is 300/200 − 0.1 = 1.4 and Y is 187.5/125 − 0.1 = 1.4.
                stickerDetail.mStickerTexScaleY = (stickerDetail.stickerTextScreenHeight / stickerDetail.stickerTextAbsHeight) - 0.1f;

                // 算出绝对的中心点 //底图绝对位置加上贴纸宽的一半
                stickerDetail.mStickerTexCenterX = stickerDetail.stickerTextureAbsVx + stickerDetail.stickerTextScreenWidth / 2;
                stickerDetail.mStickerTexCenterY = stickerDetail.stickerTextureAbsVy + stickerDetail.stickerTextScreenHeight / 2;

                /**
                 * 通过点变换来算出来贴纸绝对旋转点
                 */
                float[] sPoint = {stickerDetail.mStickerTexCenterX, stickerDetail.mStickerTexCenterY};
                // A fresh matrix per sticker rotates the center by faceDegree around the same
                // anchor chosen above, so both type chains must list the same cases for offset and
                // pivot to agree.
                Matrix sMatrix = new Matrix();
                sMatrix.reset();
                if (stickerDetail.type.equals("LE")) {
                    sMatrix.postRotate(faceInfo.faceDegree, faceInfo.leftEyeXDistanceX,
                            faceInfo.leftEyeXDistanceY);
                } else if (stickerDetail.type.equals("RE")) {
                    sMatrix.postRotate(faceInfo.faceDegree, faceInfo.rightEyeXDistanceX,
                            faceInfo.rightEyeXDistanceY);
                } else if (stickerDetail.type.equals("N")) {
                    sMatrix.postRotate(faceInfo.faceDegree, faceInfo.noseX, faceInfo.noseY);
                } else if (stickerDetail.type.equals("TM")) {
                    sMatrix.postRotate(faceInfo.faceDegree, faceInfo.mouth.upperLipTop.x, faceInfo.mouth.upperLipTop.y);
                } else if (stickerDetail.type.equals("BM")) {
                    sMatrix.postRotate(faceInfo.faceDegree, faceInfo.mouth.lowerLipBottom.x, faceInfo.mouth.lowerLipBottom.y);
                } else if (stickerDetail.type.equals("J")) {
                    sMatrix.postRotate(faceInfo.faceDegree, faceInfo.mouth.chin.x, faceInfo.mouth.chin.y);
                } else if (stickerDetail.type.equals("LF")) {
                    sMatrix.postRotate(faceInfo.faceDegree, faceInfo.faceLeftX, faceInfo.faceLeftY);
                } else if (stickerDetail.type.equals("RF")) {
                    sMatrix.postRotate(faceInfo.faceDegree, faceInfo.faceRightX, faceInfo.faceRightY);
                } else if (stickerDetail.type.equals("LTEL")) {
                    sMatrix.postRotate(faceInfo.faceDegree, faceInfo.leftTopEyeLidx, faceInfo.leftTopEyeLidy);
                } else if (stickerDetail.type.equals("RTEL")) {
                    sMatrix.postRotate(faceInfo.faceDegree, faceInfo.rightTopEyeLidx, faceInfo.rightTopEyeLidy);
                } else if (stickerDetail.type.equals("OH")) {
                    sMatrix.postRotate(faceInfo.faceDegree, faceInfo.nasionX, faceInfo.nasionY);
                } else {
                    sMatrix.postRotate(faceInfo.faceDegree, faceInfo.eyeAndMouthCenterX,
                            faceInfo.eyeAndMouthCenterY);
                }

                // mapPoints overwrites sPoint in place with the rotated center, which then
                // replaces the unrotated one.
                sMatrix.mapPoints(sPoint);

                stickerDetail.mStickerTexCenterX = sPoint[0];
                stickerDetail.mStickerTexCenterY = sPoint[1];

                float size2Normalize = 0.0f;
                // Both axes divide by the larger frame side so the aspect is preserved: on
                // 1280×720, a center at (960,180) gives X = (960 − 640) / 1280 = 0.25.
                if (videoWidth > videoHeight) {
                    size2Normalize = videoWidth;
                } else {
                    size2Normalize = videoHeight;
                }
                stickerDetail.mNormalizationX = (stickerDetail.mStickerTexCenterX - videoWidth / 2)
                        / size2Normalize;

                // Without mirror mode Y is negated so it grows upward, giving 180/1280 = 0.140625
                // for the point above, and the angle is reversed: 30 gives 330, and 370 gives 360
                // − 10 = 350.
                if(!PrettifyFlags.mirrorMode) {
                    stickerDetail.mNormalizationY = -(stickerDetail.mStickerTexCenterY - videoHeight / 2)
                            / size2Normalize;
                    if (faceInfo.faceDegree > 360) {
                        stickerDetail.mFaceDegree = 360 - (faceInfo.faceDegree - 360);
                    } else {
                        stickerDetail.mFaceDegree = 360 - faceInfo.faceDegree;
                    }
                }else{
                    // In mirror mode Y keeps the pixel direction, giving −0.140625 for the same
                    // point, and the angle is faceDegree − 180, e.g. 30 gives −150.
                    stickerDetail.mNormalizationY = (stickerDetail.mStickerTexCenterY - videoHeight / 2)
                            / size2Normalize;
                    stickerDetail.mFaceDegree = faceInfo.faceDegree-180;
                }
            }
        }
    }

    /**
     * Multiplies each landmark fraction by width for X and by height for Y and truncates to int,
     * e.g. 0.5 on a 1280-wide frame becomes 640. Eye and mouth-center results go into the separate
     * Distance fields, while the remaining landmarks are written back over the same fields they
     * were read from.
     */
    private void transformCoordinate(int width, int height) {

        Iterator<StickerFaceInfo> it = faceLists.iterator();
        while (it.hasNext()) {
            StickerFaceInfo faceInfo = it.next();

            faceInfo.leftEyeXDistanceX = (int) (faceInfo.leftEyeX * width);
            faceInfo.leftEyeXDistanceY = (int) (faceInfo.leftEyeY * height);

            faceInfo.rightEyeXDistanceX = (int) (faceInfo.rightEyeX * width);
            faceInfo.rightEyeXDistanceY = (int) (faceInfo.rightEyeY * height);

            // 通过算法得出的嘴巴的坐标
            faceInfo.mouthCenterDistanceX = (int) (faceInfo.mouthCenterX * width);
            faceInfo.mouthCenterDistanceY = (int) (faceInfo.mouthCenterY * height);

            // 鼻子坐标
            faceInfo.noseX = (int) (faceInfo.noseX * width);
            faceInfo.noseY = (int) (faceInfo.noseY * height);

            // 脸的最左边的坐标
            faceInfo.faceLeftX = (int) (faceInfo.faceLeftX * width);
            faceInfo.faceLeftY = (int) (faceInfo.faceLeftY * height);

            // 脸最右边的坐标
            faceInfo.faceRightX = (int) (faceInfo.faceRightX * width);
            faceInfo.faceRightY = (int) (faceInfo.faceRightY * height);

            // 两眉毛之间的坐标
            faceInfo.nasionX = (int) (faceInfo.nasionX * width);
            faceInfo.nasionY = (int) (faceInfo.nasionY * height);

            //左上眼睑坐标
            faceInfo.leftTopEyeLidx = (int) (faceInfo.leftTopEyeLidx * width);
            faceInfo.leftTopEyeLidy = (int) (faceInfo.leftTopEyeLidy * height);

            //右上眼睑坐标
            faceInfo.rightTopEyeLidx = (int) (faceInfo.rightTopEyeLidx * width);
            faceInfo.rightTopEyeLidy = (int) (faceInfo.rightTopEyeLidy * height);

            // Mouth points are written only when a mouth object exists; their lip and chin values
            // come from the flat FaceInfo fields.
            if (faceInfo.mouth != null) {
                // 人嘴上面正中心
                faceInfo.mouth.upperLipTop.x = (int) (faceInfo.upperLipTopX * width);
                faceInfo.mouth.upperLipTop.y = (int) (faceInfo.upperLipTopY * height);

                // 嘴巴下面正中心
                faceInfo.mouth.lowerLipBottom.x = (int) (faceInfo.lowerLipBottomX * width);
                faceInfo.mouth.lowerLipBottom.y = (int) (faceInfo.lowerLipBottomY * height);

                // 下巴坐标
                faceInfo.mouth.chin.x = (int) (faceInfo.contourChinX * width);
                faceInfo.mouth.chin.y = (int) (faceInfo.contourChinY * height);
            }
        }
    }


    @Override
    public String toString() {
        // Appends, for each face in faceLists, a dashed separator followed by the base FaceInfo
        // fields; an empty list yields an empty result.
        String info = "";
        Iterator<StickerFaceInfo> it = faceLists.iterator();
        while (it.hasNext()) {
            StickerFaceInfo faceInfo = it.next();
            info += "----------------------------------faceLeft:" + faceInfo.faceLeft + ",faceRight:" +
                    faceInfo.faceRight + ",faceTop:" + faceInfo.faceTop + ",faceBottom:" + faceInfo.faceBottom +
                    ",leftEyeX:" + faceInfo.leftEyeX + ",leftEyeY:" + faceInfo.leftEyeY + ",rightEyeX:"
                    + faceInfo.rightEyeX + ",rightEyeY:" + faceInfo.rightEyeY + ",noseX:" + faceInfo.noseX
                    + ",noseY:" + faceInfo.noseY + ",headTop:" + faceInfo.headTop
                    + "mouthLeftX:" + faceInfo.mouthLeftX + "mouthLeftY:" + faceInfo.mouthLeftY
                    + "mouthRightX:" + faceInfo.mouthRightX + "mouthRightY:" + faceInfo.mouthRightY;
        }
        return info;
    }
}
