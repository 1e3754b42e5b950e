/*
 * Detects two facial actions from a stream of per-frame data and reports each one by name to a
 * single listener. Callers push each frame's landmark array and FaceInfo with pushFrame, then call
 * processFrame. processFrame runs only the checks switched on through enableAction whose cooldown
 * has passed. The mouth check reads the latest FaceInfo points. The eyebrow check first runs a
 * stability test on the earliest buffered frames, then compares landmark distance ratios between
 * consecutive frames. A trigger stores the current time in lastTriggerTimes, which blocks that
 * action for the next 500 ms.
 */
package us.renbenix.prettifyengine;

import android.support.v4.util.ArrayMap;

import us.renbenix.facedetector.FaceInfo;

public class FaceActionRecognizer {

    /**
     * Created lazily by getInstance and shared by every caller; of this class's methods, only
     * getInstance is synchronized.
     */
    private static FaceActionRecognizer sInstance = null;

    /**
     * Holds cloned landmark arrays read as x,y pairs. Reads go up to index 167, so each pushed
     * array must hold at least 168 floats or the checks throw ArrayIndexOutOfBoundsException.
     * Created with a limit argument of 40.
     */
    private LimitedLinkedList<float[]> landmarkLinkedList;

    /**
     * Replaced on every pushFrame, including with null; the mouth check is skipped while it is
     * null.
     */
    private FaceInfo faceResult;

    /**
     * Bit mask in which 1 enables the mouth check and 2 the eyebrow check. Bits are only ever set,
     * never cleared, so an action stays enabled once added.
     */
    private int enableActionFlag = 0;

    /**
     * Maps an action name to the System.currentTimeMillis value of its last trigger; a missing key
     * means the action has never fired.
     */
    private ArrayMap<String, Long> lastTriggerTimes = new ArrayMap<String, Long>();

    /**
     * Called synchronously on the thread that runs processFrame. When null, detections still
     * update the cooldowns but notify nobody.
     */
    private FaceActionRecognizerListener listener = null;

    public interface FaceActionRecognizerListener {
        public void onFaceActionDetected(String actionName);
    }

    private FaceActionRecognizer() {
        landmarkLinkedList = new LimitedLinkedList<float[]>(40);
    }

    public static synchronized FaceActionRecognizer getInstance() {
        if (sInstance == null) {
            sInstance = new FaceActionRecognizer();
        }

        return sInstance;
    }

    public void setListener(FaceActionRecognizerListener listener) {
        this.listener = listener;
    }

    /**
     * @param action : "OPEN_MOUSE" or "RAISE_EYEBROW"
     * @return this recognizer
     */
    public FaceActionRecognizer enableAction(String action) {

        // Unknown or null strings match neither branch and leave the mask unchanged; chaining both
        // calls yields a mask of 3.
        if ("OPEN_MOUSE".equals(action)) {
            enableActionFlag |= 1;
        } else if ("RAISE_EYEBROW".equals(action)) {
            enableActionFlag |= 2;
        }

        return this;
    }

    public void pushFrame(float[] landmark, FaceInfo result) {

        if (landmark != null) {
            // Cloning lets the caller reuse its landmark array for the next frame without altering
            // the buffered history.
            landmarkLinkedList.add(landmark.clone());
        }

        // faceResult is updated even when landmark is null, so a frame can refresh the mouth data
        // without adding to the buffer.
        faceResult = result;
    }

    // An action may fire again only 500 ms after its last trigger
    private boolean isCooldownPassed(String action) {
        // The map result is checked before it is unboxed into a long, since unboxing a null Long
        // would throw.
        if (lastTriggerTimes.get(action) == null) {
            return true;
        }

        long actionTime = lastTriggerTimes.get(action);
        long cooldownTime = System.currentTimeMillis() - actionTime;
        // The comparison is strict: after a trigger at 1000 ms, the action is blocked at 1500
        // (difference 500) and allowed again at 1501.
        if (cooldownTime > 500) {
            return true;
        } else {
            return false;
        }
    }

    public void processFrame() {

        // With nothing buffered, both checks are skipped. The mouth check therefore also needs at
        // least one landmark frame, even though it reads only faceResult.
        if (landmarkLinkedList.size() == 0) {
            return;
        }

        long processStartTime = System.currentTimeMillis();

        // The mouth check runs only with bit 1 set, the OPEN_MOUSE cooldown passed and a face
        // result to read.
        if ((enableActionFlag & 1) != 0) {
            if (isCooldownPassed("OPEN_MOUSE") && faceResult != null) {
                checkMouthOpen();
            }
        }

        // The eyebrow check runs only with bit 2 set and the RAISE_EYEBROW cooldown passed.
        if ((enableActionFlag & 2) != 0) {
            if (isCooldownPassed("RAISE_EYEBROW")) {
                checkEyebrowRaise();
            }
        }
    }

