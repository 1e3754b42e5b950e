/*
 * Checks OrientationHelper's angle arithmetic. The first test expects normalizeDegrees to round an
 * angle to the nearest quarter turn and to send 360 and anything outside 0..359 to 0. The second
 * expects computeRotation to combine the stored orientation and rotation differently when flipped
 * and when not.
 */
package us.renbenix.facedetector;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OrientationHelperTest {
    /**
     * One helper serves every case, so state set in one iteration stays until the next setters
     * overwrite it.
     */
    private final OrientationHelper helper = new OrientationHelper();

    @Test
    public void normalizesToQuarterTurnsAndOutOfRangeToZero() {
        // Pairs are {input, expected} and sit on both sides of each 45-degree boundary, so 44 must
        // give 0 while 45 gives 90.
        int[][] cases = {{44, 0}, {45, 90}, {134, 90}, {135, 180}, {224, 180}, {225, 270},
                {314, 270}, {315, 0}, {360, 0}, {-30, 0}, {400, 0}};
        for (int[] c : cases) {
            assertEquals("degrees " + c[0], c[1], helper.normalizeDegrees(c[0]));
        }
    }

    @Test
    public void computesRotationPerFlipAndOrientation() {
        // {flip, orientation, degrees, expected}; each case tells its branch from the others.
        int[][] cases = {{1, 90, 200, 270}, {1, 180, 90, 90}, {0, 270, 180, 90}, {0, 90, 0, 90}};
        for (int[] c : cases) {
            // Both setters run before every computeRotation call, so no case reads values left
            // over from the previous one.
            helper.setOrientation(c[1]);
            helper.setRotation(c[2]);
            assertEquals("case " + c[1] + "/" + c[2], c[3], helper.computeRotation(c[0] == 1));
        }
    }
}
