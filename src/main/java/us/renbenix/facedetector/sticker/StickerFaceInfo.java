/*
 * Extends FaceInfo with pixel copies of the eye and mouth points, the eye distance, the eye–mouth
 * center and an insertion-ordered map of sticker layers by integer key, all filled by
 * StickerLocationManager from the fractional FaceInfo values.
 */
package us.renbenix.facedetector.sticker;

import android.graphics.Point;

import java.util.LinkedHashMap;

import us.renbenix.facedetector.FaceInfo;

public class StickerFaceInfo extends FaceInfo {


    public Point[] points;

    public LinkedHashMap<Integer, StickerDetail> stickerLayerInfo = new LinkedHashMap<Integer, StickerDetail>();
    public int leftEyeXDistanceX;
    public int leftEyeXDistanceY;

    public int rightEyeXDistanceX;
    public int rightEyeXDistanceY;

    public int mouthCenterDistanceX;
    public int mouthCenterDistanceY;

    public float eyeDistance;

    /**
     * 算出基准点眼睛和嘴巴的平均点
     */

    public float eyeAndMouthCenterX;
    public float eyeAndMouthCenterY;


}
