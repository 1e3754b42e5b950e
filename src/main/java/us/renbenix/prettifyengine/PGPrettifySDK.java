/*
 * Wraps one of two IPrettifyApi implementations behind a fixed set of public calls and refuses
 * every call on devices below API level 18 (JELLY_BEAN_MR2). The constructor picks PrettifyApiImpl
 * when use is true and AlternatePrettifyApiImpl otherwise, and records the running SDK level once.
 * Each public method checks that level and then either forwards its arguments unchanged or returns
 * false, null, 0 or nothing. For methods returning false, a caller cannot tell a refused call from
 * a failing engine call by the result alone.
 */
package us.renbenix.prettifyengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import java.nio.ByteBuffer;

import us.renbenix.pgskinprettifyengine.PGSkinPrettifyEngine;
import us.renbenix.prettifyengine.entity.CameraInfo;
import us.renbenix.prettifyengine.interfaces.IPrettifyApi;

public class PGPrettifySDK {
    public static String TAG = "PGPrettifySDK";

    /**
     * Set once in the constructor and never replaced, so the implementation choice holds for the
     * life of this object.
     */
    private IPrettifyApi mApi;

    /**
     * Read from Build.VERSION.SDK_INT at construction; every gate compares against this stored
     * copy rather than reading Build again.
     */
    private int mVersion;

    /**
     * On a device at API 17, every gate fails, so InitialiseEngine returns false and RunEngine
     * does nothing; at API 18 and above, every call is forwarded.
     */
    private final int LIMITED_VERSION = Build.VERSION_CODES.JELLY_BEAN_MR2;

    public PGPrettifySDK(Context ctx, boolean use) {
        if (use) {
            // Both implementations receive the same Context; only the use flag decides which one
            // handles every later call.
            mApi = new PrettifyApiImpl(ctx);
        } else {
            mApi = new AlternatePrettifyApiImpl(ctx);
        }
        mVersion = Build.VERSION.SDK_INT;
    }

    public boolean InitialiseEngine(String path, boolean isFatalBug) {

        // The check comes before the engine call, so nothing is initialised on an unsupported
        // device.
        if (mVersion < LIMITED_VERSION) {
            return false;
        }

        return mApi.InitialiseEngine(path, isFatalBug);
    }

    /**
     * Same gate and result as the two-argument form; the license buffer is passed through
     * untouched.
     */
    public boolean InitialiseEngine(String path, boolean isFatalBug, byte[] licengseBuf) {

        if (mVersion < LIMITED_VERSION) {
            return false;
        }

        return mApi.InitialiseEngine(path, isFatalBug, licengseBuf);
    }

    /**
     * Returns nothing, so a refused call is silent, and the caller gets no signal that the engine
     * did not run.
     */
    public void RunEngine() {

        if (mVersion < LIMITED_VERSION) {
            return;
        }

        mApi.RunEngine();
    }

    /**
     * The format-taking overload and the three-argument form go to separate implementation
     * methods; which format the latter uses is decided by the implementation.
     */
    public boolean SetInputFrameByTexture(int textureId, int wid, int hgt, int fmt) {

        if (mVersion < LIMITED_VERSION) {
            return false;
        }

        return mApi.SetInputFrameByTexture(textureId, wid, hgt, fmt);
    }

    public boolean SetInputFrameByTexture(int textureId, int wid, int hgt) {

        if (mVersion < LIMITED_VERSION) {
            return false;
        }

        return mApi.SetInputFrameByTexture(textureId, wid, hgt);
    }

    /**
     * This class checks neither null nor the buffer length against wid and hgt for the NV21, YV12
     * and I420 inputs.
     */
    public boolean SetInputFrameByNV21(byte[] nv21_buf, int wid, int hgt) {

        if (mVersion < LIMITED_VERSION) {
            return false;
        }

        return mApi.SetInputFrameByNV21(nv21_buf, wid, hgt);
    }

    public boolean SetInputFrameByYV12(byte[] yv12_buf, int wid, int hgt) {

        if (mVersion < LIMITED_VERSION) {
            return false;
        }

        return mApi.SetInputFrameByYV12(yv12_buf, wid, hgt);
    }

    public boolean SetInputFrameByI420(byte[] i420_buf, int wid, int hgt) {

        if (mVersion < LIMITED_VERSION) {
            return false;
        }

        return mApi.SetInputFrameByI420(i420_buf, wid, hgt);
    }

    public boolean SetOrientForAdjustInput(PGSkinPrettifyEngine.PG_Orientation fscropOrient) {

        if (mVersion < LIMITED_VERSION) {
            return false;
        }

        return mApi.SetOrientForAdjustInput(fscropOrient);
    }

