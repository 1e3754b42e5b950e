/*
 * Checks StickerLocationManager's placement of sticker layers on a tracked face. A helper builds
 * two face slots, fills the first with fractional landmark positions and eye-distance-relative
 * layer sizes, and marks only that face valid. The tests then call computeStickerInfo and read
 * back each layer's screen size, normalised position and rotation. A layer on the untracked face,
 * or any layer after a failed detection, is expected at (10, 10). The static
 * PrettifyFlags.mirrorMode changes the y sign and the angle, so it is reset after each test.
 */
package us.renbenix.facedetector.sticker;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.renbenix.facedetector.MouthPoints;
import us.renbenix.prettifyengine.utils.PrettifyFlags;

@RunWith(RobolectricTestRunner.class)
public class StickerLocationManagerTest {
    private final StickerLocationManager manager = new StickerLocationManager();
    /**
     * The layer on the second face, which is never marked valid, so its position shows how
     * untracked faces are treated.
     */
    private final StickerDetail hidden = layer("LE");

    @After
    public void resetFlags() {
        // mirrorMode is a static flag, and leaving it set would change the results of later tests.
        PrettifyFlags.mirrorMode = false;
    }

    /** 100 x 50 percent of the eye distance, offset so that the layer centres on its anchor. */
    private static StickerDetail layer(String type) {
        StickerDetail d = new StickerDetail();
        d.type = type;
        d.stickerTextRelaWidth = 100;
        d.stickerTextRelaHeight = 50;
        d.stickerTextureVx = -50;
        d.stickerTextureVy = 25;
        return d;
    }

    /**
     * Two faces, the first tracked; on an 800 x 400 frame its eyes sit at (200, 200) and
     * (400, 200), 200 px apart, and its mouth centre at (300, 300).
     */
    private void trackOneFace(StickerDetail... layers) {
        manager.initStickerFaceCount(2);
        StickerFaceInfo face = manager.faceLists.get(0);
        face.mouth = new MouthPoints();
        // Coordinates are fractions of the frame. On 800 x 400, 0.25 and 0.5 give the left eye at
        // (200, 200), and 0.375 and 0.75 give the mouth centre at (300, 300).
        face.leftEyeX = 0.25f;
        face.leftEyeY = 0.5f;
        face.rightEyeX = 0.5f;
        face.rightEyeY = 0.5f;
        face.mouthCenterX = 0.375f;
        face.mouthCenterY = 0.75f;
        // Upper lip top lands at (250, 250), lower lip bottom at (350, 325) and chin at (450,
        // 350), which are the anchors of the TM, BM and J layers.
        face.upperLipTopX = 0.3125f;
        face.upperLipTopY = 0.625f;
        face.lowerLipBottomX = 0.4375f;
        face.lowerLipBottomY = 0.8125f;
        face.contourChinX = 0.5625f;
        face.contourChinY = 0.875f;
        face.faceDegree = 30;
        for (int i = 0; i < layers.length; i++) {
            face.stickerLayerInfo.put(i, layers[i]);
        }
        manager.faceLists.get(1).stickerLayerInfo.put(0, hidden);
        // Only the first face counts as valid, matching the javadoc above.
        manager.filterInvalidFaceInfo(1);
    }

    private static void assertAt(float x, float y, StickerDetail d) {
        assertEquals(x, d.mNormalizationX, 1e-4f);
        assertEquals(y, d.mNormalizationY, 1e-4f);
    }

    @Test
    public void placesEachLayerOnItsAnchorScaledByEyeDistance() {
        StickerDetail[] l = {layer("LE"), layer("TM"), layer("BM"), layer("J"), layer("X")};
        trackOneFace(l);
        manager.computeStickerInfo(800, 400, true);

        // Width 100 percent and height 50 percent of the 200 px eye distance give 200 by 100.
        assertEquals(200, l[0].stickerTextScreenWidth, 1e-3f);
        assertEquals(100, l[0].stickerTextScreenHeight, 1e-3f);
        // x: (cx - 400) / 800; y: -(cy - 200) / 800.
        assertAt(-0.25f, 0f, l[0]);
        // TM anchors at the upper lip top (250, 250): x = (250 - 400) / 800 = -0.1875 and y =
        // -(250 - 200) / 800 = -0.0625. BM, J and X follow the same way from the lower lip, chin
        // and mouth centre.
        assertAt(-0.1875f, -0.0625f, l[1]);
        assertAt(-0.0625f, -0.15625f, l[2]);
        assertAt(0.0625f, -0.1875f, l[3]);
        assertAt(-0.125f, -0.0625f, l[4]);
        // A face degree of 30 is expected to come out as 330 without mirror mode.
        assertEquals(330f, l[0].mFaceDegree, 1e-4f);
        assertAt(10f, 10f, hidden);
    }

    @Test
    public void mirrorModeKeepsYDownAndFailedDetectionHidesLayers() {
        StickerDetail eye = layer("LE");
        StickerDetail mouth = layer("BM");
        trackOneFace(eye, mouth);
        PrettifyFlags.mirrorMode = true;
        manager.computeStickerInfo(800, 400, true);
        // With mirror mode the same BM anchor gives +0.15625 instead of -0.15625, and the angle
        // becomes -150 instead of 330.
        assertAt(-0.0625f, 0.15625f, mouth);
        assertEquals(-150f, mouth.mFaceDegree, 1e-4f);

        // A false last argument is expected to move every layer to (10, 10).
        manager.computeStickerInfo(800, 400, false);
        assertAt(10f, 10f, eye);
        assertAt(10f, 10f, mouth);
    }
}
