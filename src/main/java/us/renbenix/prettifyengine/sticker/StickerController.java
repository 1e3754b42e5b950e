/*
 * Drives 2D face stickers and face-shaping points for a PGSkinPrettifyEngine from camera frames.
 * Each processFrame hands the frame to a StickerFaceDetector and then runs the current state. The
 * config state asks a background ConfigThread to send the newly applied sticker's layer maps to
 * the engine; when that finishes, the thread switches to the face state, which pushes per-layer
 * positions and action transitions from the latest face data. A separate shaping state sends face
 * points while PrettifyFlags.showFacePoints is set. The controller's monitor guards the current
 * state, and the thread and shaping state each lock themselves.
 */
package us.renbenix.prettifyengine.sticker;

import android.content.Context;
import android.graphics.PointF;
import android.os.ConditionVariable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import us.renbenix.facedetector.OrientationHelper;
import us.renbenix.facedetector.refactor.DetectRequest;
import us.renbenix.facedetector.refactor.FacePointMapper;
import us.renbenix.facedetector.sticker.StickerDetail;
import us.renbenix.facedetector.sticker.StickerFaceInfo;
import us.renbenix.facedetector.sticker.StickerLocationManager;
import us.renbenix.pgskinprettifyengine.PGSkinPrettifyEngine;
import us.renbenix.prettifyengine.entity.CameraInfo;
import us.renbenix.prettifyengine.entity.SkNative;
import us.renbenix.prettifyengine.utils.PrettifyFlags;

public class StickerController {

    private StickerFaceDetector faceDetector;
    private Context context;
    private PreviewParams previewParams;
    private StickerLocationManager locationManager;
    private PGSkinPrettifyEngine engine;
    /**
     * for orientation
     */
    private OrientationHelper orientationHelper;
    /**
     * Null until applySticker or useFaceState runs; every read and switch of it happens under the
     * controller's monitor.
     */
    private IStickerState currentState;
    private IStickerState configState;
    private IStickerState faceState;
    private IStickerState shapingState;
    private final ConfigThread configThread;

    /**
     * Each implementation handles only some of these calls; the others do nothing, and an
     * unhandled make or slim returns false.
     */
    interface IStickerState {
        /**
         * make sticker process
         */
        boolean make();

        /**
         * slim process
         */
        boolean slim();

        /**
         * update sticker info
         */
        void updateSticker(SkNative s);

        /**
         * set face param
         */
        void updateStickerFaceParam(List<StickerFaceInfo> list);

        /**
         * set action
         */
        void updateStickerFaceAction(String action);

        /**
         * update face points for face shaping
         */
        void updateFaceParam(float[] facePoints, int h, int w);
    }

    /**
     * The config thread starts here and blocks until the first config request; the location
     * manager is sized for two faces, the same count given to the thread.
     */
    public StickerController(Context context, PGSkinPrettifyEngine engine) {
        this.context = context;
        this.engine = engine;

        this.configState = new ConfigState();
        this.faceState = new StickerFaceState();
        this.shapingState = new ShapingState();

        configThread = new ConfigThread(2);
        configThread.start();
        locationManager = new StickerLocationManager();
        locationManager.initStickerFaceCount(2);
    }

    /**
     * The first call fixes previewParams from ci. Later size or orientation changes still reach
     * each DetectRequest, but previewParams keeps its first values, and mirrorY and
     * updateFaceParam read those.
     */
    public synchronized void processFrame(byte[] data, CameraInfo ci) {
        // first frame: init
        if (previewParams == null) {
            previewParams = new PreviewParams();
            previewParams.previewWidth = ci.previewWidth;
            previewParams.previewHeight = ci.previewHeight;
            previewParams.cameraOrientation = ci.cameraOri;
            previewParams.screenOrientation = ci.screenOri;
            previewParams.frontCamera = ci.isFront;
            // orientationHelper is created together with faceDetector. Its null check in
            // adjustOrientation and updateOrientation therefore also guards faceDetector.
            faceDetector = new StickerFaceDetector(context, this, previewParams, locationManager);

            orientationHelper = new OrientationHelper();
            orientationHelper.setOrientation(ci.cameraOri);
        }

        // detect sticker
        DetectRequest request = new DetectRequest<>();
        request.data = data;
        request.width = ci.previewWidth;
        request.height = ci.previewHeight;
        request.mirrored = ci.isFront;
        request.sensorAngle = ci.cameraOri;
        request.rotation = ci.screenOri;
        request.displayAngle = ci.screenOri;
        faceDetector.detectFrame(request, 0);
        makeSticker();
        applySlim();
    }

