/*
 * Holds twelve nose, lip, mouth-corner and chin points as fractions of the frame and turns them
 * into display pixels through the Converter hook. scaleAndMirror, also reached via convert, copies
 * the points, optionally mirrors them, then scales each by the target size into a new MouthPoints.
 * FaceInfo keeps one instance and shifts all its points by the mouth offset in movePosition.
 */
package us.renbenix.facedetector;

import android.graphics.PointF;

/**
 嘴巴部分检测结果模型
 */
public class MouthPoints implements Converter {
    /**
     鼻子上点
     */
    public PointF noseTop = new PointF();

    /**
     鼻尖
     */
    public PointF noseTip = new PointF();

    /**
     鼻子下点
     */
    public PointF noseBottom = new PointF();

    /**
     鼻子左侧
     */
    public PointF noseLeft = new PointF();

    /**
     鼻子右侧
     */
    public PointF noseRight = new PointF();

    /**
     上嘴唇上点
     */
    public PointF upperLipTop = new PointF();

    /**
     上嘴唇下点
     */
    public PointF upperLipBottom = new PointF();

    /**
     下嘴唇上点
     */
    public PointF lowerLipTop = new PointF();

    /**
     下嘴唇下点
     */
    public PointF lowerLipBottom = new PointF();

    /**
     左嘴角
     */
    public PointF mouthLeftCorner = new PointF();

    /**
     右嘴角
     */
    public PointF mouthRightCorner = new PointF();

    /**
     下巴
     */
    public PointF chin = new PointF();

