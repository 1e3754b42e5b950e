/*
 * Groups one face's parts (six regions, a landmark outline, a point set and two shapes) so they
 * can be converted and printed together. scale builds a new model by calling scale on each part
 * with the same arguments, so every part follows the same pixel and mirror rules. toString joins
 * the parts' own strings with '/'.
 */
package us.renbenix.facedetector.model;

import us.renbenix.facedetector.Converter;

public class FaceModel implements Converter {
    public FaceRegion leftBrow = new FaceRegion();
    public FaceRegion rightBrow = new FaceRegion();
    public FaceRegion leftEye = new FaceRegion();
    public FaceRegion rightEye = new FaceRegion();
    public FaceRegion nose = new FaceRegion();
    public FaceRegion mouth = new FaceRegion();

    public FaceLandmarks contour = new FaceLandmarks();
    public PointSet face = new PointSet();

    // 左右的腮部点
    public FaceShape leftCheek = new FaceShape();
    public FaceShape rightCheek = new FaceShape();

	@Override
    public void setDefaultValue(int previewWidth, int previewHeight) {
        // empty
    }

    /**
     * Each part's scale reads its arrays without a null check, and the field initialisers leave
     * those arrays null, so every part needs its arrays filled before this is called.
     */
    public FaceModel scale(int previewWidth, int previewHeight, boolean mirrorMode) {
        FaceModel model = new FaceModel();
        model.leftBrow = this.leftBrow.scale(previewWidth, previewHeight, mirrorMode);
        model.rightBrow = this.rightBrow.scale(previewWidth, previewHeight, mirrorMode);
        model.leftEye = this.leftEye.scale(previewWidth, previewHeight, mirrorMode);
        model.rightEye = this.rightEye.scale(previewWidth, previewHeight, mirrorMode);
        model.nose = this.nose.scale(previewWidth, previewHeight, mirrorMode);
        model.mouth = this.mouth.scale(previewWidth, previewHeight, mirrorMode);
        model.contour = this.contour.scale(previewWidth, previewHeight, mirrorMode);
        model.face = this.face.scale(previewWidth, previewHeight, mirrorMode);
        model.leftCheek = this.leftCheek.scale(previewWidth, previewHeight, mirrorMode);
        model.rightCheek = this.rightCheek.scale(previewWidth, previewHeight, mirrorMode);

        return model;
    }

    @Override
    public String toString() {
        // The order differs from the fields: contour comes last, after rightCheek. Splitting on
        // '/' gives ten pieces in this order, each with a varying count of commas since parts
        // leave out null arrays.
        String str = leftBrow.toString()
                + "/" + rightBrow.toString()
                + "/" + leftEye.toString()
                + "/" + rightEye.toString()
                + "/" + nose.toString()
                + "/" + mouth.toString()
                + "/" + face.toString()
                + "/" + leftCheek.toString()
                + "/" + rightCheek.toString()
                + "/" + contour.toString();
        return str;
    }

    @Override
    public Object convert(int previewWidth, int previewHeight, boolean mirrorMode) {
        return scale(previewWidth, previewHeight, mirrorMode);
    }
}
