/*
 * Checks PrettifyEngineHolder's shared GLEngine, which is held from two sides selected by a
 * boolean. Acquiring either side yields the same engine while at least one side holds it. A new
 * engine appears only after both sides have released. A task posted through the remaining holder
 * runs on a render thread, not the test thread.
 */
package us.renbenix.prettifyengine;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import us.renbenix.prettifyengine.assist.GLEngine;

@RunWith(RobolectricTestRunner.class)
public class PrettifyEngineHolderTest {

    @After
    public void tearDown() {
        // The holder is static, and a test may leave either side acquired, so both are released
        // after every test.
        PrettifyEngineHolder.release(false);
        PrettifyEngineHolder.release(true);
    }

    @Test
    public void sidesShareOneEngineUntilBothRelease() {
        PrettifyEngineHolder.acquire(false);
        GLEngine engine = PrettifyEngineHolder.getEngine();
        assertNotNull(engine);
        PrettifyEngineHolder.acquire(true);
        // The second side must share the engine created for the first.
        assertSame(engine, PrettifyEngineHolder.getEngine());
        PrettifyEngineHolder.release(false);
        PrettifyEngineHolder.acquire(false);
        // The true side still holds the engine, so releasing and reacquiring false returns the
        // same instance.
        assertSame(engine, PrettifyEngineHolder.getEngine());

        PrettifyEngineHolder.release(false);
        PrettifyEngineHolder.release(true);
        PrettifyEngineHolder.acquire(true);
        // Once both sides let go, the next acquire must build a new engine.
        assertNotSame(engine, PrettifyEngineHolder.getEngine());
    }

    @Test
    public void renderThreadRunsTasksWhileOneSideHolds() throws Exception {
        PrettifyEngineHolder.acquire(false);
        PrettifyEngineHolder.acquire(true);
        // Only the false side still holds the engine, and its render thread must keep running
        // tasks.
        PrettifyEngineHolder.release(true);
        AtomicReference<Thread> ran = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        PrettifyEngineHolder.getEngine().postTaskOnRenderThread(() -> {
            ran.set(Thread.currentThread());
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The task must run on a thread other than the test's, confirming it went to the render
        // thread.
        assertNotSame(Thread.currentThread(), ran.get());
    }
}
