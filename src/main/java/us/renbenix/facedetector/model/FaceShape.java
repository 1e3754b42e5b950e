/*
 * Holds an origin, an integer type and a flat x,y point array, and scales them to preview pixels
 * in a new instance. x values, including originX, become 1 - x when mirrorMode is set and are then
 * multiplied by previewWidth; y values are multiplied by previewHeight. toString prints origin,
 * type and then the points.
 */
package us.renbenix.facedetector.model;

import us.renbenix.facedetector.Converter;

public class FaceShape implements Converter {
    public float originX;
    public float originY;
    public int type;
    public float[] points;

    @Override
    public void setDefaultValue(int previewWidth, int previewHeight) {
        // empty
    }

    public FaceShape scale(int previewWidth, int previewHeight, boolean mirrorMode) {
        FaceShape faceShape = new FaceShape();
        // points must be non-null; its length sets the output length.
        faceShape.points = new float[this.points.length];
        faceShape.type = type;
        if (mirrorMode) {
            // Example: originX 0.3 at width 720 gives 504 mirrored, 216 otherwise.
            faceShape.originX = (1 - originX) * previewWidth;
            for (int i = 0; i < points.length; i += 2) {
                faceShape.points[i] = (1 - points[i]) * previewWidth;
            }
        } else {
            faceShape.originX = originX * previewWidth;
            for (int i = 0; i < points.length; i += 2) {
                faceShape.points[i] = points[i] * previewWidth;
            }
        }
        faceShape.originY = originY * previewHeight;
        for (int i = 1; i < points.length; i += 2) {
            faceShape.points[i] = points[i] * previewHeight;
        }

        return faceShape;
    }

    @Override
    public String toString() {
        String str = "" + originX + "," + originY + "," + type;
        if (null != points) {
            for (float point : points) {
                str += "," + point;
            }
        }
        return str;
    }

    @Override
    public Object convert(int previewWidth, int previewHeight, boolean mirrorMode) {
        return scale(previewWidth, previewHeight, mirrorMode);
    }
}