    private void applySlim() {
        // slim itself returns false until updateFaceParam has filled the points once.
        if (!PrettifyFlags.showFacePoints) return;
        shapingState.slim();
    }

    private void makeSticker() {
        synchronized (this) {
            // Before any state is chosen, frames only feed detection.
            if (null == currentState) return;
            currentState.make();
        }
    }

    /**
     * release
     */
    public void release() {
        // faceDetector is null if no frame was ever processed.
        if (faceDetector != null) {
            faceDetector.release();
        }
        // Wakes the config thread so it sees the stop flag and exits; a config already being built
        // is finished first.
        configThread.stopThread();

    }

    /**
     * Re-aims the detector only when the helper's rotation actually changes after setRotation, and
     * then returns the helper's new rotation; otherwise it returns level unchanged, including
     * before the first frame.
     */
    public int adjustOrientation(int level, Boolean mirrored) {
        if (orientationHelper == null) {
            return level;
        }
        int oldRotation = orientationHelper.getRotation();
        orientationHelper.setRotation(level);
        int newRotation = orientationHelper.getRotation();
        if (oldRotation != newRotation) {
            int rotation = orientationHelper.computeRotation(mirrored);
            faceDetector.setRotation(rotation);
            return newRotation;
        }
        return level;
    }

    /**
     * Unlike adjustOrientation, this always recomputes and pushes the rotation, replacing the
     * orientation set from the camera on the first frame.
     */
    public void updateOrientation(int level, Boolean mirrored) {
        if (orientationHelper == null) {
            return;
        }
        orientationHelper.setOrientation(level);
        int rotation = orientationHelper.computeRotation(mirrored);
        faceDetector.setRotation(rotation);
    }

    /**
     * Snapshot of the first frame's camera info, shared with the detector and read by the shaping
     * state's mirroring.
     */
    public static class PreviewParams {
        public int previewWidth;
        public int previewHeight;
        public int cameraOrientation;
        public int screenOrientation;
        public Boolean frontCamera;
    }

    private class StickerFaceState implements IStickerState {
        /**
         * Replaced as a whole by updateStickerFaceParam; make only takes the reference.
         */
        private List<StickerFaceInfo> faceInfos;
        /**
         * One-shot action, cleared by the first make that reads it.
         */
        private String actionName;

        @Override
        public boolean make() {
            // get face
            List<StickerFaceInfo> faceInfos;
            String action = null;
            synchronized (this) {
                // Snapshotting under the lock stops a concurrent update from swapping the list
                // mid-frame; consuming the action means its transition is sent on one frame only.
                faceInfos = this.faceInfos;
                if (!TextUtils.isEmpty(this.actionName)) {
                    action = this.actionName;
                    this.actionName = null;
                }
            }
            // No face data yet: nothing is sent, and make reports false.
            if (null == faceInfos) return false;
            applyLayerTransforms(faceInfos);
            applyStickerTransitions(faceInfos,action);
            return true;
        }

        @Override
        public boolean slim() {
            return false;
        }

        @Override
        public void updateSticker(SkNative s) {

        }

        @Override
        public void updateStickerFaceParam(List<StickerFaceInfo> list) {
            synchronized (this) {
                this.faceInfos = list;
            }
        }

        @Override
        public void updateStickerFaceAction(String action) {
            this.actionName = action;
        }

        @Override
        public void updateFaceParam(float[] facePoints, int h, int w) {

        }

        /**
         * effectIndex runs across all faces while layerIndex restarts per face. For example, with
         * two faces of three layers each, where only layers 0 and 2 of face 0 are placed, the
         * engine receives (layer 0, effect 0), (layer 2, effect 1), then face 1's (0, 2), (1, 3)
         * and (2, 4).
         */
        private void applyLayerTransforms(List<StickerFaceInfo> infos){
            int effectIndex = 0;
            for (int i = 0; i < infos.size(); i++) {
                StickerFaceInfo info = infos.get(i);
                // Looks up keys 0 to size()-1, which buildStickerLayers keeps contiguous.
                for (int layerIndex = 0; layerIndex < info.stickerLayerInfo.size(); layerIndex++) {
                    StickerDetail detail = info.stickerLayerInfo.get(layerIndex);
                    if(null != detail){
                        // A layer that is not placed is skipped.
                        if(isPlaced(detail)){
                            engine.Set2DStickerTransition(detail.mNormalizationX, detail.mNormalizationY,
                                    0, detail.mStickerTexScaleX, detail.mStickerTexScaleY, detail.mFaceDegree,
                                    layerIndex, effectIndex, false);
                            effectIndex++;
                        }
                    }
                }
            }
        }
    }

