/*
 * Combines a stored rotation, snapped to a right angle, with a stored orientation to give a
 * rotation in degrees, choosing the formula by the flip flag and the orientation.
 */
package us.renbenix.facedetector;

public class OrientationHelper {

    private int rotation = 0;
    private int orientation = 0;

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int degrees) {
        this.rotation = normalizeDegrees(degrees);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Example: flip with orientation 90 and rotation 90 gives (540 - 180) % 360 = 0; no flip with
     * orientation 0 and rotation 180 gives 270.
     */
    public int computeRotation(boolean flip) {
        int degree;
        if (flip) {
            if (this.orientation == 90) {
                degree = (180 + 360 - (this.rotation + this.orientation)) % 360;
            } else {
                degree = Math.abs(this.orientation - this.rotation);
            }
        } else {
            if (this.orientation == 270) {
                degree = (this.rotation + 270) % 360;
            } else {
                degree = (this.rotation + 90) % 360;
            }
        }

        return degree;
    }

    /**
     * 此函数将角度规范到0、90、180或270。
     */
    public int normalizeDegrees(int degrees) {
        int newDegrees = 0;
        if (degrees >= 315 && degrees <= 360 || degrees >= 0 && degrees < 45) {
            newDegrees = 0;
        } else if (degrees >= 45 && degrees < 135) {
            newDegrees = 90;
        } else if (degrees >= 135 && degrees < 225) {
            newDegrees = 180;
        } else if (degrees >= 225 && degrees < 315) {
            newDegrees = 270;
        }
        return newDegrees;
    }


}
