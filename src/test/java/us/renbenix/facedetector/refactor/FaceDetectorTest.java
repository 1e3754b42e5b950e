/*
 * Exercises the face detector end to end with Robolectric. The first test submits synthetic NV21
 * frames, receives the raw result on a worker thread through onPreFaceDetectFinish, and receives
 * the same object on the main looper through onFaceDetectFinish. The second drives FaceEngine
 * directly to check its initialise, release and rotation lifecycle through its "Facepp" log lines.
 * The third holds the worker inside a detection while quit is called, then reads the static
 * FaceDetector.log to confirm the engine was still torn down.
 */
package us.renbenix.facedetector.refactor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import us.renbenix.facedetector.FaceInfo;
import us.renbenix.prettifyengine.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class FaceDetectorTest {
    /**
     * Frame size shared by every request, and also the denominators of the fractional face
     * coordinates asserted below.
     */
    private static final int W = 320;
    private static final int H = 240;

    /**
     * Filled from the worker thread and drained with a timed poll, so it must be a thread-safe
     * blocking queue.
     */
    private final BlockingQueue<DetectResult> onWorker = new LinkedBlockingQueue<>();
    /**
     * Filled only by onFaceDetectFinish, which runs when the test idles the main looper on its own
     * thread.
     */
    private final List<DetectResult> onMain = new ArrayList<>();
    /**
     * Written on the worker and read on the test thread, so it is volatile for visibility.
     */
    private volatile Thread workerThread;

    /** An NV21 frame, dark but for a bright w x h box at (left, top). */
    private static DetectRequest<byte[]> request(int left, int top, int w, int h) {
        DetectRequest<byte[]> r = new DetectRequest<>();
        r.data = TestSupport.face(W, H, left, top, w, h, false);
        r.width = W;
        r.height = H;
        // Every request is mirrored, and the expected fractions in the first test depend on it.
        r.mirrored = true;
        return r;
    }

    /**
     * Submits one request and waits up to five seconds for the worker callback. A timeout yields
     * null, which assertNotNull turns into a failure.
     */
    private DetectResult detect(FaceDetector detector, DetectRequest<byte[]> r) throws Exception {
        detector.detect(r, 90);
        DetectResult result = onWorker.poll(5, TimeUnit.SECONDS);
        assertNotNull(result);
        return result;
    }

    @Test
    public void detectsOnWorkerAndReportsFractionsOnMainLooper() throws Exception {
        FaceDetector detector = new FaceDetector(RuntimeEnvironment.getApplication(), 0, 90, true);
        detector.setCallback(new FaceDetector.IFaceDetectorCallback() {
            @Override
            public void onPreFaceDetectFinish(DetectResult result, int o) {
                // Recorded so the test can prove the callback did not run on the test thread.
                workerThread = Thread.currentThread();
                onWorker.add(result);
            }

            @Override
            public void onFaceDetectFinish(DetectResult result, int o) {
                onMain.add(result);
            }
        });
        try {
            DetectResult result = detect(detector, request(60, 60, 80, 80));
            assertNotSame(Thread.currentThread(), workerThread);
            // The main-looper callback cannot have landed yet because nothing has idled the
            // looper.
            assertTrue(onMain.isEmpty());
            // The worker posts right after onPreFaceDetectFinish; idle until the post has landed.
            for (int i = 0; i < 500 && onMain.isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, onMain.size());
            // The main-looper callback must hand over the very object the worker produced, not a
            // copy.
            assertSame(result, onMain.get(0));
            assertEquals(1, result.faces.length);
            FaceInfo face = result.faces[0];
            // Display 0, mirrored: x runs over the frame height, y over its width; the box on the
            // diagonal lands at 100..180 of 240 across and 60..140 of 320 down.
            assertEquals(100f / H, face.faceLeft, 1e-4f);
            assertEquals(180f / H, face.faceRight, 1e-4f);
            assertEquals(60f / W, face.faceTop, 1e-4f);
            assertEquals(140f / W, face.faceBottom, 1e-4f);

            // An all-dark frame with no box is expected to give null faces, not an empty array.
            assertNull(detect(detector, request(0, 0, 0, 0)).faces);
            // A 32 x 32 box, one below the minFace=33 that the engine logs, is also expected to
            // give null faces.
            assertNull(detect(detector, request(60, 60, 32, 32)).faces);
        } finally {
            // Quitting in finally stops the worker even when an assertion above fails.
            detector.quit();
        }
    }

    @Test
    public void engineDetectsOnlyWhileInitialisedAndFollowsRotation() {
        FaceEngine engine = new FaceEngine();
        DetectRequest<byte[]> r = request(60, 60, 80, 80);
        // Detecting before initialize must return null.
        assertNull(engine.detect(r));
        engine.initialize(RuntimeEnvironment.getApplication(), 0, 90, true);
        FaceInfo first = engine.detect(r)[0];
        // The points are copied before the next detection so the test can check they do not change
        // afterwards.
        float[] points = first.allFacePoint.clone();
        engine.detect(request(100, 80, 80, 80));
        // an earlier result keeps its own points
        assertArrayEquals(points, first.allFacePoint, 0);
        engine.setRotation(180);
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Facepp")) {
            logs.add(item.msg);
        }
        // Exactly two config lines are expected: one from initialize with rotation 90 and one from
        // setRotation(180). The detect calls add none.
        assertEquals(Arrays.asList("config minFace=33 rotation=90", "config minFace=33 rotation=180"),
                logs);
        engine.release();
        // After release, detection returns null again, and a second initialize must make it work
        // once more.
        assertNull(engine.detect(r));
        engine.initialize(RuntimeEnvironment.getApplication(), 0, 90, true);
        assertNotNull(engine.detect(r));
    }

    @Test
    public void quitDuringDetectionStillReleasesTheEngine() throws Exception {
        // The log list is static and survives between tests, so it is emptied first.
        FaceDetector.log.clear();
        // The detecting latch tells the test that the worker is inside the callback. The
        // quitCalled latch keeps the worker there until quit and setFigure have both been issued.
        CountDownLatch detecting = new CountDownLatch(1);
        CountDownLatch quitCalled = new CountDownLatch(1);
        FaceDetector detector = new FaceDetector(RuntimeEnvironment.getApplication(), 0, 90, true);
        detector.setCallback(new FaceDetector.IFaceDetectorCallback() {
            @Override
            public void onPreFaceDetectFinish(DetectResult result, int o) {
                workerThread = Thread.currentThread();
                detecting.countDown();
                try {
                    quitCalled.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onFaceDetectFinish(DetectResult result, int o) {
            }
        });
        detector.detect(request(60, 60, 80, 80), 90);
        assertTrue(detecting.await(5, TimeUnit.SECONDS));
        // Quit is issued while the worker is still blocked mid-detection.
        detector.quit();
        // a rotation change while the quit is pending keeps it queued
        detector.setFigure(90);
        quitCalled.countDown();
        // Waits for the worker to finish before reading the log it appends to.
        workerThread.join(5000);
        List<String> log = FaceDetector.log;
        // The final entry must start with DM-des-. The whole log is the failure message, so a
        // wrong order is visible.
        assertTrue(log.toString(), log.get(log.size() - 1).startsWith("DM-des-"));
    }
}