    public boolean SetSizeForAdjustInput(int inputWidth, int inputHeight) {

        if (mVersion < LIMITED_VERSION) {
            return false;
        }

        return mApi.SetSizeForAdjustInput(inputWidth, inputHeight);
    }

    public boolean SetSkinSoftenStrength(int skinSoftenStrength) {

        if (mVersion < LIMITED_VERSION) {
            return false;
        }

        return mApi.SetSkinSoftenStrength(skinSoftenStrength);
    }

    public boolean SetMatrixForAdjustDisplay(float[] matrix) {

        if (mVersion < LIMITED_VERSION) {
            return false;
        }

        return mApi.SetMatrixForAdjustDisplay(matrix);
    }

    public boolean SetSkinSoftenAlgorithm(PGSkinPrettifyEngine.PG_SoftenAlgorithm algo) {

        if (mVersion < LIMITED_VERSION) {
            return false;
        }

        return mApi.SetSkinSoftenAlgorithm(algo);
    }

    public boolean SetColorFilterByName(String name) {

        if (mVersion < LIMITED_VERSION) {
            return false;
        }

        return mApi.SetColorFilterByName(name);
    }

    public boolean SetColorFilterStrength(int strength) {

        if (mVersion < LIMITED_VERSION) {
            return false;
        }

        return mApi.SetColorFilterStrength(strength);
    }

    /**
     * Removal is done by setting the filter strength to 0 through SetColorFilterStrength; this
     * call does not touch the filter name set by SetColorFilterByName.
     */
    public boolean RemoveColorFilter() {

        if (mVersion < LIMITED_VERSION) {
            return false;
        }

        return mApi.SetColorFilterStrength(0);
    }

    public boolean SetSkinColor(float ratioR, float ratioG, float ratioB) {

        if (mVersion < LIMITED_VERSION) {
            return false;
        }

        return mApi.SetSkinColor(ratioR, ratioG, ratioB);
    }

    public boolean SetOutputOrientation(PGSkinPrettifyEngine.PG_Orientation out_orient) {

        if (mVersion < LIMITED_VERSION) {
            return false;
        }

        return mApi.SetOutputOrientation(out_orient);
    }

    public boolean SetOutputFormat(PGSkinPrettifyEngine.PG_PixelFormat fmt) {

        if (mVersion < LIMITED_VERSION) {
            return false;
        }

        return mApi.SetOutputFormat(fmt);
    }

    public boolean SetDisplayMirroredEnable(boolean enable) {

        if (mVersion < LIMITED_VERSION) {
            return false;
        }

        return mApi.SetDisplayMirroredEnable(enable);
    }

    public boolean SetWatermarkByPath(String wmPath, PGSkinPrettifyEngine.PG_BlendMode blendMode) {

        if (mVersion < LIMITED_VERSION) {
            return false;
        }

        return mApi.SetWatermarkByPath(wmPath, blendMode);
    }

    /**
     * All six watermark values are passed as given, with no range checks in this class.
     */
    public boolean SetParamForAdjustWatermark(float wmTranslationX, float wmTranslationY,
            float wmScaleX,
            float wmScaleY, float wmAngle, float wmOpacity) {

        if (mVersion < LIMITED_VERSION) {
            return false;
        }

        return mApi.SetParamForAdjustWatermark(wmTranslationX, wmTranslationY, wmScaleX, wmScaleY,
                wmAngle, wmOpacity);
    }

    public boolean SetWatermarkStrength(int strength) {

        if (mVersion < LIMITED_VERSION) {
            return false;
        }

        return mApi.SetWatermarkStrength(strength);
    }

    public boolean GetOutputToScreen(int offsetX, int offsetY) {

        if (mVersion < LIMITED_VERSION) {
            return false;
        }

        return mApi.GetOutputToScreen(offsetX, offsetY);
    }

    /**
     * Returns null on an unsupported device, so callers must check the result before reading the
     * buffer.
     */
    public ByteBuffer SkinSoftenGetResult() {

        if (mVersion < LIMITED_VERSION) {
            return null;
        }

        return mApi.SkinSoftenGetResult();
    }

    public ByteBuffer SkinSoftenGetResultByEGLImage() {

        if (mVersion < LIMITED_VERSION) {
            return null;
        }

        return mApi.SkinSoftenGetResultByEGLImage();
    }

    /**
     * The width, height and texture ID come back as 0 when refused; a caller sizing buffers from
     * them should treat 0 as no output.
     */
    public int GetActualOutputWidth() {

        if (mVersion < LIMITED_VERSION) {
            return 0;
        }

        return mApi.GetActualOutputWidth();
    }

    public int GetActualOutputHeight() {

        if (mVersion < LIMITED_VERSION) {
            return 0;
        }

        return mApi.GetActualOutputHeight();
    }