    // Fires when the landmark distance ratios keep growing across the buffered frames
    private void checkEyebrowRaise() {

        // Ends the whole check before any ratio is computed when the summed ratio change reported
        // by isFaceStable exceeds 0.05.
        if (!isFaceStable()) {
            return;
        }

        // One running sum per ratio of the differences between consecutive frames. The sums carry
        // across the loop and are compared with 0.6 after each pair.
        float sumA = 0;
        float sumB = 0;
        float sumC = 0;
        float sumD = 0;

        for (int index = 0; index < landmarkLinkedList.size(); index++) {
            final float[] landmark = landmarkLinkedList.get(index);

            final float[] l124 = new float[] {
                    landmark[86], landmark[87]
            };
            final float[] l126 = new float[] {
                    landmark[88], landmark[89]
            };
            final float[] l108 = new float[] {
                    landmark[70], landmark[71]
            };
            final float[] l110 = new float[] {
                    landmark[72], landmark[73]
            };
            final float[] l150 = new float[] {
                    landmark[144], landmark[145]
            };
            // Each distance is divided by distanceB, the distance between the points at indices
            // 86-87 and 88-89. The four ratios b, c, d and e therefore do not depend on the
            // overall scale: doubling every coordinate leaves them unchanged.
            final float d108 = (float) Math.sqrt(Math.pow(l108[0] - l150[0], 2)
                    + Math.pow(l108[1] - l150[1], 2));
            final float d110 = (float) Math.sqrt(Math.pow(l110[0] - l150[0], 2)
                    + Math.pow(l110[1] - l150[1], 2));
            final float distanceB = (float) Math.sqrt(Math.pow(l124[0] - l126[0], 2)
                    + Math.pow(l124[1] - l126[1], 2));
            final float b = d108 / distanceB;
            final float c = d110 / distanceB;

            final float[] l138 = new float[] {
                    landmark[80], landmark[81]
            };
            final float[] l136 = new float[] {
                    landmark[78], landmark[79]
            };

            final float[] l158 = new float[] {
                    landmark[150], landmark[151]
            };
            final float d1 = (float) Math.sqrt(Math.pow(l158[0] - l138[0], 2)
                    + Math.pow(l158[1] - l138[1], 2));
            final float d2 = (float) Math.sqrt(Math.pow(l158[0] - l136[0], 2)
                    + Math.pow(l158[1] - l136[1], 2));
            final float d = d1 / distanceB;
            final float e = d2 / distanceB;

            // The last buffered frame has no successor and adds nothing, so a buffer of n frames
            // gives n - 1 comparisons.
            if (index + 1 < landmarkLinkedList.size()) {

                final float[] nextLandmark = landmarkLinkedList.get(index + 1);
                final float[] l1242 = new float[] {
                        nextLandmark[86], nextLandmark[87]
                };
                final float[] l1262 = new float[] {
                        nextLandmark[88], nextLandmark[89]
                };
                final float[] l1082 = new float[] {
                        nextLandmark[70], nextLandmark[71]
                };
                final float[] l1102 = new float[] {
                        nextLandmark[72], nextLandmark[73]
                };
                final float[] l1502 = new float[] {
                        nextLandmark[144], nextLandmark[145]
                };
                final float d1082 = (float) Math.sqrt(Math.pow(l1082[0] - l1502[0], 2)
                        + Math.pow(l1082[1] - l1502[1], 2));
                final float d1102 = (float) Math.sqrt(Math.pow(l1102[0] - l1502[0], 2)
                        + Math.pow(l1102[1] - l1502[1], 2));
                final float distanceB2 = (float) Math.sqrt(Math.pow(l1242[0] - l1262[0], 2)
                        + Math.pow(l1242[1] - l1262[1], 2));
                final float b2 = d1082 / distanceB2;
                final float c2 = d1102 / distanceB2;

                final float[] l1382 = new float[] {
                        nextLandmark[80], nextLandmark[81]
                };
                final float[] l1362 = new float[] {
                        nextLandmark[78], nextLandmark[79]
                };

                final float[] l1582 = new float[] {
                        nextLandmark[150], nextLandmark[151]
                };
                final float d12 = (float) Math.sqrt(Math.pow(l1582[0] - l1382[0], 2)
                        + Math.pow(l1582[1] - l1382[1], 2));
                final float d22 = (float) Math.sqrt(Math.pow(l1582[0] - l1362[0], 2)
                        + Math.pow(l1582[1] - l1362[1], 2));
                final float d2tmp = d12 / distanceB2;
                final float e2 = d22 / distanceB2;

                sumA += b - b2;
                sumB += c - c2;
                sumC += d - d2tmp;
                sumD += e - e2;

                // A single pair in which any one ratio difference is negative ends this call
                // without a trigger, even if the sums were already close to 0.6.
                if (((b - b2) < 0) || ((c - c2) < 0) || ((d - d2tmp) < 0) || ((e - e2) < 0)) {
                    return;
                }

                // Only one of the four sums has to exceed 0.6. For example, if b - b2 is 0.25 for
                // every pair, sumA goes 0.25, 0.5, 0.75 and the third pair fires.
                if (sumA > 0.6f || sumC > 0.6f || sumB > 0.6f || sumD > 0.6f) {
                    // The return right after the trigger stops the loop, so one processFrame call
                    // reports the action at most once.
                    lastTriggerTimes.put("RAISE_EYEBROW", System.currentTimeMillis());
                    if (listener != null) {
                        listener.onFaceActionDetected("RAISE_EYEBROW");
                    }
                    return;
                }
            }
        }
    }

