/*
 * Drives StickerController against a PGSkinPrettifyEngine that logs each call, and checks through
 * those log lines when layers are placed and configs are sent. One test shows that face and action
 * updates are dropped until the sticker's config has reached the engine, and that an action flag
 * goes out on one frame only. The other holds the first config inside the engine while a second
 * sticker is applied, and expects the second config to be sent afterwards.
 */
package us.renbenix.prettifyengine.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static us.renbenix.prettifyengine.TestSupport.calls;
import static us.renbenix.prettifyengine.TestSupport.lastCall;
import static us.renbenix.prettifyengine.TestSupport.repeatUntil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import us.renbenix.facedetector.sticker.StickerDetail;
import us.renbenix.facedetector.sticker.StickerFaceInfo;
import us.renbenix.facedetector.sticker.StickerLayerControl;
import us.renbenix.pgskinprettifyengine.PGSkinPrettifyEngine;
import us.renbenix.prettifyengine.entity.CameraInfo;
import us.renbenix.prettifyengine.entity.SkNative;

@RunWith(RobolectricTestRunner.class)
public class StickerControllerTest {

    private final CameraInfo camera = new CameraInfo();
    /**
     * 64*48*3/2 = 4608 bytes, the NV21 size of the 64x48 preview set in setUp; every byte is 0.
     */
    private final byte[] frame = new byte[64 * 48 * 3 / 2];

    @Before
    public void setUp() {
        camera.previewWidth = 64;
        camera.previewHeight = 48;
    }

    /**
     * Builds a layer at normalised (x, y). A null action leaves control null, so the layer has no
     * action.
     */
    private static StickerDetail layer(float x, float y, String action) {
        StickerDetail detail = new StickerDetail();
        detail.mNormalizationX = x;
        detail.mNormalizationY = y;
        if (action != null) {
            detail.control = new StickerLayerControl();
            detail.control.action = action;
        }
        return detail;
    }

    /**
     * Frames here hold no face, and the main looper is never idled, so only the face lists handed
     * in by the test reach the layers.
     */
    @Test
    public void faceStatePlacesLayersAndPlaysAnActionOnce() {
        StickerController controller = new StickerController(RuntimeEnvironment.getApplication(),
                new PGSkinPrettifyEngine());
        StickerFaceInfo face = new StickerFaceInfo();
        face.stickerLayerInfo = new LinkedHashMap<>();
        face.stickerLayerInfo.put(0, layer(0, 0, null));
        face.stickerLayerInfo.put(1, layer(0.25f, -0.5f, "OPEN_MOUSE"));
        List<StickerFaceInfo> faces = Arrays.asList(face);

        controller.applySticker(new SkNative());
        // dropped: the sticker's config has not reached the engine yet
        controller.updateStickerFaceParam(faces);
        controller.updateStickerFaceAction("OPEN_MOUSE");
        controller.useFaceState();
        controller.processFrame(frame, camera);
        assertTrue(calls("Set2DStickerTransition").isEmpty());

        controller.updateStickerFaceParam(faces);
        controller.updateStickerFaceAction("OPEN_MOUSE");
        // Transition arguments follow the renderer's order: x, y, z, scaleX, scaleY, angle,
        // layerIndex, effectIndex, action. So 0.25 and -0.5 are layer 1's position, and 1 is its
        // key in stickerLayerInfo. The zero scale and angle come from a StickerDetail that sets
        // neither. This frame is expected to log two calls, and only the second has the action
        // flag set.
        controller.processFrame(frame, camera);
        // the layer at (0, 0) counts as not placed
        assertEquals(Arrays.asList(
                "[0.25, -0.5, 0.0, 0.0, 0.0, 0.0, 1, 0, false]",
                "[0.25, -0.5, 0.0, 0.0, 0.0, 0.0, 1, 0, true]"), calls("Set2DStickerTransition"));
        // A frame with no new action adds one more call with the flag off, so the action played
        // exactly once.
        controller.processFrame(frame, camera);
        assertEquals("[0.25, -0.5, 0.0, 0.0, 0.0, 0.0, 1, 0, false]",
                calls("Set2DStickerTransition").get(2));
        assertEquals(3, calls("Set2DStickerTransition").size());
        controller.release();
    }

    @Test
    public void stickerAppliedWhileAnotherLoadsIsSentNext() throws Exception {
        CountDownLatch loading = new CountDownLatch(1);
        CountDownLatch applied = new CountDownLatch(1);
        // Set2DStickerConfig logs through super first, then signals loading and waits on applied
        // for at most 5 s. This keeps the first config in progress while the second sticker is
        // applied.
        PGSkinPrettifyEngine engine = new PGSkinPrettifyEngine() {
            @Override
            public void Set2DStickerConfig(Map<String, String>[] config) {
                super.Set2DStickerConfig(config);
                loading.countDown();
                try {
                    applied.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        };
        StickerController controller = new StickerController(RuntimeEnvironment.getApplication(),
                engine);
        controller.applySticker(new SkNative());
        controller.processFrame(frame, camera);
        assertTrue(loading.await(5, TimeUnit.SECONDS));
        SkNative second = new SkNative();
        // Holds one default MaterialInfo, which the expected log shows being sent as a map with
        // pngKey and pngPath both null.
        second.itemList = Arrays.asList(new SkNative.MaterialInfo());
        controller.applySticker(second);
        applied.countDown();
        // Frames are driven until the last logged config is the second sticker's. In the expected
        // string, the outer brackets are the logged argument list and the inner ones are the
        // config array.
        repeatUntil(() -> controller.processFrame(frame, camera),
                () -> "[[{pngKey=null, pngPath=null}]]".equals(lastCall("Set2DStickerConfig")));
        controller.release();
    }
}
