package us.renbenix.prettifyengine;

import us.renbenix.prettifyengine.assist.GLEngine;

public class PrettifyEngineHolder {

    private static volatile boolean initialized = false;

    private static GLEngine engine = null;

    /**
     * One flag per side, not a count, so two acquires from the same side are undone by a single
     * release.
     */
    private static boolean mainRefHeld = false;
    private static boolean codecRefHeld = false;

    public static synchronized void acquire(boolean codec) {
        if (codec) {
            codecRefHeld = true;
        } else {
            mainRefHeld = true;
        }

        // Only the first acquire since the last full release builds an engine.
        if (initialized) {
            return;
        }

        engine = new GLEngine();
        initialized = true;
    }

    public static synchronized GLEngine getEngine() {
        return engine;
    }

    // Destroys the engine once neither holder keeps a reference
    public static synchronized void release(boolean codec) {

        if (codec) {
            codecRefHeld = false;
        } else {
            mainRefHeld = false;
        }

        if (codecRefHeld || mainRefHeld) {
            return;
        }

        // Cleared so the next acquire builds a fresh engine; until then getEngine returns null.
        initialized = false;
        if (engine != null) {
            engine.destroy();
            engine = null;
        }
    }
}
