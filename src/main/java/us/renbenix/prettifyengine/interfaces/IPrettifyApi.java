/*
 * Contract for a beauty-filter engine, grouped by its section comments. The groups are engine
 * setup; frame input as a texture or as NV21, YV12 or I420 bytes; skin softening, color filter and
 * skin tint; output format and orientation; watermark; reading results back during real-time use;
 * still-image input and output; stickers; and big-eye and slim-face shaping.
 */
package us.renbenix.prettifyengine.interfaces;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import us.renbenix.pgskinprettifyengine.PGSkinPrettifyEngine.PG_BlendMode;
import us.renbenix.pgskinprettifyengine.PGSkinPrettifyEngine.PG_Orientation;
import us.renbenix.pgskinprettifyengine.PGSkinPrettifyEngine.PG_PixelFormat;
import us.renbenix.pgskinprettifyengine.PGSkinPrettifyEngine.PG_SoftenAlgorithm;
import us.renbenix.prettifyengine.entity.CameraInfo;

public interface IPrettifyApi {

    //* * * * Initializing and control * * * *
    public boolean InitialiseEngine(String path, boolean useTexture);

    /**
     * Same as the two-argument form, plus a byte array lic.
     */
    public boolean InitialiseEngine(String path, boolean useTexture, byte[] lic);

    public void RunEngine();

    //* * * * Setting and get input frame * * * *

    public boolean SetInputFrameByTexture(int textureID, int width, int height,
            int orientation);

    /**
     * Texture input without the orientation argument of the four-argument overload.
     */
    public boolean SetInputFrameByTexture(int textureID, int width, int height);

    /**
     * Byte-array input in one of three YUV layouts. The method name picks the layout, and each
     * call also takes the frame width and height.
     */
    public boolean SetInputFrameByNV21(byte[] data, int width, int height);

    public boolean SetInputFrameByYV12(byte[] data, int width, int height);

    public boolean SetInputFrameByI420(byte[] data, int width, int height);

    /**
     * Orientation and size here apply to the input frame; the output orientation is set separately
     * by SetOutputOrientation.
     */
    public boolean SetOrientForAdjustInput(PG_Orientation orient);

    public boolean SetSizeForAdjustInput(int width, int height);

    //* * * * Setting skin softening algorithm effects * * * *

    public boolean SetSkinSoftenStrength(int value);

    /**
     * Takes the adjustment as a raw float array.
     */
    public boolean SetMatrixForAdjustDisplay(float matrix[]);

    public boolean SetSkinSoftenAlgorithm(PG_SoftenAlgorithm alg);

    //* * * * Setting color filter effects * * * *

    public boolean SetColorFilterByName(String name);

    public boolean SetColorFilterStrength(int value);

    //* * * * Setting skin color effects * * * *

    public boolean SetSkinColor(float red, float green, float blue);

    //* * * * Setting output frame * * * *

    public boolean SetOutputFormat(PG_PixelFormat pf);

    public boolean SetOutputOrientation(PG_Orientation orient);

    public boolean SetDisplayMirroredEnable(boolean enable);

    //* * * * Setting watermark * * * *

    public boolean SetWatermarkByPath(String path, PG_BlendMode mode);

    /**
     * A watermark comes either from a file path or from a Bitmap, and each is blended with a
     * PG_BlendMode.
     */
    public boolean SetWatermarkByBitmap(Bitmap b, PG_BlendMode mode);

    public boolean SetParamForAdjustWatermark(float tx, float ty, float sx, float sy,
            float angle,
            float ratio);

    public boolean SetWatermarkStrength(int strength);

    //* * * * Real-time process * * * *

    public boolean GetOutputToScreen(int width, int height);

    /**
     * Two ways to read the processed frame back as a ByteBuffer; the second names EGLImage in its
     * method.
     */
    public ByteBuffer SkinSoftenGetResult();

    public ByteBuffer SkinSoftenGetResultByEGLImage();

    public int GetActualOutputWidth();

    public int GetActualOutputHeight();

    public int GetOutputTextureID();

    //* * * * Static processing * * * *

    public boolean SetInputImageByJpegPath(String path, int scalingFactor);

    /**
     * Still-image counterparts of the frame input. JPEG comes from a path or from bytes, each with
     * a scalingFactor; PNG comes from a path; or a Bitmap is given. Output goes to a JPEG path
     * with a quality, a PNG path with an alpha flag, or a caller-supplied Bitmap.
     */
    public boolean SetInputImageByPngPath(String path);

    public boolean SetInputImageByBitmap(Bitmap bitmap);

    public boolean SetInputImageByJpegBuffer(byte data[], int scalingFactor);

    public boolean GetOutputToJpegPath(String path, int quality);

    public boolean GetOutputToPngPath(String path, boolean alpha);

    public boolean GetOutputToBitmap(Bitmap bitmap);


    //* * * * for sticker * * * *
    void renderSticker(byte[] frame);

    void release();

    void removeSticker();

    void setSticker(String path);

    /**
     * Screen and camera orientation each arrive as an int id plus a mirrored flag.
     */
    void onScreenOriChanged(int oriId, boolean mirrored);

    void onCameraOriChanged(int oriId, boolean mirrored);

    /**
     * Camera details arrive as a single CameraInfo object.
     */
    void setCameraInfo(CameraInfo ci);

    void prePare();


    public void setNotUseOrientation(boolean notUseOrientation);

    public boolean SetAdjustContrastStrength(int strength);
    //* * * *  big eye and slim face * * * *

    /**
     * set face params for face shaping
     */
    boolean SetFacialPointsForShaping(PointF facePosition, ArrayList<PointF> leftPoints,
            ArrayList<PointF> rightPoints, ArrayList<PointF> contourPoints);

    /**
     * Levels for the two shaping effects; setUseBigEyeSlimFace switches the effect on or off.
     */
    void SetFaceShapingParam(int bigEyeLevel, int slimFaceLevel);

    void setUseBigEyeSlimFace(boolean useBigEyeSlimFace);

}
