package us.renbenix.facedetector;

/**
 * A detection result that can be turned from frame fractions into target pixels.
 */
public interface Converter {

    void setDefaultValue(int width, int height);

    /**
     * Returns a new converted object; horizontalFlip mirrors x.
     */
    Object convert(int targetWidth, int targetHeight, boolean horizontalFlip);
}
