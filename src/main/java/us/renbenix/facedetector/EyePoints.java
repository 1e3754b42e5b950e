/*
 * Holds the eight landmark points of one eye and its brow, expected as fractions of the frame
 * since mirroring is done as 1 - x, and turns them into display pixels through the Converter hook.
 * scaleAndMirror, also reached via convert, builds a new EyePoints by optionally mirroring each x
 * and then multiplying by the target size. FaceInfo keeps one instance per eye and can shift all
 * of its points together.
 */
package us.renbenix.facedetector;

import android.graphics.PointF;

/**
 * 左眼（右眼）关键点结果
 */
public class EyePoints implements Converter {
    /**
     * 内眼角
     */
    public PointF innerCorner = new PointF();
    /**
     * 外眼角
     */
    public PointF outerCorner = new PointF();
    /**
     * 上眼线
     */
    public PointF upperLine = new PointF();
    /**
     * 下眼线
     */
    public PointF lowerLine = new PointF();
    /**
     * 瞳孔
     */
    public PointF pupil = new PointF();
    /**
     * 眉毛内角
     */
    public PointF lashInnerCorner = new PointF();
    /**
     * 眉毛中点
     */
    public PointF lashCenter = new PointF();
    /**
     * 眉毛外角
     */
    public PointF lashOuterCorner = new PointF();


    /**
     * 根据传入的目标宽度和高度等来转换检测到的坐标信息
     *
     * @param targetWidth   目标宽度(显示宽度)
     * @param targetHeight  目标高度(显示高度)
     * @param horizontalFlip 是否存在镜像翻转
     */
    public EyePoints scaleAndMirror(int targetWidth, int targetHeight, boolean horizontalFlip) {
        // Returns a new object with pixel coordinates; this one is left unchanged. Unlike
        // MouthPoints, the left and right labels are not swapped when flipping.
        EyePoints p = new EyePoints();
        // The flip below works on copies, so a second call still reads the detected points.
        PointF innerCorner = new PointF(this.innerCorner.x, this.innerCorner.y);
        PointF outerCorner = new PointF(this.outerCorner.x, this.outerCorner.y);
        PointF upperLine = new PointF(this.upperLine.x, this.upperLine.y);
        PointF lowerLine = new PointF(this.lowerLine.x, this.lowerLine.y);
        PointF pupil = new PointF(this.pupil.x, this.pupil.y);
        PointF lashInnerCorner = new PointF(this.lashInnerCorner.x, this.lashInnerCorner.y);
        PointF lashCenter = new PointF(this.lashCenter.x, this.lashCenter.y);
        PointF lashOuterCorner = new PointF(this.lashOuterCorner.x, this.lashOuterCorner.y);

        // Each result point is a fresh PointF, so moving the result later does not move this
        // object's points.
        p.innerCorner = new PointF();
        //镜像翻转
        if (horizontalFlip) {
            // Mirroring as 1 - x only holds when x is a fraction of the width; y is kept, so a
            // point at (0.3, 0.4) becomes (0.7, 0.4).
            innerCorner.x = 1.0F - innerCorner.x;
            outerCorner.x = 1.0F - outerCorner.x;
            upperLine.x = 1.0F - upperLine.x;
            lowerLine.x = 1.0F - lowerLine.x;
            pupil.x = 1.0F - pupil.x;
            lashInnerCorner.x = 1.0F - lashInnerCorner.x;
            lashCenter.x = 1.0F - lashCenter.x;
            lashOuterCorner.x = 1.0F - lashOuterCorner.x;
        }

        // Scaling comes after the flip, and the (int) cast drops the fraction toward zero, giving
        // whole pixels: 0.7 * 1080 = 756, and 0.333 * 1080 = 359.64 becomes 359.
        p.innerCorner.x = (int) (innerCorner.x * targetWidth);
        p.innerCorner.y = (int) (innerCorner.y * targetHeight);

        p.outerCorner = new PointF();
        p.outerCorner.x = (int) (outerCorner.x * targetWidth);
        p.outerCorner.y = (int) (outerCorner.y * targetHeight);

        p.upperLine = new PointF();
        p.upperLine.x = (int) (upperLine.x * targetWidth);
        p.upperLine.y = (int) (upperLine.y * targetHeight);

        p.lowerLine = new PointF();
        p.lowerLine.x = (int) (lowerLine.x * targetWidth);
        p.lowerLine.y = (int) (lowerLine.y * targetHeight);


        p.pupil = new PointF();
        p.pupil.x = (int) (pupil.x * targetWidth);
        p.pupil.y = (int) (pupil.y * targetHeight);

        p.lashInnerCorner = new PointF();
        p.lashInnerCorner.x = (int) (lashInnerCorner.x * targetWidth);
        p.lashInnerCorner.y = (int) (lashInnerCorner.y * targetHeight);

        p.lashCenter = new PointF();
        p.lashCenter.x = (int) (lashCenter.x * targetWidth);
        p.lashCenter.y = (int) (lashCenter.y * targetHeight);

        p.lashOuterCorner = new PointF();
        p.lashOuterCorner.x = (int) (lashOuterCorner.x * targetWidth);
        p.lashOuterCorner.y = (int) (lashOuterCorner.y * targetHeight);

        return p;
    }

    /**
     * Converter hook that does nothing for eye points; points keep their current values, and unset
     * ones stay at (0,0) from the field initialisers.
     */
    @Override
    public void setDefaultValue(int bitmapWidth, int bitmapHeight) {

    }

    @Override
    public String toString() {
        // Labels and points are joined with no separator between entries; each point uses PointF's
        // own text form.
        return "内眼角：" + innerCorner.toString() +
                "外眼角：" + outerCorner.toString() +
                "上眼线：" + upperLine.toString() +
                "下眼线：" + lowerLine.toString() +
                "瞳孔：" + pupil.toString() +
                "眉毛内角：" + lashInnerCorner.toString() +
                "眉毛中点：" + lashCenter.toString() +
                "眉毛外角：" + lashOuterCorner.toString();
    }

    /**
     * Converter entry point; the result is an EyePoints returned as Object, so callers cast it.
     */
    @Override
    public Object convert(int targetWidth, int targetHeight, boolean horizontalFlip) {
        return scaleAndMirror(targetWidth,targetHeight,horizontalFlip);
    }
}
