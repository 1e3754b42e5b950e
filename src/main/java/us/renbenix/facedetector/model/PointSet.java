/*
 * A numbered flat list of x,y values that scale turns into preview pixels as a new PointSet,
 * mirroring x as 1 - x when asked and scaling y by height. toString prints the id followed by each
 * value.
 */
package us.renbenix.facedetector.model;

import us.renbenix.facedetector.Converter;

public class PointSet implements Converter {
    public int id;
    public float[] points;

    @Override
    public void setDefaultValue(int previewWidth, int previewHeight) {
        // empty
    }

    public PointSet scale(int previewWidth, int previewHeight, boolean mirrorMode) {
        PointSet pointSet = new PointSet();
        pointSet.id = id;
        // A null points array throws here.
        pointSet.points = new float[this.points.length];
        if (mirrorMode) {
            for (int i = 0; i < points.length; i += 2) {
                pointSet.points[i] = (1 - points[i]) * previewWidth;
            }
        } else {
            for (int i = 0; i < points.length; i += 2) {
                pointSet.points[i] = points[i] * previewWidth;
            }
        }

        // Odd indices hold y, e.g. 0.5 at height 1280 gives 640 whatever the mirror flag.
        for (int i = 1; i < points.length; i += 2) {
            pointSet.points[i] = points[i] * previewHeight;
        }

        return pointSet;
    }

    @Override
    public String toString() {
        String str = String.valueOf(id);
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
