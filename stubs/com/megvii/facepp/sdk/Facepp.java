/*
 * STAND-IN for the face-landmark detector library, which is not available here. It has only the
 * members FaceEngine calls. It finds at most one face, computed from the frame's luma plane: the
 * face is the box of the bright pixels, the mouth the box of the dark pixels in the face's lower
 * third (none: a closed mouth). The other landmarks sit at fixed fractions of the face box where
 * their names put them, with image-left first: 0-32 contour (16 chin), 33-42 brows, 43-46 nose
 * bridge (43 nasion, 46 tip), 47-51 nose bottom, 52-63 eye corners and lids, 64-71 lower brows,
 * 72-77 upper lid, lower lid and centre of each eye, 78-83 nose sides, 84-103 mouth (84 and 90
 * corners, 87 upper lip top, 98 upper lip bottom, 102 lower lip top, 93 lower lip bottom),
 * 104-105 pupils. Each config change is logged under the tag "Facepp".
 */
package com.megvii.facepp.sdk;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

public class Facepp {

    private static final int BRIGHT = 180;
    private static final int DARK = 80;
    private static final float LIP = 0.02f;

    /** Detection config: a the minimum face size in pixels, b the rotation, c and d kept. */
    public static class b {
        public int a;
        public int b;
        public int c;
        public int d;
    }

    /** One face: c the confidence, g the face box, h the landmarks once filled. */
    public static class a {
        public float c;
        public Rect g;
        public PointF[] h;
        private RectF mouth;
    }

    private b config = new b();

    /** Loads the model; the stand-in needs none. */
    public void a(Context context, byte[] model) {
    }

    public void a(b config) {
        this.config = config;
        Log.i("Facepp", "config minFace=" + config.a + " rotation=" + config.b);
    }

    public b a() {
        return config;
    }

    /** Releases the detector; the stand-in holds nothing to release. */
    public void b() {
    }

    /** The faces in an NV21/YUV420 frame: none on a frame with no face as large as config.a. */
    public a[] a(byte[] frame, int width, int height, int mode) {
        if (frame == null || frame.length < width * height) {
            return new a[0];
        }
        Rect box = boxOf(frame, width, 0, 0, width, height, true);
        if (box == null || box.width() < config.a || box.height() < config.a) {
            return new a[0];
        }
        a face = new a();
        face.c = 1.0f;
        face.g = box;
        Rect mouth = boxOf(frame, width, box.left, box.top + box.height() * 2 / 3, box.right,
                box.bottom, false);
        face.mouth = mouth == null
                ? new RectF(0.38f, 0.78f, 0.62f, 0.78f)
                : new RectF((mouth.left - box.left) / (float) box.width(),
                        (mouth.top - box.top) / (float) box.height(),
                        (mouth.right - box.left) / (float) box.width(),
                        (mouth.bottom - box.top) / (float) box.height());
        return new a[] {face};
    }

    /** The box of the bright (or dark) luma pixels inside the given box; null when none. */
    private static Rect boxOf(byte[] frame, int width, int left, int top, int right, int bottom,
            boolean bright) {
        Rect box = new Rect(right, bottom, left, top);
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int luma = frame[y * width + x] & 0xff;
                if (bright ? luma >= BRIGHT : luma < DARK) {
                    box.set(Math.min(box.left, x), Math.min(box.top, y),
                            Math.max(box.right, x + 1), Math.max(box.bottom, y + 1));
                }
            }
        }
        return box.isEmpty() ? null : box;
    }

    /** Fills face.h with the landmarks, in frame pixels. */
    public void a(a face, int count) {
        PointF[] points = new PointF[count];
        RectF m = face.mouth;
        float midY = (m.top + m.bottom) / 2;
        for (int i = 0; i < count; i++) {
            float fx;
            float fy;
            if (i <= 32) {
                double t = Math.PI * i / 32;
                fx = (float) (0.5 - 0.5 * Math.cos(t));
                fy = (float) (0.4 + 0.6 * Math.sin(t));
            } else if (i <= 42) {
                fx = i <= 37 ? 0.18f + 0.06f * (i - 33) : 0.58f + 0.06f * (i - 38);
                fy = 0.28f;
            } else if (i <= 46) {
                fx = 0.5f;
                fy = new float[] {0.40f, 0.47f, 0.53f, 0.60f}[i - 43];
            } else if (i <= 51) {
                fx = 0.44f + 0.03f * (i - 47);
                fy = 0.63f;
            } else if (i <= 63) {
                float[] x = {0.22f, 0.26f, 0.34f, 0.38f, 0.34f, 0.26f};
                float[] y = {0.40f, 0.38f, 0.38f, 0.40f, 0.42f, 0.42f};
                fx = x[(i - 52) % 6] + (i >= 58 ? 0.40f : 0f);
                fy = y[(i - 52) % 6];
            } else if (i <= 71) {
                fx = i <= 67 ? 0.20f + 0.06f * (i - 64) : 0.62f + 0.06f * (i - 68);
                fy = 0.31f;
            } else if (i <= 77) {
                fx = i <= 74 ? 0.30f : 0.70f;
                fy = new float[] {0.37f, 0.43f, 0.40f}[(i - 72) % 3];
            } else if (i <= 83) {
                fx = new float[] {0.46f, 0.54f, 0.44f, 0.56f, 0.45f, 0.55f}[i - 78];
                fy = new float[] {0.45f, 0.45f, 0.55f, 0.55f, 0.61f, 0.61f}[i - 78];
            } else if (i == 84 || i == 90) {
                fx = i == 84 ? m.left : m.right;
                fy = midY;
            } else if (i <= 89) {
                fx = m.left + (m.right - m.left) * (i - 84) / 6;
                fy = m.top - LIP;
            } else if (i <= 95) {
                fx = m.right - (m.right - m.left) * (i - 90) / 6;
                fy = m.bottom + LIP;
            } else if (i <= 100) {
                fx = m.left + (m.right - m.left) * (i - 95) / 6;
                fy = m.top;
            } else if (i <= 103) {
                fx = m.right - (m.right - m.left) * (i - 100) / 4;
                fy = m.bottom;
            } else {
                fx = i == 104 ? 0.30f : 0.70f;
                fy = 0.40f;
            }
            points[i] = new PointF(face.g.left + fx * face.g.width(), face.g.top + fy * face.g.height());
        }
        face.h = points;
    }
}
