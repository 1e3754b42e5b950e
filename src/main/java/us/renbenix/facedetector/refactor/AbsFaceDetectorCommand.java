/*
 * Base for queued engine commands: keeps the engine they act on and an optional callback that
 * subclasses invoke with their result and the request's orientation.
 */
package us.renbenix.facedetector.refactor;

public abstract class AbsFaceDetectorCommand implements IFaceDetectorCommand {

    // 持有FaceEngine的实例,用来调用底层方法
    protected final FaceEngine engine;

    /**
     * May stay null; DetectCommand checks it before calling finish.
     */
    protected IFaceDetectorCommandCallback callback;

    public AbsFaceDetectorCommand(FaceEngine engine) {
        this.engine = engine;
    }


    public void setCallback(IFaceDetectorCommandCallback callback) {
        this.callback = callback;
    }

    public interface IFaceDetectorCommandCallback<T> {
        void finish(T result, int requestOrientation);
    }

}