    // Mouth counts as open when lip distance is at least 0.3 of the mouth width
    private void checkMouthOpen() {
        // Both lengths are Euclidean distances between FaceInfo points, so their ratio does not
        // depend on scale.
        final float lowerLipToUp = (float) Math.sqrt(Math.pow(faceResult.lowerLipBottomX
                - faceResult.upperLipTopX, 2)
                + Math.pow(faceResult.lowerLipBottomY
                        - faceResult.upperLipTopY, 2));
        final float mouthWidth = (float) Math.sqrt(Math.pow(faceResult.mouthLeftX
                - faceResult.mouthRightX, 2)
                + Math.pow(faceResult.mouthLeftY - faceResult.mouthRightY, 2));

        final float mouthRatio = lowerLipToUp / mouthWidth;
        // A lip distance of 20 with a mouth width of 50 gives 0.4 and triggers; 10 with 50 gives
        // 0.2 and does not. Unlike the eyebrow check, no stability test runs first.
        if (mouthRatio >= 0.3f) {
            lastTriggerTimes.put("OPEN_MOUSE", System.currentTimeMillis());
            if (listener != null) {
                listener.onFaceActionDetected("OPEN_MOUSE");
            }
        }
    }

    // Stable when a distance ratio barely changes over the first (up to 5) buffered frames
    private boolean isFaceStable() {
        // count bounds only the starting frame of each pair. With more than 5 frames, the pairs
        // (0,1) through (4,5) are compared, so six frames are read. With exactly 5 frames, four
        // pairs are compared.
        final int count = landmarkLinkedList.size() <= 5 ? landmarkLinkedList.size() : 5;
        float eyeDistanceChange = 0;

        for (int i = 0; i < count; i++) {
            final float[] l1 = landmarkLinkedList.get(i);
            final float[] l124 = new float[] {
                    l1[86], l1[87]
            };
            final float[] l128 = new float[] {
                    l1[90], l1[91]
            };

            final float[] l198 = new float[] {
                    l1[164], l1[165]
            };
            final float[] l200 = new float[] {
                    l1[166], l1[167]
            };

            final float d1 = (float) Math.sqrt(Math.pow(l124[0] - l128[0], 2)
                    + Math.pow(l124[1] - l128[1], 2));
            final float d2 = (float) Math.sqrt(Math.pow(l198[0] - l200[0], 2)
                    + Math.pow(l198[1] - l200[1], 2));

            // d is the distance between indices 86-87 and 90-91 divided by the distance between
            // indices 164-165 and 166-167. dtmp below is the same ratio for the next frame.
            final float d = d1 / d2;

            if (i + 1 < landmarkLinkedList.size()) {
                final float[] l2 = landmarkLinkedList.get(i + 1);
                final float[] l2l124 = new float[] {
                        l2[86], l2[87]
                };
                final float[] l2l128 = new float[] {
                        l2[90], l2[91]
                };

                final float[] l2l198 = new float[] {
                        l2[164], l2[165]
                };
                final float[] l2l200 = new float[] {
                        l2[166], l2[167]
                };

                final float d1tmp = (float) Math.sqrt(Math.pow(l2l124[0] - l2l128[0], 2)
                        + Math.pow(l2l124[1] - l2l128[1], 2));
                final float d2tmp = (float) Math.sqrt(Math.pow(l2l198[0] - l2l200[0], 2)
                        + Math.pow(l2l198[1] - l2l200[1], 2));

                final float dtmp = d1tmp / d2tmp;
                eyeDistanceChange += Math.abs(d - dtmp);
            }
        }

        // Ratios of 1.00, 1.01, 1.00 and 1.02 give changes of 0.01 + 0.01 + 0.02 = 0.04 and count
        // as stable. A buffer of one frame sums nothing and always counts as stable.
        return eyeDistanceChange <= 0.05f;
    }
}
