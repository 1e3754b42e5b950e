/*
 * Checks that PGPrettifySDK forwards calls to the skin-prettify engine. Calls are checked through
 * their return values and through the argument string that TestSupport.lastCall reports for each
 * engine method. The tests cover initialisation through both facades, live frames in NV21, YV12,
 * I420 and texture form, beauty and output settings, watermarks, and still images in and out
 * through files, bitmaps and buffers. The last test lowers SDK_INT to 17 and expects every call to
 * be skipped, with nothing logged under the engine's tag.
 */
package us.renbenix.prettifyengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static us.renbenix.prettifyengine.TestSupport.lastCall;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import us.renbenix.pgskinprettifyengine.PGSkinPrettifyEngine.PG_BlendMode;
import us.renbenix.pgskinprettifyengine.PGSkinPrettifyEngine.PG_Orientation;
import us.renbenix.pgskinprettifyengine.PGSkinPrettifyEngine.PG_PixelFormat;
import us.renbenix.pgskinprettifyengine.PGSkinPrettifyEngine.PG_SoftenAlgorithm;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PGPrettifySDKTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The facade built with true serves every test except the first, which builds its own for both
     * values.
     */
    private PGPrettifySDK sdk = new PGPrettifySDK(RuntimeEnvironment.getApplication(), true);

    @Test
    public void initialisesThroughEitherFacadeButNotWithALicenceItCannotCheck() {
        // Both facades must behave alike, so the same checks run for true and false.
        for (boolean use : new boolean[] {true, false}) {
            PGPrettifySDK sdk = new PGPrettifySDK(RuntimeEnvironment.getApplication(), use);
            assertTrue(sdk.InitialiseEngine("/data/models", false));
            // lastCall renders the recorded arguments as a list string, in call order.
            assertEquals("[/data/models, false]", lastCall("InitialiseEngine"));
            // Passing licence bytes makes initialisation fail, unlike the two-argument form.
            assertFalse(sdk.InitialiseEngine("/data/models", false, new byte[] {1, 2}));
        }
    }

    @Test
    public void liveFrameComesBackAndAShortBufferIsRefused() {
        // NV21 needs width x height x 3/2 bytes, so 8 x 4 gives 48. Distinct byte values let the
        // result checks tell the frame apart from a blank buffer.
        byte[] nv21 = new byte[8 * 4 * 3 / 2];
        for (int i = 0; i < nv21.length; i++) {
            nv21[i] = (byte) i;
        }
        assertTrue(sdk.SetOrientForAdjustInput(PG_Orientation.PG_OrientationRightRotate90));
        assertTrue(sdk.SetSizeForAdjustInput(8, 4));
        assertTrue(sdk.SetInputFrameByNV21(nv21, 8, 4));
        assertTrue(sdk.GetOutputToScreen(0, 0));
        // Both result getters must return exactly the input bytes.
        assertEquals(ByteBuffer.wrap(nv21), sdk.SkinSoftenGetResult());
        assertEquals(ByteBuffer.wrap(nv21), sdk.SkinSoftenGetResultByEGLImage());
        // The output keeps the 8 x 4 input size even though a 90-degree input orientation was set.
        assertEquals(8, sdk.GetActualOutputWidth());
        assertEquals(4, sdk.GetActualOutputHeight());
        assertEquals("[PG_OrientationRightRotate90]", lastCall("SetOrientForAdjustInput"));

        // 32 bytes are fewer than the 48 that an 8 x 4 YV12 frame needs, so the frame is refused.
        assertFalse(sdk.SetInputFrameByYV12(new byte[8 * 4], 8, 4));
        // 16 x 2 also needs 48 bytes and is accepted, and the reported output width follows the
        // new frame.
        assertTrue(sdk.SetInputFrameByI420(new byte[16 * 2 * 3 / 2], 16, 2));
        assertEquals(16, sdk.GetActualOutputWidth());

        // For texture input, the output texture id is the one passed in, and the width follows the
        // texture size.
        assertTrue(sdk.SetInputFrameByTexture(7, 32, 16));
        assertEquals(7, sdk.GetOutputTextureID());
        assertEquals(32, sdk.GetActualOutputWidth());
    }

    @Test
    public void beautyEffectsAndOutputOptionsReachTheEngine() {
        // Every setter must return true and reach the engine with its arguments unchanged, checked
        // by the lastCall asserts below.
        assertTrue(sdk.SetSkinSoftenStrength(70));
        assertTrue(sdk.SetSkinSoftenAlgorithm(PG_SoftenAlgorithm.PG_SoftenAlgorithmContrast));
        assertTrue(sdk.SetColorFilterByName("warm"));
        assertTrue(sdk.SetColorFilterStrength(55));
        assertTrue(sdk.SetSkinColor(1.0f, 0.9f, 0.8f));
        assertTrue(sdk.SetAdjustContrastStrength(30));
        assertEquals("[70]", lastCall("SetSkinSoftenStrength"));
        assertEquals("[PG_SoftenAlgorithmContrast]", lastCall("SetSkinSoftenAlgorithm"));
        assertEquals("[warm]", lastCall("SetColorFilterByName"));
        assertEquals("[55]", lastCall("SetColorFilterStrength"));
        assertEquals("[1.0, 0.9, 0.8]", lastCall("SetSkinColor"));
        assertEquals("[30]", lastCall("SetAdjustContrastStrength"));
        assertTrue(sdk.RemoveColorFilter());
        // Removing the filter is expected to show up as a filter strength of 0.
        assertEquals("[0]", lastCall("SetColorFilterStrength"));

        assertTrue(sdk.SetOutputFormat(PG_PixelFormat.PG_Pixel_NV21));
        assertTrue(sdk.SetOutputOrientation(PG_Orientation.PG_OrientationRightRotate180));
        assertTrue(sdk.SetDisplayMirroredEnable(true));
        assertTrue(sdk.SetMatrixForAdjustDisplay(new float[] {1, 0, 0, 1}));
        // This setter returns nothing, so only the recorded call proves it reached the engine.
        sdk.setNotUseOrientation(true);
        assertEquals("[PG_Pixel_NV21]", lastCall("SetOutputFormat"));
        assertEquals("[PG_OrientationRightRotate180]", lastCall("SetOutputOrientation"));
        assertEquals("[true]", lastCall("SetDisplayMirroredEnable"));
        // The matrix array is expected as a nested list inside the argument list.
        assertEquals("[[1.0, 0.0, 0.0, 1.0]]", lastCall("SetMatrixForAdjustDisplay"));
        assertEquals("[true]", lastCall("setNotUseOrientation"));
    }

    @Test
    public void watermarkNeedsAnExistingFile() throws Exception {
        // newFile creates an empty file. A path that does not exist must be refused, while the
        // empty existing file is accepted.
        File mark = folder.newFile("mark.png");
        assertFalse(sdk.SetWatermarkByPath(new File(folder.getRoot(), "none.png").getPath(),
                PG_BlendMode.PG_BlendNormal));
        assertTrue(sdk.SetWatermarkByPath(mark.getPath(), PG_BlendMode.PG_BlendScreen));
        assertTrue(sdk.SetWatermarkByBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888),
                PG_BlendMode.PG_BlendMultiply));
        assertTrue(sdk.SetParamForAdjustWatermark(0.1f, 0.2f, 1.5f, 1.5f, 45f, 0.8f));
        assertTrue(sdk.SetWatermarkStrength(90));
        assertEquals("[" + mark.getPath() + ", PG_BlendScreen]", lastCall("SetWatermarkByPath"));
        // A bitmap argument is recorded by its size, here 4x4.
        assertEquals("[4x4, PG_BlendMultiply]", lastCall("SetWatermarkByBitmap"));
        assertEquals("[0.1, 0.2, 1.5, 1.5, 45.0, 0.8]", lastCall("SetParamForAdjustWatermark"));
        assertEquals("[90]", lastCall("SetWatermarkStrength"));
    }

    @Test
    public void stillImageGoesInAndComesOut() throws Exception {
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File jpeg = folder.newFile("in.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // With 2 as the second argument, the 40 x 30 photo is expected to come back at 20 x 15.
        assertTrue(sdk.SetInputImageByJpegPath(jpeg.getPath(), 2));
        File png = new File(folder.getRoot(), "out.png");
        assertTrue(sdk.GetOutputToPngPath(png.getPath(), false));
        Bitmap back = BitmapFactory.decodeFile(png.getPath());
        assertEquals(20, back.getWidth());
        assertEquals(15, back.getHeight());
        // JPEG is lossy, so the centre pixel is checked for strong blue rather than an exact
        // colour.
        assertTrue(Color.blue(back.getPixel(10, 7)) > 200);

        photo.eraseColor(Color.RED);
        assertTrue(sdk.SetInputImageByBitmap(photo));
        Bitmap target = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        assertTrue(sdk.GetOutputToBitmap(target));
        // The bitmap path has no compression step, so the corner pixel must be exactly red.
        assertEquals(Color.RED, target.getPixel(39, 29));

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, buffer);
        // The buffer holds PNG bytes, yet the call must accept it, and with 1 the output keeps the
        // full 40 px width.
        assertTrue(sdk.SetInputImageByJpegBuffer(buffer.toByteArray(), 1));
        File jpegOut = new File(folder.getRoot(), "out.jpg");
        assertTrue(sdk.GetOutputToJpegPath(jpegOut.getPath(), 80));
        assertEquals(40, BitmapFactory.decodeFile(jpegOut.getPath()).getWidth());

        // A PNG path that does not exist must be refused.
        assertFalse(sdk.SetInputImageByPngPath(new File(folder.getRoot(), "none.png").getPath()));
    }

    @Test
    public void belowApi18EveryCallIsSkipped() {
        // The real value is saved first so the finally block can restore it for later tests.
        int sdkInt = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 17);
        try {
            PGPrettifySDK old = new PGPrettifySDK(RuntimeEnvironment.getApplication(), true);
            assertFalse(old.InitialiseEngine("", false));
            assertFalse(old.SetInputFrameByNV21(new byte[6], 2, 2));
            assertFalse(old.SetSkinSoftenStrength(50));
            assertNull(old.SkinSoftenGetResult());
            assertEquals(0, old.GetActualOutputWidth());
            assertEquals(0, old.GetOutputTextureID());
            old.RunEngine();
            old.prePare();
            old.renderSticker(new byte[6]);
            // An empty log under the engine's tag is the proof that none of the calls above
            // reached the engine.
            assertTrue(ShadowLog.getLogsForTag("PGSkinPrettifyEngine").isEmpty());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
        }
    }
}
