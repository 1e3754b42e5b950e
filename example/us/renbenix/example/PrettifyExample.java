/*
 * Runs the SDK end to end under Robolectric with native graphics. It writes a two-item sticker
 * config into a temporary folder, builds and initialises the SDK, describes the camera, prepares
 * the sticker path and loads the sticker. It then feeds six generated NV21 frames, removes the
 * sticker and releases it. Finally it sends one bitmap through the still-image path to a JPEG and
 * decodes that JPEG back. prePare has to run before setSticker, renderSticker, removeSticker and
 * release, because those calls go to the controller that prePare creates.
 */
package us.renbenix.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import us.renbenix.prettifyengine.PGPrettifySDK;
import us.renbenix.prettifyengine.TestSupport;
import us.renbenix.prettifyengine.entity.CameraInfo;

/**
 * Plays the app's part under Robolectric: a camera feed with a bright face goes through
 * PGPrettifySDK with a sticker, then one still image goes in and out. Run it with the README's
 * example command; it prints what came back and what reached the renderer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrettifyExample {

    private static final int WIDTH = 320;
    private static final int HEIGHT = 240;

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output, including the engine's logs, to standard output so it
        // shows in the run.
        ShadowLog.stream = System.out;
        File dir = Files.createTempDirectory("sticker").toFile();
        File config = new File(dir, "config.json");
        try (FileWriter out = new FileWriter(config)) {
            // The second item has a control action, so setSticker enables that action on the
            // shared face action recognizer before it applies the sticker.
            out.write("{\"version\":1,\"frontImage\":{\"Android\":1},\"itemList\":["
                    + "{\"type\":\"N\",\"stickerName\":\"nose.png\",\"width\":150,\"height\":94,"
                    + "\"dimenW\":200,\"dimenH\":125,\"x\":-75,\"y\":47},"
                    + "{\"type\":\"BM\",\"stickerName\":\"bubble.png\",\"width\":100,\"height\":100,"
                    + "\"dimenW\":100,\"dimenH\":100,\"x\":-50,\"y\":0,"
                    + "\"control\":{\"action\":\"OPEN_MOUSE\",\"times\":1}}]}");
        }

        // Passing true selects the facade other than AlternatePrettifyApiImpl, which is used only
        // when this argument is false.
        PGPrettifySDK sdk = new PGPrettifySDK(RuntimeEnvironment.getApplication(), true);
        // An empty path with texture input off; the boolean result is only printed, so the run
        // carries on even if initialisation fails.
        System.out.println("InitialiseEngine: " + sdk.InitialiseEngine("", false));
        CameraInfo camera = new CameraInfo();
        // The preview size matches the frames passed below, so the sticker controller sees the
        // same dimensions the engine gets.
        camera.previewWidth = WIDTH;
        camera.previewHeight = HEIGHT;
        camera.cameraOri = 270;
        camera.screenOri = 0;
        camera.isFront = true;
        // Must come before setSticker: setSticker ends in applySticker on the controller that
        // prePare creates.
        sdk.prePare();
        sdk.setCameraInfo(camera);
        sdk.SetSkinSoftenStrength(60);
        sdk.setSticker(config.getAbsolutePath());

        // The face moves right across the frames; the last two open the mouth.
        for (int i = 0; i < 6; i++) {
            // The face's x argument goes 80, 90, 100, 110, 120, 130 over frames 0 to 5, and the
            // last flag is true only for frames 4 and 5.
            byte[] frame = TestSupport.face(WIDTH, HEIGHT, 80 + i * 10, 40, 120, 150, i >= 4);
            sdk.SetInputFrameByNV21(frame, WIDTH, HEIGHT);
            sdk.renderSticker(frame);
            // The pause gives work on other threads time to finish, and idling the main looper
            // then runs whatever it posted there, which Robolectric's paused looper leaves queued
            // until told.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            // The result is read after the looper is idled, so it reflects the frame just
            // processed.
            ByteBuffer result = sdk.SkinSoftenGetResult();
            System.out.println("frame " + i + ": result " + sdk.GetActualOutputWidth() + "x"
                    + sdk.GetActualOutputHeight() + ", " + result.remaining() + " bytes");
        }
        // Applies a null sticker; the next frame then goes through the controller with no sticker.
        sdk.removeSticker();
        sdk.renderSticker(TestSupport.face(WIDTH, HEIGHT, 80, 40, 120, 150, false));
        Thread.sleep(200);
        // Releases only the sticker controller; the engine itself stays usable, which the
        // still-image step below relies on.
        sdk.release();

        // A flat-coloured 64x48 ARGB bitmap is enough to exercise the bitmap input and the JPEG
        // output at quality 90.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 150, 120));
        File out = new File(dir, "photo.jpg");
        System.out.println("still image in: " + sdk.SetInputImageByBitmap(photo)
                + ", out: " + sdk.GetOutputToJpegPath(out.getAbsolutePath(), 90));
        // Decoding the written file shows that a readable JPEG was produced and what size the
        // output has.
        Bitmap back = BitmapFactory.decodeFile(out.getAbsolutePath());
        System.out.println("wrote " + out + " (" + back.getWidth() + "x" + back.getHeight() + ")");
    }
}
