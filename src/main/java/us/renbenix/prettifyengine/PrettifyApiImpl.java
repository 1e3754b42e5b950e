/*
 * One PGSkinPrettifyEngine is created with each instance and lives as long as that instance, and
 * the StickerController built in prePare draws through the same engine. mStickerController is null
 * until prePare, so renderSticker, release, removeSticker, setSticker and both orientation calls
 * need prePare first. The face action recognizer singleton ties the two steps together. prePare
 * routes the actions it detects to the controller, and setSticker enables the actions a sticker
 * config asks for. setUseBigEyeSlimFace only sets a static flag, so it affects every instance.
 */
package us.renbenix.prettifyengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import us.renbenix.pgskinprettifyengine.PGSkinPrettifyEngine;
import us.renbenix.pgskinprettifyengine.PGSkinPrettifyEngine.PG_BlendMode;
import us.renbenix.pgskinprettifyengine.PGSkinPrettifyEngine.PG_Orientation;
import us.renbenix.pgskinprettifyengine.PGSkinPrettifyEngine.PG_PixelFormat;
import us.renbenix.pgskinprettifyengine.PGSkinPrettifyEngine.PG_SoftenAlgorithm;
import us.renbenix.prettifyengine.entity.CameraInfo;
import us.renbenix.prettifyengine.entity.SkNative;
import us.renbenix.prettifyengine.interfaces.IPrettifyApi;
import us.renbenix.prettifyengine.sticker.StickerController;
import us.renbenix.prettifyengine.utils.PrettifyFlags;
import us.renbenix.prettifyengine.utils.TextFileReader;

/**
 * Engine facade over one PGSkinPrettifyEngine. Engine operations go to the engine under the same
 * name; the sticker calls drive a StickerController over that engine, created by prePare.
 */
public class PrettifyApiImpl implements IPrettifyApi {

    /**
     * Kept only to build the StickerController in prePare.
     */
    private Context mContext;

    /**
     * Shared with the StickerController that prePare creates, so sticker drawing and the engine
     * calls below act on the same engine state.
     */
    private PGSkinPrettifyEngine mEngine = new PGSkinPrettifyEngine();

    /**
     * Null until prePare runs; each prePare call replaces it with a new controller.
     */
    private StickerController mStickerController;

    /**
     * Null until setCameraInfo; renderSticker reads it on every frame, so a later setCameraInfo
     * takes effect from the next frame on.
     */
    private CameraInfo mCameraInfo;

    public PrettifyApiImpl(Context ctx) {
        mContext = ctx;
    }

    @Override
    public boolean InitialiseEngine(String path, boolean useTexture) {
        return mEngine.InitialiseEngine(path, useTexture);
    }

    @Override
    public boolean InitialiseEngine(String path, boolean useTexture, byte[] lic) {
        return mEngine.InitialiseEngine(path, useTexture, lic);
    }

    @Override
    public void RunEngine() {
        mEngine.RunEngine();
    }

    @Override
    public boolean SetInputFrameByTexture(int textureID, int width, int height, int orientation) {
        return mEngine.SetInputFrameByTexture(textureID, width, height, orientation);
    }

    @Override
    public boolean SetInputFrameByTexture(int textureID, int width, int height) {
        return mEngine.SetInputFrameByTexture(textureID, width, height);
    }

    @Override
    public boolean SetInputFrameByNV21(byte[] data, int width, int height) {
        return mEngine.SetInputFrameByNV21(data, width, height);
    }

    @Override
    public boolean SetInputFrameByYV12(byte[] data, int width, int height) {
        return mEngine.SetInputFrameByYV12(data, width, height);
    }

    @Override
    public boolean SetInputFrameByI420(byte[] data, int width, int height) {
        return mEngine.SetInputFrameByI420(data, width, height);
    }

    @Override
    public boolean SetOrientForAdjustInput(PG_Orientation orient) {
        return mEngine.SetOrientForAdjustInput(orient);
    }

