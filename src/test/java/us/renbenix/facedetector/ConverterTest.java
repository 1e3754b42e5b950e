/*
 * Checks how the detector's models map frame fractions to pixels. FaceModel converts every region,
 * point array and the cheek origin to pixels, and mirrors x when asked. Eye points truncate to
 * whole pixels, mouth points keep their fractions and left and right points swap sides when
 * flipped, and a second flipped convert gives the same result as the first. It also checks the
 * default FaceInfo, its rectangle in pixels, and how movePosition shifts each part's points.
 */
package us.renbenix.facedetector;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.renbenix.facedetector.model.FaceModel;
import us.renbenix.facedetector.model.FaceRegion;

/**
 * Robolectric supplies working PointF and Rect classes for the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ConverterTest {
    /**
     * Cloned for each field so that no two parts share, or can change, this array.
     */
    private static final float[] XY = {0.25f, 0.5f};

    private static void assertPoint(float x, float y, float[] xy) {
        assertEquals(x, xy[0], 1e-3f);
        assertEquals(y, xy[1], 1e-3f);
    }

    private static void assertPoint(float x, float y, PointF p) {
        assertPoint(x, y, new float[] {p.x, p.y});
    }

    /** Every part of the model holds the point (0.25, 0.5); regions also a 0.3 x 0.4 box. */
    private static FaceModel model() {
        FaceModel m = new FaceModel();
        for (FaceRegion r : new FaceRegion[] {m.leftBrow, m.rightBrow, m.leftEye, m.rightEye,
                m.nose, m.mouth}) {
            // minX 0.25 and maxX 0.55 agree with the 0.3 width, so the mirrored left edge can be
            // checked against the right edge.
            r.minX = 0.25f;
            r.maxX = 0.55f;
            r.width = 0.3f;
            r.height = 0.4f;
            r.pointCoords = XY.clone();
            r.contourCoords = XY.clone();
        }
        m.contour.eyePoints = XY.clone();
        m.contour.browPoints = XY.clone();
        m.contour.nosePoints = XY.clone();
        m.contour.mouthPoints = XY.clone();
        m.face.points = XY.clone();
        m.leftCheek.points = XY.clone();
        m.rightCheek.points = XY.clone();
        m.rightCheek.originX = 0.25f;
        return m;
    }

    @Test
    public void faceModelConvertsEveryPartToPixelsMirroringXWhenFlipped() {
        for (boolean flip : new boolean[] {false, true}) {
            // The target is 200 by 100, so x scales by 200 and y by 100.
            FaceModel p = (FaceModel) model().convert(200, 100, flip);
            // 0.25 * 200 = 50; mirrored, 200 - 50 = 150. y is 0.5 * 100 = 50 both ways.
            float x = flip ? 150 : 50;
            // Mirrored minX is 200 - 0.55 * 200 = 90; width is 0.3 * 200 = 60 and height 0.4 * 100
            // = 40.
            for (FaceRegion r : new FaceRegion[] {p.leftBrow, p.rightBrow, p.leftEye, p.rightEye,
                    p.nose, p.mouth}) {
                // Mirrored, the left edge comes from the right one.
                assertEquals(flip ? 90 : 50, r.minX, 1e-3f);
                assertPoint(x, 50, r.pointCoords);
                assertPoint(x, 50, r.contourCoords);
                // A mirrored box keeps its size.
                assertEquals(60, r.width, 1e-3f);
                assertEquals(40, r.height, 1e-3f);
            }
            assertPoint(x, 50, p.contour.eyePoints);
            assertPoint(x, 50, p.contour.browPoints);
            assertPoint(x, 50, p.contour.nosePoints);
            assertPoint(x, 50, p.contour.mouthPoints);
            assertPoint(x, 50, p.face.points);
            assertPoint(x, 50, p.leftCheek.points);
            assertPoint(x, 50, p.rightCheek.points);
            assertEquals(x, p.rightCheek.originX, 1e-3f);
        }
    }

    @Test
    public void eyePointsTruncateAndMouthPointsKeepFractionsAndSwapSidesWhenFlipped() {
        EyePoints eye = new EyePoints();
        eye.pupil.set(0.505f, 0.255f);
        // 0.505 * 100 = 50.5 and 0.255 * 100 = 25.5 both truncate, giving (50, 25).
        assertPoint(50, 25, ((EyePoints) eye.convert(100, 100, false)).pupil);
        eye = new EyePoints();
        eye.lashOuterCorner.set(0.2f, 0.3f);
        // A second flipped convert reads the same detected points as the first.
        eye.convert(100, 100, true);
        // Mirrored x is 100 - 0.2 * 100 = 80; y stays 0.3 * 100 = 30.
        assertPoint(80, 30, ((EyePoints) eye.convert(100, 100, true)).lashOuterCorner);

        MouthPoints mouth = new MouthPoints();
        mouth.chin.set(0.505f, 0.255f);
        // The same input as the eye case keeps its fractions here: (50.5, 25.5).
        assertPoint(50.5f, 25.5f, ((MouthPoints) mouth.convert(100, 100, false)).chin);
        mouth = new MouthPoints();
        mouth.upperLipTop.set(0.4f, 0.5f);
        mouth.mouthLeftCorner.set(0.3f, 0.6f);
        mouth.mouthRightCorner.set(0.8f, 0.7f);
        mouth.noseLeft.set(0.45f, 0.1f);
        mouth.noseRight.set(0.6f, 0.2f);
        mouth.convert(100, 200, true);
        MouthPoints p = (MouthPoints) mouth.convert(100, 200, true);
        // With width 100 and height 200, the upper lip top maps to (100 - 40, 0.5 * 200) = (60,
        // 100).
        assertPoint(60, 100, p.upperLipTop);
        // The left corner takes the right corner mirrored: 100 - 80 = 20 and 0.7 * 200 = 140. The
        // right corner likewise gets (70, 120) from (0.3, 0.6).
        assertPoint(20, 140, p.mouthLeftCorner);
        assertPoint(70, 120, p.mouthRightCorner);
        // The nose points swap too: noseLeft gets (100 - 60, 0.2 * 200) = (40, 40), and noseRight
        // gets (55, 20) from (0.45, 0.1).
        assertPoint(40, 40, p.noseLeft);
        assertPoint(55, 20, p.noseRight);
    }

    @Test
    public void defaultFaceMovesPartsAndGivesItsRectInPixels() {
        FaceInfo face = FaceInfo.createDefault();
        assertEquals(0.32f, face.leftEyeX, 1e-5f);
        assertEquals(0.68f, face.rightEyeX, 1e-5f);
        assertEquals(0.53f, face.leftEyeY, 1e-5f);
        assertEquals(0.53f, face.rightEyeY, 1e-5f);
        assertEquals(0.33f, face.headTop, 1e-5f);
        // 720 * 0.22 = 158.4, 1280 * 0.43 = 550.4, 720 * 0.78 = 561.6, 1280 * 0.8 = 1024.
        assertEquals(new Rect(158, 550, 561, 1024), FaceInfo.getFaceRect(720, 1280, face));

        face.leftEye = new EyePoints();
        face.rightEye = new EyePoints();
        face.mouth = new MouthPoints();
        face.mouthCenterX = 0.5f;
        face.mouthCenterY = 0.7f;
        face.leftEye.lashOuterCorner.set(0.3f, 0.5f);
        // The expected values fit each part's points moving by that part's change: the left eye
        // moves by (0.1, 0.2) from (0.32, 0.53), the right eye by (0.3, 0.4) from (0.68, 0.53),
        // and the mouth by (0.05, 0.06) from (0.5, 0.7).
        face.movePosition(0.42f, 0.73f, 0.98f, 0.93f, 0.55f, 0.76f);
        assertEquals(0.42f, face.leftEyeX, 1e-5f);
        assertEquals(0.76f, face.mouthCenterY, 1e-5f);
        assertPoint(0.4f, 0.7f, face.leftEye.lashOuterCorner);
        assertPoint(0.3f, 0.4f, face.rightEye.innerCorner);
        assertPoint(0.05f, 0.06f, face.mouth.chin);
        assertPoint(0.05f, 0.06f, face.mouth.noseTop);
    }
}
