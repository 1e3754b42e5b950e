/*
 * Checks FaceActionRecognizer's open-mouth and raised-eyebrow detection. Each test resets the
 * singleton, collects fired action names through the listener, and pushes synthetic landmark
 * arrays and FaceInfo mouths before calling processFrame. An action must not fire before
 * enableAction and must not fire again while cooling down after a hit. A raised brow must also not
 * fire when the stability ratio wobbles between frames.
 */
package us.renbenix.prettifyengine;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.renbenix.facedetector.FaceInfo;

@RunWith(RobolectricTestRunner.class)
public class FaceActionRecognizerTest {

    private final List<String> heard = new ArrayList<>();
    private FaceActionRecognizer recognizer;

    @Before
    public void setUp() {
        // The singleton keeps enabled actions, cooldown and buffered frames, so it is cleared to
        // give each test a fresh instance.
        ReflectionHelpers.setStaticField(FaceActionRecognizer.class, "sInstance", null);
        recognizer = FaceActionRecognizer.getInstance();
        recognizer.setListener(heard::add);
    }

    // All four eyebrow ratios equal brow; the stability ratio dist(43,45)/dist(82,83) is stab.
    private static float[] landmark(float brow, float stab) {
        // Points are stored as x,y pairs, so point k sits at indices 2k and 2k+1. For example,
        // l[88] is the x of point 44.
        float[] l = new float[212];
        l[88] = 1;        // 44 at (1,0); 43 and 72 and 75 at (0,0)
        l[91] = stab;     // 45
        l[71] = brow;     // 35
        l[73] = brow;     // 36
        l[79] = brow;     // 39
        l[81] = brow;     // 40
        l[166] = 1;       // 83 at (1,0); 82 at (0,0)
        return l;
    }

    /**
     * The mouth is 10 wide, so the gaps used below are tenths of its width, and only the vertical
     * lip gap varies.
     */
    private static FaceInfo mouth(float gap) {
        FaceInfo info = new FaceInfo();
        info.mouthRightX = 10;
        info.upperLipTopX = 5;
        info.lowerLipBottomX = 5;
        info.lowerLipBottomY = gap;
        return info;
    }

    /**
     * Pushes one frame per brow value, all with the same mouth gap and stability, then processes
     * them in a single call.
     */
    private void push(float mouthGap, float stab, float... brows) {
        for (float brow : brows) {
            recognizer.pushFrame(landmark(brow, stab), mouth(mouthGap));
        }
        recognizer.processFrame();
    }

    @Test
    public void openMouthFiresFromRatioOnceEnabledAndNotInCooldown() {
        // A gap of 4 fires nothing because no action has been enabled yet.
        push(4, 1, 1);
        assertEquals(0, heard.size());
        recognizer.enableAction("OPEN_MOUSE");
        // a frame with landmarks but no face result is skipped
        recognizer.pushFrame(landmark(1, 1), null);
        recognizer.processFrame();
        // A gap of 2.9 stays silent and 3 fires, which pins the threshold between them.
        push(2.9f, 1, 1);
        assertEquals(0, heard.size());
        push(3, 1, 1);
        assertEquals(Arrays.asList("OPEN_MOUSE"), heard);
        // An even wider mouth right after the hit is suppressed by the cooldown.
        push(4, 1, 1);
        assertEquals(1, heard.size());
    }

    @Test
    public void raisedBrowOnStillFaceFiresOnceEnabledAndNotInCooldown() {
        // Brows rising 1, 1.4, 1.8 on a steady face would qualify, but the action is not enabled
        // yet.
        push(0, 1, 1f, 1.4f, 1.8f);
        assertEquals(0, heard.size());
        recognizer.enableAction("RAISE_EYEBROW");
        // No new frames are pushed, yet enabling alone makes the next processFrame fire, so the
        // earlier frames are still buffered.
        recognizer.processFrame();
        assertEquals(Arrays.asList("RAISE_EYEBROW"), heard);
        push(0, 1, 2.2f, 2.6f);
        assertEquals(1, heard.size());
    }

    @Test
    public void raisedBrowOnUnstableFaceDoesNotFire() {
        recognizer.enableAction("RAISE_EYEBROW");
        recognizer.pushFrame(landmark(1f, 1f), null);
        // Stability moves to 1.03 on the middle frame. That wobble alone must block the
        // raised-brow action.
        recognizer.pushFrame(landmark(1.4f, 1.03f), null);
        recognizer.pushFrame(landmark(1.8f, 1f), null);
        recognizer.processFrame();
        assertEquals(0, heard.size());
    }
}