    /**
     * A layer whose normalised position is exactly (0,0) counts as not placed. Both layer passes
     * use this, so they give a layer the same effect index.
     */
    private static boolean isPlaced(StickerDetail detail) {
        return detail.mNormalizationX != 0 || detail.mNormalizationY != 0;
    }

    /**
     * Runs only on a frame that consumed an action. It re-sends each placed layer whose control
     * action matches, with the last flag set to true.
     */
    private void applyStickerTransitions(List<StickerFaceInfo> infos,String action){
        if(null == infos || TextUtils.isEmpty(action)) return;
        int effectIndex = 0;
        for (int i = 0; i < infos.size(); i++) {
            StickerFaceInfo info = infos.get(i);
            for (int layerIndex = 0; layerIndex < info.stickerLayerInfo.size(); layerIndex++) {
                StickerDetail detail = info.stickerLayerInfo.get(layerIndex);
                boolean placed = isPlaced(detail);
                if(placed && null != detail.control && action.equals(detail.control.action)){
                    engine.Set2DStickerTransition(detail.mNormalizationX, detail.mNormalizationY,
                            0, detail.mStickerTexScaleX, detail.mStickerTexScaleY, detail.mFaceDegree,
                            layerIndex, effectIndex, true);
                }
                // Advances for placed layers only, as in applyLayerTransforms.
                if (placed) effectIndex ++;
            }
        }
    }

    /**
     * Current from applySticker until the config thread finishes the sticker this state holds.
     */
    private class ConfigState implements IStickerState {
        private SkNative sticker;

        @Override
        public boolean make() {
            configThread.requestConfig(sticker);// 素材切换
            return true;
        }

        @Override
        public boolean slim() {
            return false;
        }

        @Override
        public void updateSticker(SkNative s) {
            sticker = s;
        }

        @Override
        public void updateStickerFaceParam(List<StickerFaceInfo> list) {

        }

        @Override
        public void updateStickerFaceAction(String action) {

        }

        @Override
        public void updateFaceParam(float[] facePoints, int h, int w) {

        }
    }

    private class ShapingState implements IStickerState {
        /**
         * The lists are allocated once and filled in place, so they are handed to the engine only
         * inside slim's lock.
         */
        private volatile ArrayList<PointF> leftPoints = new ArrayList<>();
        private volatile ArrayList<PointF> rightPoints = new ArrayList<>();
        private volatile ArrayList<PointF> contourPoints = new ArrayList<>();
        private volatile PointF facePosition = new PointF();
        /**
         * Set after the first complete fill and never cleared.
         */
        private volatile boolean ready = false;

        @Override
        public boolean make() {
            return false;
        }

        @Override
        public boolean slim() {
            // Shares its lock with updateFaceParam, so the engine never receives a partly
            // overwritten point set.
            synchronized (this) {
                if (!ready) return false;
                return engine.SetFacialPointsForShaping(facePosition, leftPoints, rightPoints, contourPoints);
            }
        }

        @Override
        public void updateSticker(SkNative s) {

        }

        @Override
        public void updateStickerFaceParam(List<StickerFaceInfo> list) {

        }

        @Override
        public void updateStickerFaceAction(String action) {

        }