    public int GetOutputTextureID() {

        if (mVersion < LIMITED_VERSION) {
            return 0;
        }

        return mApi.GetOutputTextureID();
    }

    public void renderSticker(byte[] face_buf) {

        if (mVersion < LIMITED_VERSION) {
            return;
        }

        mApi.renderSticker(face_buf);
    }

    /**
     * release is gated like the rest, so on an unsupported device the implementation's release is
     * never called, just as its InitialiseEngine never was.
     */
    public void release() {
        if (mVersion < LIMITED_VERSION) {
            return;
        }
        mApi.release();
    }

    public void removeSticker() {
        if (mVersion < LIMITED_VERSION) {
            return;
        }
        mApi.removeSticker();
    }

    public void setSticker(String path) {
        if (mVersion < LIMITED_VERSION) {
            return;
        }
        mApi.setSticker(path);
    }

    /**
     * Forwards to onScreenOriChanged on the implementation, despite the different spelling of this
     * method's own name.
     */
    public void onSreenOriChanged(int screenOri, boolean isDisplayMirrored) {
        if (mVersion < LIMITED_VERSION) {
            return;
        }
        mApi.onScreenOriChanged(screenOri, isDisplayMirrored);
    }

    public void onCameraOriChanged(int cameraOri, boolean isFront) {
        if (mVersion < LIMITED_VERSION) {
            return;
        }
        mApi.onCameraOriChanged(cameraOri, isFront);
    }

    public void setCameraInfo(CameraInfo info) {
        if (mVersion < LIMITED_VERSION) {
            return;
        }
        mApi.setCameraInfo(info);
    }

    /**
     * Like the other void methods, prePare returns no result, so a refused call is invisible to
     * its caller.
     */
    public void prePare() {
        if (mVersion < LIMITED_VERSION) {
            return;
        }
        mApi.prePare();
    }

    public boolean SetInputImageByJpegPath(String path, int scalingFactor) {

        if (mVersion < LIMITED_VERSION) {
            return false;
        }

        return mApi.SetInputImageByJpegPath(path, scalingFactor);
    }

    public boolean SetInputImageByPngPath(String path) {

        if (mVersion < LIMITED_VERSION) {
            return false;
        }

        return mApi.SetInputImageByPngPath(path);
    }

    public boolean SetInputImageByBitmap(Bitmap bitmap) {

        if (mVersion < LIMITED_VERSION) {
            return false;
        }

        return mApi.SetInputImageByBitmap(bitmap);
    }

    public boolean SetInputImageByJpegBuffer(byte[] jpgBuf, int scalingFactor) {

        if (mVersion < LIMITED_VERSION) {
            return false;
        }

        return mApi.SetInputImageByJpegBuffer(jpgBuf, scalingFactor);
    }

    public boolean GetOutputToJpegPath(String path, int quality) {

        if (mVersion < LIMITED_VERSION) {
            return false;
        }

        return mApi.GetOutputToJpegPath(path, quality);
    }

    public boolean GetOutputToPngPath(String uri, boolean checkAlpha) {

        if (mVersion < LIMITED_VERSION) {
            return false;
        }

        return mApi.GetOutputToPngPath(uri, checkAlpha);
    }

    public boolean GetOutputToBitmap(Bitmap bitmap) {
        if (mVersion < LIMITED_VERSION) {
            return false;
        }
        // The bitmap is handed over as is; this class does not compare its size with
        // GetActualOutputWidth and GetActualOutputHeight.
        return mApi.GetOutputToBitmap(bitmap);
    }

    public void setNotUseOrientation(boolean notUse) {

        if (mVersion < LIMITED_VERSION) {
            return;
        }

        mApi.setNotUseOrientation(notUse);
    }

    public boolean SetWatermarkByBitmap(Bitmap source, PGSkinPrettifyEngine.PG_BlendMode blendMode) {

        if (mVersion < LIMITED_VERSION) {
            return false;
        }

        return mApi.SetWatermarkByBitmap(source, blendMode);
    }

    public boolean SetAdjustContrastStrength(int strength) {

        if (mVersion < LIMITED_VERSION) {
            return false;
        }

        return mApi.SetAdjustContrastStrength(strength);
    }

    /**
     * param and val are passed through without interpretation; what each param value selects is
     * defined by the implementation.
     */
    public void SetFaceShapingParam(int param, int val) {

        if (mVersion < LIMITED_VERSION) {
            return;
        }

        mApi.SetFaceShapingParam(param, val);
    }

    public void setUseBigEyeSlimFace(boolean useBigEyeSlimFace) {

        if (mVersion < LIMITED_VERSION) {
            return;
        }

        // Gated like every other call, so on devices below API 18 the flag never reaches the
        // implementation.
        mApi.setUseBigEyeSlimFace(useBigEyeSlimFace);
    }
}
