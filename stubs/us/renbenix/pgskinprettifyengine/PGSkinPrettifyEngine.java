/*
 * STAND-IN for the native skin-prettify renderer, which is not available here. It is not a
 * renderer: it has only the members the project calls, keeps the frames and images it is given,
 * logs each call with android.util.Log under the tag "PGSkinPrettifyEngine", and passes frames
 * and images through unchanged. It cannot check a licence, so the InitialiseEngine form that
 * takes one always refuses.
 */
package us.renbenix.pgskinprettifyengine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class PGSkinPrettifyEngine {

    private static final String TAG = "PGSkinPrettifyEngine";

    public enum PG_Orientation {
        PG_OrientationNormal, PG_OrientationRightRotate90, PG_OrientationRightRotate180,
        PG_OrientationRightRotate270, PG_OrientationFlippedMirrored
    }

    public enum PG_SoftenAlgorithm {
        PG_SoftenAlgorithmSkinColor, PG_SoftenAlgorithmContrast
    }

    public enum PG_PixelFormat {
        PG_Pixel_RGBA, PG_Pixel_BGRA, PG_Pixel_NV21, PG_Pixel_YUV420
    }

    public enum PG_BlendMode {
        PG_BlendNormal, PG_BlendMultiply, PG_BlendScreen, PG_BlendOverlay
    }

    private byte[] frame;
    private int textureId;
    private int outputWidth;
    private int outputHeight;
    private Bitmap image;

    private boolean call(String name, Object... args) {
        Log.i(TAG, name + " " + Arrays.deepToString(args));
        return true;
    }

    public boolean InitialiseEngine(String path, boolean useTexture) {
        return call("InitialiseEngine", path, useTexture);
    }

    /** A licence can't be checked here, so this form always refuses. */
    public boolean InitialiseEngine(String path, boolean useTexture, byte[] lic) {
        call("InitialiseEngine", path, useTexture, "licence refused");
        return false;
    }

    public void RunEngine() {
        call("RunEngine");
    }

    public boolean SetInputFrameByTexture(int textureID, int width, int height, int orientation) {
        call("SetInputFrameByTexture", textureID, width, height, orientation);
        textureId = textureID;
        outputWidth = width;
        outputHeight = height;
        return true;
    }

    public boolean SetInputFrameByTexture(int textureID, int width, int height) {
        return SetInputFrameByTexture(textureID, width, height, 0);
    }

    public boolean SetInputFrameByNV21(byte[] data, int width, int height) {
        return setFrame("SetInputFrameByNV21", data, width, height);
    }

    public boolean SetInputFrameByYV12(byte[] data, int width, int height) {
        return setFrame("SetInputFrameByYV12", data, width, height);
    }

    public boolean SetInputFrameByI420(byte[] data, int width, int height) {
        return setFrame("SetInputFrameByI420", data, width, height);
    }

    /** All three YUV layouts are 4:2:0, width*height*3/2 bytes; a shorter buffer is refused. */
    private boolean setFrame(String name, byte[] data, int width, int height) {
        call(name, data == null ? -1 : data.length, width, height);
        if (data == null || data.length < width * height * 3 / 2) {
            return false;
        }
        frame = data.clone();
        outputWidth = width;
        outputHeight = height;
        return true;
    }

    public boolean SetOrientForAdjustInput(PG_Orientation orient) {
        return call("SetOrientForAdjustInput", orient);
    }

    public boolean SetSizeForAdjustInput(int width, int height) {
        return call("SetSizeForAdjustInput", width, height);
    }

    public boolean SetSkinSoftenStrength(int value) {
        return call("SetSkinSoftenStrength", value);
    }

    public boolean SetMatrixForAdjustDisplay(float[] matrix) {
        return call("SetMatrixForAdjustDisplay", matrix);
    }

    public boolean SetSkinSoftenAlgorithm(PG_SoftenAlgorithm alg) {
        return call("SetSkinSoftenAlgorithm", alg);
    }

    public boolean SetColorFilterByName(String name) {
        return call("SetColorFilterByName", name);
    }

    public boolean SetColorFilterStrength(int value) {
        return call("SetColorFilterStrength", value);
    }

    public boolean SetSkinColor(float red, float green, float blue) {
        return call("SetSkinColor", red, green, blue);
    }

    public boolean SetOutputFormat(PG_PixelFormat pf) {
        return call("SetOutputFormat", pf);
    }

    public boolean SetOutputOrientation(PG_Orientation orient) {
        return call("SetOutputOrientation", orient);
    }

    public boolean SetDisplayMirroredEnable(boolean enable) {
        return call("SetDisplayMirroredEnable", enable);
    }

    public boolean SetWatermarkByPath(String path, PG_BlendMode mode) {
        call("SetWatermarkByPath", path, mode);
        return path != null && new File(path).isFile();
    }

    public boolean SetWatermarkByBitmap(Bitmap b, PG_BlendMode mode) {
        call("SetWatermarkByBitmap", b == null ? null : b.getWidth() + "x" + b.getHeight(), mode);
        return b != null;
    }

    public boolean SetParamForAdjustWatermark(float tx, float ty, float sx, float sy, float angle,
            float ratio) {
        return call("SetParamForAdjustWatermark", tx, ty, sx, sy, angle, ratio);
    }

    public boolean SetWatermarkStrength(int strength) {
        return call("SetWatermarkStrength", strength);
    }

    public boolean SetAdjustContrastStrength(int strength) {
        return call("SetAdjustContrastStrength", strength);
    }

    public void setNotUseOrientation(boolean notUseOrientation) {
        call("setNotUseOrientation", notUseOrientation);
    }

    /** Shows the last frame: refused while no frame or texture has been set. */
    public boolean GetOutputToScreen(int width, int height) {
        call("GetOutputToScreen", width, height);
        return frame != null || textureId != 0;
    }

    /** The frame that went in, unchanged; null before any buffer frame. */
    public ByteBuffer SkinSoftenGetResult() {
        call("SkinSoftenGetResult");
        return frame == null ? null : ByteBuffer.wrap(frame.clone());
    }

    public ByteBuffer SkinSoftenGetResultByEGLImage() {
        return SkinSoftenGetResult();
    }

    public int GetActualOutputWidth() {
        return outputWidth;
    }

    public int GetActualOutputHeight() {
        return outputHeight;
    }

    public int GetOutputTextureID() {
        return textureId;
    }

    /** scalingFactor is the decoder's sample size. */
    public boolean SetInputImageByJpegPath(String path, int scalingFactor) {
        call("SetInputImageByJpegPath", path, scalingFactor);
        return setImage(BitmapFactory.decodeFile(path, sampled(scalingFactor)));
    }

    public boolean SetInputImageByPngPath(String path) {
        call("SetInputImageByPngPath", path);
        return setImage(BitmapFactory.decodeFile(path));
    }

    public boolean SetInputImageByBitmap(Bitmap bitmap) {
        call("SetInputImageByBitmap", bitmap == null ? null : bitmap.getWidth() + "x" + bitmap.getHeight());
        return setImage(bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false));
    }

    public boolean SetInputImageByJpegBuffer(byte[] data, int scalingFactor) {
        call("SetInputImageByJpegBuffer", data == null ? -1 : data.length, scalingFactor);
        return setImage(data == null ? null
                : BitmapFactory.decodeByteArray(data, 0, data.length, sampled(scalingFactor)));
    }

    private static BitmapFactory.Options sampled(int scalingFactor) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, scalingFactor);
        return options;
    }

    private boolean setImage(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        image = bitmap;
        outputWidth = bitmap.getWidth();
        outputHeight = bitmap.getHeight();
        return true;
    }

    public boolean GetOutputToJpegPath(String path, int quality) {
        call("GetOutputToJpegPath", path, quality);
        return writeImage(path, Bitmap.CompressFormat.JPEG, quality);
    }

    public boolean GetOutputToPngPath(String path, boolean alpha) {
        call("GetOutputToPngPath", path, alpha);
        return writeImage(path, Bitmap.CompressFormat.PNG, 100);
    }

    private boolean writeImage(String path, Bitmap.CompressFormat format, int quality) {
        if (image == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            return image.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Copies the image into the caller's bitmap, as far as both reach. */
    public boolean GetOutputToBitmap(Bitmap bitmap) {
        call("GetOutputToBitmap");
        if (image == null || bitmap == null || !bitmap.isMutable()) {
            return false;
        }
        int w = Math.min(image.getWidth(), bitmap.getWidth());
        int h = Math.min(image.getHeight(), bitmap.getHeight());
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return true;
    }

    //* * * * stickers and face shaping * * * *

    public void Set2DStickerConfig(Map<String, String>[] config) {
        call("Set2DStickerConfig", (Object) config);
    }

    public void Set2DStickerTransition(float x, float y, float z, float scaleX, float scaleY,
            float angle, int layerIndex, int effectIndex, boolean action) {
        call("Set2DStickerTransition", x, y, z, scaleX, scaleY, angle, layerIndex, effectIndex, action);
    }

    public boolean SetFacialPointsForShaping(PointF facePosition, ArrayList<PointF> leftPoints,
            ArrayList<PointF> rightPoints, ArrayList<PointF> contourPoints) {
        return call("SetFacialPointsForShaping", facePosition, leftPoints, rightPoints, contourPoints);
    }

    public void SetFaceShapingParam(int bigEyeLevel, int slimFaceLevel) {
        call("SetFaceShapingParam", bigEyeLevel, slimFaceLevel);
    }
}
