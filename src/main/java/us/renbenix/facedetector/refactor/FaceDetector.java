/*
 * Runs face detection on one background thread fed by a two-slot command queue. The constructor
 * starts the worker and queues an InitCommand with the camera parameters. detect queues frames and
 * drops them silently when the queue is full or the detector has quit. setFigure drops pending
 * frames and queues a FigureCommand carrying a rotation, and quit clears the queue and queues a
 * QuitCommand. The worker takes commands in order and fires them; each finished detection is
 * reported first on the worker thread, then posted to the main thread.
 */
package us.renbenix.facedetector.refactor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class FaceDetector {

    /**
     * Shared by all detectors; lifecycle steps append short markers here.
     */
    public static ArrayList<String> log = new ArrayList<String>();

    // 检测结果回调: onPreFaceDetectFinish在检测线程中执行, onFaceDetectFinish在主线程中执行
    public interface IFaceDetectorCallback {

        void onPreFaceDetectFinish(DetectResult detectResult, int requestOrientation);

        void onFaceDetectFinish(DetectResult detectResult, int requestOrientation);

    }

    // 三个重要成员变量, engine负责执行,callback用以回调,worker负责run(take和command)
    private FaceEngine engine;

    private IFaceDetectorCallback callback;

    private WorkerThread workerThread;

    /**
     * With two slots, add rejects a new frame while two commands wait, so the backlog cannot grow
     * when frames arrive faster than they are processed.
     */
    private final LinkedBlockingQueue<IFaceDetectorCommand> commandQueue; // cap:2

    /**
     * Cleared by quit; the worker keeps looping until this is false and the queue is empty.
     */
    private AtomicBoolean running = new AtomicBoolean(true); // 当前的生命周期是否有效

    private volatile boolean paused = false;

    private Handler mainHandler;

    public FaceDetector(Context context,int displayAngle,int sensorAngle,boolean isFrontCamera){

        mainHandler = new Handler(Looper.getMainLooper());

        engine = new FaceEngine(); // 初始化引擎

        // Created before the worker starts, since the worker reads it from its first loop.
        commandQueue = new LinkedBlockingQueue<>(2);

        workerThread = new WorkerThread();

        workerThread.start();

        InitCommand initCommand = new InitCommand(engine);

        initCommand.setParams(context,displayAngle,sensorAngle,isFrontCamera);

        try {
            // The queue is new and empty here, and the worker blocks in take until this command
            // arrives.
            commandQueue.clear();
            commandQueue.add(initCommand);
            log.add("FaceD--init");
        } catch (IllegalStateException e) {
            log.add("FaceD--init--full");
        }


    }

    public void setCallback(IFaceDetectorCallback callback) {
        this.callback = callback;
    }

    public void clearCallback() {
        synchronized (this) {
            this.callback = null;
        }
    }

    // 此处是检测的起口,执行检测
    public synchronized void detect(final DetectRequest<byte[]> detectRequest, final int requestOrientation) {

        // Frames arriving after quit are ignored rather than queued behind the quit command.
        if (paused || !running.get()) {
            return;
        }

        DetectCommand detectCommand = new DetectCommand(engine);

        detectCommand.request = detectRequest;
        detectCommand.orientation = requestOrientation;

        // This callback runs on the worker thread, because fire is called there.
        detectCommand.setCallback(new AbsFaceDetectorCommand.IFaceDetectorCommandCallback<DetectResult<byte[]>>() {
            @Override
            public void finish(final DetectResult<byte[]> result, final int orientation) {
                notifyFinish(result, orientation);
            }

            private void notifyFinish(final DetectResult<byte[]> result, final int orientation) {
                // 设置Preview的finish
                // callback and mainHandler are read once each, since another thread may clear them.
                final IFaceDetectorCallback preCallback = callback;
                if (null != preCallback) {
                    preCallback.onPreFaceDetectFinish(result, orientation);
                }

                // 将在主线程中执行finish
                final Handler handler = mainHandler;
                // mainHandler is null after quit, so results finishing after quit get no
                // main-thread delivery.
                if (null != handler) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Read again on the main thread, so clearCallback between the post and
                            // this run suppresses delivery.
                            final IFaceDetectorCallback mainCallback = callback;
                            if (null != mainCallback) {
                                mainCallback.onFaceDetectFinish(result, orientation);
                            }
                        }
                    });
                }
            }

        });

        try {
            // add throws IllegalStateException when both slots are taken; the frame is then
            // dropped.
            commandQueue.add(detectCommand);
        } catch (IllegalStateException e){
        }
    }

    /**
     * Clears pending work so the quit command fits, then drops the main handler and stops the
     * worker loop once the queued quit command has run.
     */
    public synchronized void quit() {
        QuitCommand quitCommand = new QuitCommand(engine);

        try {
            // Clearing first frees a slot so the quit command is accepted; pending frames are
            // discarded and never reach the engine.
            commandQueue.clear();
            commandQueue.add(quitCommand);
            log.add("FaceD--quit");
        } catch (IllegalStateException e) {
        }

        mainHandler = null;

        // Set after queuing, so a worker checking its loop test sees either running still true or
        // a non-empty queue, and runs the quit command before exiting.
        running.set(false);
    }

    /**
     * InitCommand is kept so engine setup is not lost, and QuitCommand so the engine is still
     * released. The queue's iterator allows removal during iteration.
     */
    public synchronized void clearPendingCommands() {
        // Only Init and Quit commands survive; queued frames and figure commands are removed.
        for (IFaceDetectorCommand command:commandQueue) {
            if (command instanceof InitCommand || command instanceof QuitCommand) {
                continue;
            }
            commandQueue.remove(command);
        }
    }

    public void setFigure(int rotation) {
        log.add("FaceD--fig");
        FigureCommand figureCommand = new FigureCommand(engine);
        figureCommand.figure = rotation;

        try {
            // Pending frames are dropped so the rotation change is not stuck behind them; if Init
            // or Quit commands still fill both slots, add fails and the change is lost.
            clearPendingCommands();
            commandQueue.add(figureCommand);
        } catch (IllegalStateException e) {}
    }


    private class WorkerThread extends Thread {

        @Override
        public void run() {
            // Exits once running is false and the queue is empty, so the quit command queued by
            // quit still runs after the command in progress.
            while (running.get() || !commandQueue.isEmpty()){
                if (paused) {
                    synchronized (this) {
                        if (paused) {
                            try {
                                this.wait();
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                    }
                }
                final IFaceDetectorCommand command;
                try {
                    // Blocks until a command arrives; commands run one at a time in queue order.
                    command = commandQueue.take(); // 有界阻塞队列
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt while waiting in take does not end the thread; it goes back to
                    // the loop test.
                    continue;
                }
                // An exception thrown by fire is not caught here and ends the worker thread.
                command.fire(); // 执行并且回调
            }
        }

    }



}
