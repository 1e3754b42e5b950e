package us.renbenix.prettifyengine;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Frames with a face for the detector stand-in, the calls that reached the renderer stand-in, and
 * a bounded wait for the worker threads.
 */
public class TestSupport {

    /** The arguments of each call of method that reached the renderer, oldest first. */
    public static List<String> calls(String method) {
        List<String> args = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PGSkinPrettifyEngine")) {
            if (item.msg.startsWith(method + " ")) {
                args.add(item.msg.substring(method.length() + 1));
            }
        }
        return args;
    }

    public static String lastCall(String method) {
        List<String> args = calls(method);
        return args.isEmpty() ? null : args.get(args.size() - 1);
    }

    /** An NV21 frame: dark background, a bright face box, and a dark open mouth if asked. */
    public static byte[] face(int width, int height, int left, int top, int faceWidth,
            int faceHeight, boolean mouthOpen) {
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, 0, width * height, (byte) 16);
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        for (int y = top; y < top + faceHeight; y++) {
            Arrays.fill(nv21, y * width + left, y * width + left + faceWidth, (byte) 235);
        }
        if (mouthOpen) {
            for (int y = top + faceHeight * 3 / 4; y < top + faceHeight * 9 / 10; y++) {
                Arrays.fill(nv21, y * width + left + faceWidth * 2 / 5,
                        y * width + left + faceWidth * 3 / 5, (byte) 20);
            }
        }
        return nv21;
    }

    /** Runs step, lets the worker threads and the main looper go on, until done holds (5 s). */
    public static void repeatUntil(Runnable step, BooleanSupplier done) {
        for (int i = 0; i < 100; i++) {
            step.run();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }
}
