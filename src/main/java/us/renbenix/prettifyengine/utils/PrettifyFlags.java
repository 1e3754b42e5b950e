/*
 * Global switches read by the sticker detector; both start false.
 */
package us.renbenix.prettifyengine.utils;

public class PrettifyFlags {
    public static boolean showFacePoints;//显示人脸定位点
    public static boolean mirrorMode;
    static {
        showFacePoints = false;
        mirrorMode = false;
    }
}