    /**
     * 根据显示大小和是否水平翻转，来对结果进行转换
     *
     * @param targetWidth   目标宽度(显示宽度)
     * @param targetHeight  目标高度(显示高度)
     * @param horizontalFlip 是否水平翻转
     */
    public MouthPoints scaleAndMirror(int targetWidth, int targetHeight, boolean horizontalFlip) {
        // Returns a new object; this one is left unchanged.
        MouthPoints p = new MouthPoints();
        // The flip below works on copies, so a second call still reads the detected points.
        PointF noseTop = new PointF(this.noseTop.x, this.noseTop.y);
        PointF noseTip = new PointF(this.noseTip.x, this.noseTip.y);
        PointF noseBottom = new PointF(this.noseBottom.x, this.noseBottom.y);
        PointF noseLeft = new PointF(this.noseLeft.x, this.noseLeft.y);
        PointF noseRight = new PointF(this.noseRight.x, this.noseRight.y);
        PointF upperLipTop = new PointF(this.upperLipTop.x, this.upperLipTop.y);
        PointF upperLipBottom = new PointF(this.upperLipBottom.x, this.upperLipBottom.y);
        PointF lowerLipTop = new PointF(this.lowerLipTop.x, this.lowerLipTop.y);
        PointF lowerLipBottom = new PointF(this.lowerLipBottom.x, this.lowerLipBottom.y);
        PointF mouthLeftCorner = new PointF(this.mouthLeftCorner.x, this.mouthLeftCorner.y);
        PointF mouthRightCorner = new PointF(this.mouthRightCorner.x, this.mouthRightCorner.y);
        PointF chin = new PointF(this.chin.x, this.chin.y);

        //镜像翻转，左右两侧的点互换
        if (horizontalFlip) {
            // Points on the centre line are mirrored in place as 1 - x, and their y is kept.
            noseTop.x = 1.0F - noseTop.x;
            noseTip.x = 1.0F - noseTip.x;
            noseBottom.x = 1.0F - noseBottom.x;

            // Left and right points trade places on flip, so each label follows its side in the
            // mirrored image: the old right x is mirrored into left and the old left x into right.
            // Example: noseLeft.x 0.45 and noseRight.x 0.62 become 0.38 and 0.55. The temporaries
            // hold the old left values, which are overwritten before the right side reads them.
            float tmpLeftX = noseLeft.x;
            float tmpLeftY = noseLeft.y;

            noseLeft.x = 1.0F - noseRight.x;
            noseLeft.y = noseRight.y;
            noseRight.x = 1.0F - tmpLeftX;
            noseRight.y = tmpLeftY;

            // The lip top and bottom points lie on the centre line too, so only their x is
            // mirrored.
            upperLipTop.x = 1.0F - upperLipTop.x;
            upperLipBottom.x = 1.0F - upperLipBottom.x;

            lowerLipTop.x = 1.0F - lowerLipTop.x;
            lowerLipBottom.x = 1.0F - lowerLipBottom.x;

            // The chin is mirrored but not swapped, as it has no left or right partner.
            chin.x = 1.0F - chin.x;

            // The same swap for the mouth corners; the y values travel with their point.
            float tmpCornerX = mouthLeftCorner.x;
            float tmpCornerY = mouthLeftCorner.y;
            mouthLeftCorner.x = 1.0F - mouthRightCorner.x;
            mouthLeftCorner.y = mouthRightCorner.y;
            mouthRightCorner.x = 1.0F - tmpCornerX;
            mouthRightCorner.y = tmpCornerY;
        }

        // There is no int cast here, so pixels keep their fraction: 0.38 * 1080 = 410.4 stays
        // 410.4, where EyePoints would give 410.
        p.noseTop = new PointF();
        p.noseTop.x = noseTop.x * targetWidth;
        p.noseTop.y = noseTop.y * targetHeight;
        p.noseTip = new PointF();
        p.noseTip.x = noseTip.x * targetWidth;
        p.noseTip.y = noseTip.y * targetHeight;
        p.noseBottom = new PointF();
        p.noseBottom.x = noseBottom.x * targetWidth;
        p.noseBottom.y = noseBottom.y * targetHeight;
        p.noseLeft = new PointF();
        p.noseLeft.x = noseLeft.x * targetWidth;
        p.noseLeft.y = noseLeft.y * targetHeight;
        p.noseRight = new PointF();
        p.noseRight.x = noseRight.x * targetWidth;
        p.noseRight.y = noseRight.y * targetHeight;
        p.upperLipTop = new PointF();
        p.upperLipTop.x = upperLipTop.x * targetWidth;
        p.upperLipTop.y = upperLipTop.y * targetHeight;
        p.upperLipBottom = new PointF();
        p.upperLipBottom.x = upperLipBottom.x * targetWidth;
        p.upperLipBottom.y = upperLipBottom.y * targetHeight;
        p.lowerLipTop = new PointF();
        p.lowerLipTop.x = lowerLipTop.x * targetWidth;
        p.lowerLipTop.y = lowerLipTop.y * targetHeight;
        p.lowerLipBottom = new PointF();
        p.lowerLipBottom.x = lowerLipBottom.x * targetWidth;
        p.lowerLipBottom.y = lowerLipBottom.y * targetHeight;
        // Each block writes only its own point, so the order of these blocks does not change the
        // result.
        p.chin = new PointF();
        p.chin.x = chin.x * targetWidth;
        p.chin.y = chin.y * targetHeight;

        p.mouthLeftCorner = new PointF();
        p.mouthLeftCorner.x = mouthLeftCorner.x * targetWidth;
        p.mouthLeftCorner.y = mouthLeftCorner.y * targetHeight;
        p.mouthRightCorner = new PointF();
        p.mouthRightCorner.x = mouthRightCorner.x * targetWidth;
        p.mouthRightCorner.y = mouthRightCorner.y * targetHeight;

        return p;
    }

    /**
     * Converter hook with no effect for mouth points; the bitmap size is ignored and points keep
     * their values.
     */
    @Override
    public void setDefaultValue(int bitmapWidth, int bitmapHeight) {

    }

    @Override
    public String toString() {
        // Entries are joined without separators, each a label followed by PointF's text.
        return "鼻子上点：" + noseTop.toString() +
                "鼻尖：" + noseTip.toString() +
                "鼻子下点：" + noseBottom.toString() +
                "鼻子左侧：" + noseLeft.toString() +
                "鼻子右侧：" + noseRight.toString() +
                "上嘴唇上点：" + upperLipTop.toString() +
                "上嘴唇下点：" + upperLipBottom.toString() +
                "下嘴唇上点：" + lowerLipTop.toString() +
                "下嘴唇下点：" + lowerLipBottom.toString() +
                "左嘴角：" + mouthLeftCorner.toString() +
                "右嘴角：" + mouthRightCorner.toString() +
                "下巴：" + chin.toString();
    }

    /**
     * Converter entry point; returns a MouthPoints typed as Object.
     */
    @Override
    public Object convert(int targetWidth, int targetHeight, boolean horizontalFlip) {
        return scaleAndMirror(targetWidth,targetHeight,horizontalFlip);
    }
}
