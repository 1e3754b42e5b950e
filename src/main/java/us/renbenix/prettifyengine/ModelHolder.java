package us.renbenix.prettifyengine;

/**
 * The face model handed to the detector, set by the caller (for example from
 * FileReadUtils.getFileContent). Null means no model is loaded.
 */
public class ModelHolder {
    public static byte[] faceModel;
}
