/*
 * Holds one sticker layer's layout inputs (type, relative size, drift offset, texture size)
 * together with the per-frame results that StickerLocationManager.computeStickerInfo writes:
 * screen size, scale, rotated center, normalized position and angle.
 */
package us.renbenix.facedetector.sticker;

public class StickerDetail {

    /**
     * Selects the face landmark used both as the offset origin and as the rotation pivot; any
     * unmatched value falls back to the eye–mouth center.
     */
    public String type;

    public String stickerAbsPath;

    public boolean isBg;
    /**
     * 相对坐标 基于眼睛距离的贴纸宽度 类型是百分比
     */
    public float stickerTextRelaWidth = 150f;
    /**
     * The default relative size 150 by 93.75 keeps the same 1.6 aspect ratio as the default 200 by
     * 125 below.
     */
    public float stickerTextRelaHeight = 93.75f;
    /**
     * 绝对坐标 即当前贴纸的宽高
     */
    public float stickerTextAbsWidth = 200f;
    public float stickerTextAbsHeight = 125f;

    public float stickerTextScreenWidth;
    public float stickerTextScreenHeight;
    /**
     * 贴纸的飘移
     */
    public float stickerTextureVx = -76.5f;
    public float stickerTextureVy = 90f;
    /**
     * 贴纸的绝对位置
     */
    public float stickerTextureAbsVx;
    public float stickerTextureAbsVy;

    /**
     * 贴纸的缩放倍数
     */
    public float mStickerTexScaleX;
    public float mStickerTexScaleY;

    public float mStickerTexCenterX;
    public float mStickerTexCenterY;
    //归一化的x坐标
    public float mNormalizationX;
    //归一化的y坐标
    public float mNormalizationY;
    //贴纸旋转角度
    public float mFaceDegree = 0.0f;
    //经过第几次循环
    public int mLoopPoint = 0;
    public StickerLayerControl control;
}