        @Override
        public void updateFaceParam(float[] facePoints, int h, int w) {
            synchronized (this) {
                // Works on a copy, so mirroring leaves the caller's array untouched.
                float[] tmp = new float[facePoints.length];
                System.arraycopy(facePoints, 0, tmp, 0, facePoints.length);
                mirrorY(tmp);
                // x receives h and y receives w; updateFaceParam(float[]) passes previewHeight as h.
                facePosition.set(h, w);
                // Each list grows to its fixed size on the first call only: 5, 5 and 33 points.
                // Later calls overwrite the same PointF objects.
                if (leftPoints.size() < 5) {
                    for (int i = 0; i < 5; i++) {
                        leftPoints.add(new PointF());
                    }
                }
                if (rightPoints.size() < 5) {
                    for (int i = 0; i < 5; i++) {
                        rightPoints.add(new PointF());
                    }
                }
                if (contourPoints.size() < 33) {
                    for (int i = 0; i < 33; i++) {
                        contourPoints.add(new PointF());
                    }
                }
                // Five fixed landmark indices fill each of the left and right lists, in the order
                // the engine receives them.
                leftPoints.get(0).set(FacePointMapper.getPointX(0, 104, tmp), FacePointMapper.getPointY(0, 104, tmp));
                leftPoints.get(1).set(FacePointMapper.getPointX(0, 55, tmp), FacePointMapper.getPointY(0, 55, tmp));
                leftPoints.get(2).set(FacePointMapper.getPointX(0, 72, tmp), FacePointMapper.getPointY(0, 72, tmp));
                leftPoints.get(3).set(FacePointMapper.getPointX(0, 52, tmp), FacePointMapper.getPointY(0, 52, tmp));
                leftPoints.get(4).set(FacePointMapper.getPointX(0, 73, tmp), FacePointMapper.getPointY(0, 73, tmp));

                rightPoints.get(0).set(FacePointMapper.getPointX(0, 105, tmp), FacePointMapper.getPointY(0, 105, tmp));
                rightPoints.get(1).set(FacePointMapper.getPointX(0, 58, tmp), FacePointMapper.getPointY(0, 58, tmp));
                rightPoints.get(2).set(FacePointMapper.getPointX(0, 75, tmp), FacePointMapper.getPointY(0, 75, tmp));
                rightPoints.get(3).set(FacePointMapper.getPointX(0, 61, tmp), FacePointMapper.getPointY(0, 61, tmp));
                rightPoints.get(4).set(FacePointMapper.getPointX(0, 76, tmp), FacePointMapper.getPointY(0, 76, tmp));

                // Landmarks 0 to 32 map one-to-one onto the contour list.
                for (int i = 0; i < 33; i++) {
                    contourPoints.get(i).set(FacePointMapper.getPointX(0, i, tmp), FacePointMapper.getPointY(0, i, tmp));
                }
                ready = true;
            }
        }

        // flips every odd (y) coordinate against the preview width
        private void mirrorY(float[] facePoints) {
            // With previewWidth 720, a y of 100 becomes 620 and a y of 720 becomes 0.
            for (int i = 1; i < facePoints.length; i += 2) {
                facePoints[i] = (previewParams.previewWidth - facePoints[i]);
            }
        }
    }


    /**
     * Opened by requestConfig and stopThread; closed by the thread before each wait.
     */
    private ConditionVariable configSignal = new ConditionVariable();
    private IStickerConfigCallback configCallback;

    public interface IStickerConfigCallback {
        void onConfigFinish(SkNative sn);
    }

    private class ConfigThread extends Thread {
        /**
         * Cleared only by stopThread and checked again after each wake, so a stop never triggers
         * another config.
         */
        private AtomicBoolean running = new AtomicBoolean(true);
        /**
         * Keeps the last requested sticker even after it is applied; requestConfig compares new
         * requests against it.
         */
        private SkNative pendingConfig;
        private int faceCount = 1;
        public ConfigThread(int faceCount){
            this.faceCount = faceCount;
        }
        @Override
        public void run() {
            super.run();
            while (running.get()) {
                // Closing before waiting drops any open that arrived while the last config was
                // being sent. The config state asks again on each frame, so a newer sticker is
                // still picked up.
                configSignal.close();
                configSignal.block();
                if (!running.get()) return;
                SkNative targetConfig;
                synchronized (this) {
                    targetConfig = pendingConfig;
                }
                // With no sticker, or no item list, the engine receives zero layer maps.
                Map<String, String>[] skMap = new HashMap[0];
                if (null != targetConfig) {
                    Map<String, String>[] m = buildStickerMaps(targetConfig);
                    if(null != m) skMap = m;
                }
                engine.Set2DStickerConfig(skMap);
                notifyConfigFinish(targetConfig);
            }
        }

        private void notifyConfigFinish(SkNative s) {
            synchronized (StickerController.this) {
                // A sticker applied while this one was loading keeps the config state, so the
                // next frame requests it.
                if (((ConfigState) configState).sticker != s) return;
                useFaceState();
            }
            // Called after the switch, this reaches the face state, which ignores it, unless the
            // state changed again in between.
            updateSticker(s);
            // onConfigFinish runs on the config thread.
            if (null != configCallback) {
                configCallback.onConfigFinish(s);
            }
        }

