/*
 * Holds one face's landmark outline as four flat x,y float arrays plus four integer tags, and
 * turns it into preview pixels. scale, reached directly or through convert, builds a new instance
 * and never modifies the source. It copies the tags, fills the even (x) slots of each array in a
 * mirrored or plain width pass, then fills the odd (y) slots in one shared height pass. toString
 * writes the tags and then every array value as one comma-separated line.
 */
package us.renbenix.facedetector.model;

import us.renbenix.facedetector.Converter;

public class FaceLandmarks implements Converter {
    public int id;
    public int type;
    public int level;
    public int status;
    /**
     * Each array is flat: point k sits at index 2k (x) and 2k + 1 (y).
     */
    public float[] eyePoints; // 眼睛的轮廓
    public float[] browPoints; // 眉毛的轮廓
    public float[] nosePoints; // 鼻子的轮廓
    // 嘴巴的轮廓
    public float[] mouthPoints;

    @Override
    public void setDefaultValue(int previewWidth, int previewHeight) {
        // empty
    }

    /**
     * Returns a new instance in preview pixels, and all four arrays must be non-null. Even indices
     * are x, giving x * previewWidth, or (1 - x) * previewWidth when mirrorMode is set.
     * Example: 0.1 with width 1000 gives 100, or 900.
     */
    public FaceLandmarks scale(int previewWidth, int previewHeight, boolean mirrorMode) {
        FaceLandmarks faceLandmarks = new FaceLandmarks();
        faceLandmarks.id = id;
        faceLandmarks.type = type;
        faceLandmarks.level = level;
        faceLandmarks.status = status;
        // Output arrays match the input lengths; with an odd length the last value sits at an even
        // index and is treated as an x.
        faceLandmarks.eyePoints = new float[eyePoints.length];
        faceLandmarks.browPoints = new float[browPoints.length];
        faceLandmarks.nosePoints = new float[nosePoints.length];
        faceLandmarks.mouthPoints = new float[mouthPoints.length];
        if (mirrorMode) {
            for (int i = 0; i < eyePoints.length; i += 2) {
                faceLandmarks.eyePoints[i] = (1 - eyePoints[i]) * previewWidth;
            }
            for (int i = 0; i < browPoints.length; i += 2) {
                faceLandmarks.browPoints[i] = (1 - browPoints[i]) * previewWidth;
            }
            for (int i = 0; i < nosePoints.length; i += 2) {
                faceLandmarks.nosePoints[i] = (1 - nosePoints[i]) * previewWidth;
            }
            for (int i = 0; i < mouthPoints.length; i += 2) {
                faceLandmarks.mouthPoints[i] = (1 - mouthPoints[i]) * previewWidth;
            }
        } else {
            for (int i = 0; i < eyePoints.length; i += 2) {
                faceLandmarks.eyePoints[i] = eyePoints[i] * previewWidth;
            }
            for (int i = 0; i < browPoints.length; i += 2) {
                faceLandmarks.browPoints[i] = browPoints[i] * previewWidth;
            }
            for (int i = 0; i < nosePoints.length; i += 2) {
                faceLandmarks.nosePoints[i] = nosePoints[i] * previewWidth;
            }
            for (int i = 0; i < mouthPoints.length; i += 2) {
                faceLandmarks.mouthPoints[i] = mouthPoints[i] * previewWidth;
            }
        }
        // The y pass is shared by both branches because mirroring flips only horizontally, e.g.
        // 0.25 at height 800 gives 200 in either mode.
        for (int i = 1; i < eyePoints.length; i += 2) {
            faceLandmarks.eyePoints[i] = eyePoints[i] * previewHeight;
        }
        for (int i = 1; i < browPoints.length; i += 2) {
            faceLandmarks.browPoints[i] = browPoints[i] * previewHeight;
        }
        for (int i = 1; i < nosePoints.length; i += 2) {
            faceLandmarks.nosePoints[i] = nosePoints[i] * previewHeight;
        }
        for (int i = 1; i < mouthPoints.length; i += 2) {
            faceLandmarks.mouthPoints[i] = mouthPoints[i] * previewHeight;
        }

        return faceLandmarks;
    }

    @Override
    public String toString() {
        // Tags come first; the arrays follow only when all four are non-null, so an instance with
        // any array unset prints just four numbers.
        String str = "" + id + "," + type + "," + level + "," + status;
        if (null != eyePoints && null != browPoints && null != nosePoints && null != mouthPoints) {
            for (float eyePoint : eyePoints) {
                str += "," + eyePoint;
            }
            for (float browPoint : browPoints) {
                str += "," + browPoint;
            }
            for (float nosePoint : nosePoints) {
                str += "," + nosePoint;
            }
            for (float mouthPoint : mouthPoints) {
                str += "," + mouthPoint;
            }
        }
        return str;
    }

    @Override
    public Object convert(int previewWidth, int previewHeight, boolean mirrorMode) {
        // Converter entry point; it returns a new FaceLandmarks, so callers must use the returned
        // object rather than expect this one to change.
        return scale(previewWidth, previewHeight, mirrorMode);
    }
}
