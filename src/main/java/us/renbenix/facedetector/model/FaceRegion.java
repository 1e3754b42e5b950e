/*
 * Describes one facial part as an axis-aligned box (bounds, center, size), two integer tags and
 * two flat x,y arrays, and converts it to preview pixels. scale returns a new region: in mirror
 * mode x values become 1 - x before scaling by previewWidth, and y values are scaled by
 * previewHeight in either mode. toString lists the box, the tags, then both arrays when both are
 * set.
 */
package us.renbenix.facedetector.model;

import us.renbenix.facedetector.Converter;

public class FaceRegion implements Converter {
    // 矩形的最小xy坐标
    public float minX;
    public float minY;
    // 矩形的最大xy坐标
    public float maxX;
    public float maxY;
    // 矩形的中心xy坐标
    public float centerX;
    public float centerY;
    // 矩形的宽与高
    public float width;
    public float height;
    // 点的类型
    public int kind;
    // 状态
    public int state;
    // 特征点的xy坐标
    public float[] pointCoords;
    // 轮廓点的xy坐标
    public float[] contourCoords;

    @Override
    public void setDefaultValue(int previewWidth, int previewHeight) {
        // empty
    }

    public FaceRegion scale(int previewWidth, int previewHeight, boolean mirrorMode) {
        FaceRegion faceRegion = new FaceRegion();
        // Both arrays are read for their lengths here, so a region whose arrays are null fails at
        // this point.
        faceRegion.pointCoords = new float[pointCoords.length];
        faceRegion.contourCoords = new float[contourCoords.length];
        faceRegion.state = state;
        faceRegion.kind = kind;
        // Mirror example at previewWidth 1000: minX 0.2 and maxX 0.5 become minX 500 and maxX 800,
        // so min stays below max; centerX 0.35 becomes 650.
        if (mirrorMode) {
            // Mirroring turns the right edge into the left one.
            faceRegion.minX = (1 - maxX) * previewWidth;
            faceRegion.maxX = (1 - minX) * previewWidth;
            faceRegion.centerX = (1 - centerX) * previewWidth;
            // Mirroring moves the box but not its extent, so width is scaled as in the plain
            // branch.
            faceRegion.width = width * previewWidth;
            for (int i = 0; i < pointCoords.length; i += 2) {
                faceRegion.pointCoords[i] = (1 - pointCoords[i]) * previewWidth;
            }
            for (int i = 0; i < contourCoords.length; i += 2) {
                faceRegion.contourCoords[i] = (1 - contourCoords[i]) * previewWidth;
            }
        } else {
            faceRegion.minX = minX * previewWidth;
            faceRegion.maxX = maxX * previewWidth;
            faceRegion.centerX = centerX * previewWidth;
            faceRegion.width = width * previewWidth;
            for (int i = 0; i < pointCoords.length; i += 2) {
                faceRegion.pointCoords[i] = pointCoords[i] * previewWidth;
            }
            for (int i = 0; i < contourCoords.length; i += 2) {
                faceRegion.contourCoords[i] = contourCoords[i] * previewWidth;
            }
        }
        // Vertical values share one pass for both branches because mirroring is horizontal only.
        faceRegion.minY = minY * previewHeight;
        faceRegion.maxY = maxY * previewHeight;
        faceRegion.centerY = centerY * previewHeight;
        faceRegion.height = height * previewHeight;
        for (int i = 1; i < pointCoords.length; i += 2) {
            faceRegion.pointCoords[i] = pointCoords[i] * previewHeight;
        }
        for (int i = 1; i < contourCoords.length; i += 2) {
            faceRegion.contourCoords[i] = contourCoords[i] * previewHeight;
        }

        return faceRegion;
    }

    @Override
    public String toString() {
        // The ten scalar fields come first, in this order; point and contour values follow only if
        // both arrays are non-null.
        String str = "" + minX + "," + minY + "," + maxX + "," + maxY + "," + centerX + "," + centerY
                + "," + width + "," + height + "," + kind + "," + state;
         if (null != pointCoords && null != contourCoords) {
             for (float pointCoord : pointCoords) {
                 str += "," + pointCoord;
             }
             for (float contourCoord : contourCoords) {
                 str += "," + contourCoord;
             }
         }
        return str;
    }

    @Override
    public Object convert(int previewWidth, int previewHeight, boolean mirrorMode) {
        return scale(previewWidth, previewHeight, mirrorMode);
    }
}
