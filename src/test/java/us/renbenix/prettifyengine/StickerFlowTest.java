/*
 * Runs sticker, face-action and face-shaping behaviour end to end through PGPrettifySDK on
 * synthetic frames from TestSupport.face. Each test sets the camera, optionally writes a sticker
 * config file, and calls renderSticker repeatedly through repeatUntil. It then reads the engine
 * calls recorded under names such as Set2DStickerTransition and Set2DStickerConfig. Detection
 * happens asynchronously, so every assertion waits for the matching call before inspecting its
 * arguments. The recogniser singleton is reset and the SDK released around each test.
 */
package us.renbenix.prettifyengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static us.renbenix.prettifyengine.TestSupport.calls;
import static us.renbenix.prettifyengine.TestSupport.face;
import static us.renbenix.prettifyengine.TestSupport.lastCall;
import static us.renbenix.prettifyengine.TestSupport.repeatUntil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import us.renbenix.prettifyengine.entity.CameraInfo;
import us.renbenix.prettifyengine.utils.PrettifyFlags;

/**
 * Frames of 320x240 from a front camera through PGPrettifySDK: the face box of a frame maps to the
 * display as (240 - x, y) with the screen at 0 and as (y, x) with the screen at 90.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerFlowTest {

    /**
     * Two layers: a nose layer and a BM bubble layer. The bubble carries key k1 and a control that
     * ties it to the OPEN_MOUSE action with times 2.
     */
    private static final String STICKER = "{\"frontImage\":{\"Android\":1},\"itemList\":["
            // a nose layer centred on the nose tip
            + "{\"type\":\"N\",\"stickerName\":\"nose.png\",\"width\":100,\"height\":50,"
            + "\"dimenW\":100,\"dimenH\":50,\"x\":-50,\"y\":25},"
            + "{\"type\":\"BM\",\"stickerName\":\"bubble.png\",\"encrypt\":\"k1\",\"width\":100,"
            + "\"height\":100,\"dimenW\":100,\"dimenH\":100,\"x\":-50,\"y\":50,"
            + "\"control\":{\"action\":\"OPEN_MOUSE\",\"times\":2}}]}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PGPrettifySDK sdk;

    @Before
    public void setUp() {
        // The action recogniser is a singleton with cooldown state, so each test starts from a
        // fresh one.
        ReflectionHelpers.setStaticField(FaceActionRecognizer.class, "sInstance", null);
        sdk = new PGPrettifySDK(RuntimeEnvironment.getApplication(), false);
        // prePare runs once before any frame is rendered.
        sdk.prePare();
    }

    @After
    public void tearDown() {
        sdk.release();
        // showFacePoints is a static flag and is restored so it cannot leak into later tests.
        PrettifyFlags.showFacePoints = false;
    }

    private void setCamera(int screenOri) {
        CameraInfo camera = new CameraInfo();
        camera.previewWidth = 320;
        camera.previewHeight = 240;
        camera.cameraOri = 270;
        camera.screenOri = screenOri;
        camera.isFront = true;
        sdk.setCameraInfo(camera);
    }

    private void start(int screenOri) throws Exception {
        setCamera(screenOri);
        // The config lives in the temporary folder, and the expected pngPath values below are
        // resolved against that folder.
        File config = folder.newFile("config.json");
        try (FileWriter out = new FileWriter(config)) {
            out.write(STICKER);
        }
        sdk.setSticker(config.getPath());
    }

    /**
     * Strips the brackets from a recorded call, splits on commas and parses every field but the
     * last, which is the boolean ending such as "true]".
     */
    private static float[] args(String call) {
        String[] parts = call.substring(1, call.length() - 1).split(", ");
        float[] values = new float[parts.length - 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = Float.parseFloat(parts[i]);
        }
        return values;
    }

    private void assertNoseLayerAt(float x, float y) {
        // Reads the first recorded transition. Its first two values are the normalised position,
        // and its seventh must be 0.
        float[] nose = args(calls("Set2DStickerTransition").get(0));
        assertEquals(x, nose[0], 1e-4);
        assertEquals(y, nose[1], 1e-4);
        assertEquals(0, nose[6], 0);
    }

    @Test
    public void stickerFollowsTheFaceAndIsRemoved() throws Exception {
        start(0);
        final byte[] frame = face(320, 240, 100, 40, 120, 150, false);
        // Detection runs off the calling thread, so frames are rendered until a transition has
        // been recorded.
        repeatUntil(() -> sdk.renderSticker(frame), () -> !calls("Set2DStickerTransition").isEmpty());
        String dir = folder.getRoot().getAbsolutePath();
        // The nose layer has no key, while the bubble keeps key k1, playCount 2 and
        // isNeedActionSticker=1.
        assertEquals("[[{pngKey=null, pngPath=" + dir + "/nose.png}, {playCount=2, "
                + "isNeedActionSticker=1, pngKey=k1, pngPath=" + dir + "/bubble.png}]]",
                lastCall("Set2DStickerConfig"));
        // nose tip at frame (160, 130): display (80, 130) of a 240x320 display
        assertNoseLayerAt((80 - 120) / 320f, -(130 - 160) / 320f);

        // moved 40 to the left in the frame: nose tip at display (120, 130)
        final byte[] moved = face(320, 240, 60, 40, 120, 150, false);
        // The display x of 120 normalises to (120 - 120) / 320 = 0, so the wait ends at the first
        // transition with x near 0 and a seventh value of 0.
        repeatUntil(() -> sdk.renderSticker(moved), () -> calls("Set2DStickerTransition").stream()
                .anyMatch(c -> Math.abs(args(c)[0]) < 1e-4 && args(c)[6] == 0));

        sdk.removeSticker();
        // Removal is expected to arrive as an empty layer list in a later config call.
        repeatUntil(() -> sdk.renderSticker(moved), () -> "[[]]".equals(lastCall("Set2DStickerConfig")));
    }

    @Test
    public void landscapeScreenReachesTheDetectorMapping() throws Exception {
        start(90);
        final byte[] frame = face(320, 240, 100, 40, 120, 150, false);
        repeatUntil(() -> sdk.renderSticker(frame), () -> !calls("Set2DStickerTransition").isEmpty());
        // With the screen at 90, the nose tip at frame (160, 130) maps to display (130, 160),
        // giving x = 10 / 320 = 0.03125 and y = 0.
        assertNoseLayerAt((130 - 120) / 320f, -(160 - 160) / 320f);
    }

    @Test
    public void openMouthPlaysTheActionLayerOnce() throws Exception {
        start(0);
        final byte[] closed = face(320, 240, 100, 40, 120, 150, false);
        repeatUntil(() -> sdk.renderSticker(closed), () -> !calls("Set2DStickerTransition").isEmpty());
        // While the mouth stays closed, no transition may end in true.
        assertTrue(calls("Set2DStickerTransition").stream().noneMatch(c -> c.endsWith("true]")));

        final byte[] open = face(320, 240, 100, 40, 120, 150, true);
        repeatUntil(() -> sdk.renderSticker(open),
                () -> calls("Set2DStickerTransition").stream().anyMatch(c -> c.endsWith("true]")));
        List<String> transitions = calls("Set2DStickerTransition");
        // Takes the second-to-last transition after the hit and expects its seventh value to be 1.
        String action = transitions.get(transitions.size() - 2);
        assertEquals(1, args(action)[6], 0);
        // Clearing the log leaves only the calls of the next frame, so the check that follows sees
        // nothing older.
        ShadowLog.reset();
        sdk.renderSticker(open);
        // A further open-mouth frame right after the hit must bring no true-ending transition.
        assertTrue(calls("Set2DStickerTransition").stream().noneMatch(c -> c.endsWith("true]")));
    }

    @Test
    public void facePointsFeedShaping() {
        sdk.setUseBigEyeSlimFace(true);
        sdk.SetFaceShapingParam(60, 40);
        assertEquals("[60, 40]", lastCall("SetFaceShapingParam"));
        setCamera(0);
        final byte[] frame = face(320, 240, 100, 40, 120, 150, false);
        repeatUntil(() -> sdk.renderSticker(frame), () -> lastCall("SetFacialPointsForShaping") != null);
        String shaping = lastCall("SetFacialPointsForShaping");
        // The shaping call must carry exactly 1 + 5 + 5 + 33 = 44 PointF entries.
        assertEquals(1 + 5 + 5 + 33, shaping.split("PointF\\(").length - 1);
        // left pupil at frame (136, 100): display (104, 100), y mirrored against 320
        assertTrue(shaping, shaping.startsWith("[PointF(240.0, 320.0), [PointF(104.0, 220.0), "));
    }

    @Test
    public void orientationChangesReachTheDetector() throws Exception {
        start(0);
        final byte[] frame = face(320, 240, 100, 40, 120, 150, false);
        repeatUntil(() -> sdk.renderSticker(frame), () -> !calls("Set2DStickerTransition").isEmpty());
        // Turning the screen to 90 is expected to show up in the Facepp log as rotation 180, and
        // then the camera change to 90 as rotation 0.
        sdk.onSreenOriChanged(90, true);
        // The change arrives asynchronously, so the wait only polls the log without rendering.
        repeatUntil(() -> { }, () -> lastFaceppConfig().endsWith("rotation=180"));
        sdk.onCameraOriChanged(90, true);
        repeatUntil(() -> { }, () -> lastFaceppConfig().endsWith("rotation=0"));
    }

    /**
     * Returns the newest "Facepp" log message, which assumes at least one config line was already
     * logged.
     */
    private static String lastFaceppConfig() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Facepp");
        return logs.get(logs.size() - 1).msg;
    }
}