    @Override
    public boolean SetSizeForAdjustInput(int width, int height) {
        return mEngine.SetSizeForAdjustInput(width, height);
    }

    @Override
    public boolean SetSkinSoftenStrength(int value) {
        return mEngine.SetSkinSoftenStrength(value);
    }

    @Override
    public boolean SetMatrixForAdjustDisplay(float[] matrix) {
        return mEngine.SetMatrixForAdjustDisplay(matrix);
    }

    @Override
    public boolean SetSkinSoftenAlgorithm(PG_SoftenAlgorithm alg) {
        return mEngine.SetSkinSoftenAlgorithm(alg);
    }

    @Override
    public boolean SetColorFilterByName(String name) {
        return mEngine.SetColorFilterByName(name);
    }

    @Override
    public boolean SetColorFilterStrength(int value) {
        return mEngine.SetColorFilterStrength(value);
    }

    @Override
    public boolean SetSkinColor(float red, float green, float blue) {
        return mEngine.SetSkinColor(red, green, blue);
    }

    @Override
    public boolean SetOutputFormat(PG_PixelFormat pf) {
        return mEngine.SetOutputFormat(pf);
    }

    @Override
    public boolean SetOutputOrientation(PG_Orientation orient) {
        return mEngine.SetOutputOrientation(orient);
    }

    @Override
    public boolean SetDisplayMirroredEnable(boolean enable) {
        return mEngine.SetDisplayMirroredEnable(enable);
    }

    @Override
    public boolean SetWatermarkByPath(String path, PG_BlendMode mode) {
        return mEngine.SetWatermarkByPath(path, mode);
    }

    @Override
    public boolean SetWatermarkByBitmap(Bitmap b, PG_BlendMode mode) {
        return mEngine.SetWatermarkByBitmap(b, mode);
    }

    @Override
    public boolean SetParamForAdjustWatermark(float tx, float ty, float sx, float sy, float angle,
            float ratio) {
        return mEngine.SetParamForAdjustWatermark(tx, ty, sx, sy, angle, ratio);
    }

    @Override
    public boolean SetWatermarkStrength(int strength) {
        return mEngine.SetWatermarkStrength(strength);
    }

    @Override
    public boolean GetOutputToScreen(int width, int height) {
        return mEngine.GetOutputToScreen(width, height);
    }

    @Override
    public ByteBuffer SkinSoftenGetResult() {
        return mEngine.SkinSoftenGetResult();
    }

    @Override
    public ByteBuffer SkinSoftenGetResultByEGLImage() {
        return mEngine.SkinSoftenGetResultByEGLImage();
    }

    @Override
    public int GetActualOutputWidth() {
        return mEngine.GetActualOutputWidth();
    }

    @Override
    public int GetActualOutputHeight() {
        return mEngine.GetActualOutputHeight();
    }

    @Override
    public int GetOutputTextureID() {
        return mEngine.GetOutputTextureID();
    }

    @Override
    public boolean SetInputImageByJpegPath(String path, int scalingFactor) {
        return mEngine.SetInputImageByJpegPath(path, scalingFactor);
    }

    @Override
    public boolean SetInputImageByPngPath(String path) {
        return mEngine.SetInputImageByPngPath(path);
    }

    @Override
    public boolean SetInputImageByBitmap(Bitmap bitmap) {
        return mEngine.SetInputImageByBitmap(bitmap);
    }

    @Override
    public boolean SetInputImageByJpegBuffer(byte[] data, int scalingFactor) {
        return mEngine.SetInputImageByJpegBuffer(data, scalingFactor);
    }

    @Override
    public boolean GetOutputToJpegPath(String path, int quality) {
        return mEngine.GetOutputToJpegPath(path, quality);
    }

    @Override
    public boolean GetOutputToPngPath(String path, boolean alpha) {
        return mEngine.GetOutputToPngPath(path, alpha);
    }

    @Override
    public boolean GetOutputToBitmap(Bitmap bitmap) {
        return mEngine.GetOutputToBitmap(bitmap);
    }

