/*
 * Plain holder for a sticker layer's action, control and times values.
 */
package us.renbenix.facedetector.sticker;

public class StickerLayerControl {
    public String action;
    public String control;
    public int times;
}