        public void requestConfig(SkNative config) {
            synchronized (this) {
                // A null request wakes the thread only when a sticker was pending, and the thread
                // then sends zero maps. When both are null, the thread stays asleep and the config
                // state stays current.
                if (null == pendingConfig && null == config)
                    return;
                pendingConfig = config;
            }
            configSignal.open();
        }

        public void stopThread() {
            running.set(false);
            // Opening the signal lets a blocked run loop see the cleared flag and return.
            configSignal.open();
        }

        /**
         * Returns null for a null item list, and run replaces that with an empty array. Map i is
         * built from itemList entry i. An item of type B gains type=back. An item with a control
         * action gains isNeedActionSticker=1 and playCount from control.times; times 3, for
         * example, gives the string 3.
         */
        private Map<String, String>[] buildStickerMaps(SkNative sn){
            Map<String, String>[] skMap = null;
            List<SkNative.MaterialInfo> items = sn.itemList;
            if (items != null) {
                skMap = new HashMap[items.size()];// 0 -- list.size()
                for (int i = 0; i < items.size(); i++) {
                    SkNative.MaterialInfo mi = items.get(i);
                    Map<String, String> map = new HashMap<>();
                    map.put("pngPath", mi.stickerPath);
                    map.put("pngKey", mi.encrypt);
                    if ("B".equals(mi.type)) {
                        map.put("type", "back");
                    }
                    if (mi.control != null && !TextUtils.isEmpty(mi.control.action)) {
                        map.put("isNeedActionSticker", "1");
                        map.put("playCount", String.valueOf(mi.control.times));
                    }
                    skMap[i] = map;
                }
            }
            return skMap;
        }
    }

    /**
     * Switching state first makes updateSticker store s in the config state, so the next frame
     * requests it. The layer maps are rebuilt at once, while the thread sends the engine config
     * later. A null s still switches state but leaves the existing layer maps in place.
     */
    public synchronized void applySticker(SkNative s) {
        useConfigState();
        updateSticker(s);
        if (s != null) {
            buildStickerLayers(s.itemList, locationManager.getFaceList());
        }
    }

    private void buildStickerLayers(List<SkNative.MaterialInfo> itemList, List<StickerFaceInfo> infos) {
        // Each face gets its own fresh StickerDetail objects, so placement is tracked per face.
        for (StickerFaceInfo info : infos) {
            info.stickerLayerInfo = new LinkedHashMap<>();
            // A null item list leaves every face with an empty layer map.
            if (null == itemList) continue;
            // index advances only for non-null items, so keys run 0 to n-1 with no gaps. When
            // there are no null items, key i matches map i from buildStickerMaps.
            int index = 0;
            for (SkNative.MaterialInfo item : itemList) {
                if (null == item) continue;
                StickerDetail detail = new StickerDetail();
                detail.isBg = "B".equals(item.type);
                detail.type = item.type;
                detail.stickerAbsPath = item.stickerPath;
                detail.stickerTextRelaWidth = item.width;
                detail.stickerTextRelaHeight = item.height;
                detail.stickerTextAbsWidth = item.dimenW;
                detail.stickerTextAbsHeight = item.dimenH;
                detail.stickerTextureVx = item.x;
                detail.stickerTextureVy = item.y;
                detail.control = item.control;
                info.stickerLayerInfo.put(index, detail);
                index++;
            }
        }
    }

    public void updateSticker(SkNative s){
        synchronized (this){
            // currentState must already be set; applySticker sets it before calling here. Only the
            // config state keeps the sticker.
            currentState.updateSticker(s);
        }
    }


    public void updateStickerFaceParam(List<StickerFaceInfo> list){
        synchronized (this){
            // Face data and actions that arrive while a sticker is loading are dropped.
            if(currentState != faceState) return;
            currentState.updateStickerFaceParam(list);
        }
    }

    public void updateFaceParam(float[] facePoints){
        synchronized (this){
            // Reads previewParams, so processFrame must have run at least once; the shaping state
            // is updated whichever state is current.
            shapingState.updateFaceParam(facePoints,previewParams.previewHeight,previewParams.previewWidth);
        }
    }

    public void updateStickerFaceAction(String action){
        synchronized (this){
            if(currentState != faceState) return;
            currentState.updateStickerFaceAction(action);
        }
    }

    /**
     * The config thread also calls this when the sticker it applied is still the one held by the
     * config state.
     */
    public void useFaceState(){
        synchronized (this){
            currentState = faceState;
        }
    }

    public void useConfigState(){
        synchronized (this){
            currentState = configState;
        }
    }
}