    @Override
    public void renderSticker(byte[] frame) {
        // The frame and the current camera info go to the controller together; the engine's own
        // input, such as SetInputFrameByNV21, is set separately by the caller.
        mStickerController.processFrame(frame, mCameraInfo);
    }

    @Override
    public void release() {
        // Only the controller is released; mEngine is untouched and still answers the image input
        // and output calls afterwards.
        mStickerController.release();
    }

    @Override
    public void removeSticker() {
        // A null sticker clears the current one without touching the actions enabled on the
        // recognizer.
        mStickerController.applySticker(null);
    }

    /**
     * path is the sticker's JSON config file; its images are resolved against the file's folder.
     */
    @Override
    public void setSticker(String path) {
        // Images are resolved against getParent, which for a bare file name with no folder part is
        // null.
        File file = new File(path);
        try {
            // The whole file is read before anything is enabled, so a read failure leaves the
            // recognizer and the current sticker as they were.
            SkNative sticker = SkNative.build(TextFileReader.readFileToString(file), file.getParent());
            if (sticker.itemList != null) {
                for (SkNative.MaterialInfo info : sticker.itemList) {
                    // Null items, items without a control and items with an empty action are
                    // skipped; each remaining action is enabled before applySticker, so detections
                    // can reach the controller through the listener set in prePare.
                    if (info != null && info.control != null && !TextUtils.isEmpty(info.control.action)) {
                        FaceActionRecognizer.getInstance().enableAction(info.control.action);
                    }
                }
            }
            mStickerController.applySticker(sticker);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScreenOriChanged(int oriId, boolean mirrored) {
        // Screen orientation changes go to adjustOrientation, while camera orientation changes go
        // to updateOrientation.
        mStickerController.adjustOrientation(oriId, mirrored);
    }

    @Override
    public void onCameraOriChanged(int oriId, boolean mirrored) {
        mStickerController.updateOrientation(oriId, mirrored);
    }

    @Override
    public void setCameraInfo(CameraInfo ci) {
        mCameraInfo = ci;
    }

    /**
     * Creates the sticker controller and hands it the face actions the recognizer detects.
     */
    @Override
    public void prePare() {
        // The controller is built over mEngine, so its drawing shares the engine's state.
        mStickerController = new StickerController(mContext, mEngine);
        // The listener captures this local rather than the field, so it keeps calling the
        // controller created in this call.
        final StickerController controller = mStickerController;
        // The listener is set on the singleton recognizer, so detected actions reach this
        // controller whichever code performs the detection.
        FaceActionRecognizer.getInstance().setListener(
                new FaceActionRecognizer.FaceActionRecognizerListener() {
                    @Override
                    public void onFaceActionDetected(String actionName) {
                        controller.updateStickerFaceAction(actionName);
                    }
                });
    }

    @Override
    public void setNotUseOrientation(boolean notUseOrientation) {
        mEngine.setNotUseOrientation(notUseOrientation);
    }

    @Override
    public boolean SetAdjustContrastStrength(int strength) {
        return mEngine.SetAdjustContrastStrength(strength);
    }

    @Override
    public boolean SetFacialPointsForShaping(PointF facePosition, ArrayList<PointF> leftPoints,
            ArrayList<PointF> rightPoints, ArrayList<PointF> contourPoints) {
        return mEngine.SetFacialPointsForShaping(facePosition, leftPoints, rightPoints, contourPoints);
    }

    @Override
    public void SetFaceShapingParam(int bigEyeLevel, int slimFaceLevel) {
        mEngine.SetFaceShapingParam(bigEyeLevel, slimFaceLevel);
    }

    /**
     * Feeds the first face's points to face shaping on every detected frame.
     */
    @Override
    public void setUseBigEyeSlimFace(boolean useBigEyeSlimFace) {
        // A static field, so the setting holds for every PrettifyApiImpl in the process, not only
        // this one.
        PrettifyFlags.showFacePoints = useBigEyeSlimFace;
    }
}
