/*
 * Parses a sticker package description from JSON into a plain object holding top-level metadata, a
 * list of image layers and an optional music list. Each layer and each track is resolved to an
 * absolute file path under the given base directory. build is the only entry point and never
 * throws: it prints any parse error and returns the fields filled before the failure. org.json
 * reads the scalar fields, and Gson maps the two lists.
 */
package us.renbenix.prettifyengine.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import us.renbenix.facedetector.sticker.StickerLayerControl;

public class SkNative {
    public int version;
    public String resource;
    public List<MaterialInfo> itemList;
    public int shaderVersion;
    public List<MusicInfo> musicList;
    public String modifiedDatetime;
    public int select;
    public String key;
    public int index;
    public String crc32;

    /**
     * Missing scalar keys take the optInt and optString defaults. Any exception in the outer try
     * is printed and the partly filled object is still returned; a missing itemList, for instance,
     * leaves every field after resource at its default.
     */
    public static SkNative build(String json, String baseDir) {
        SkNative s = new SkNative();

        JSONObject object;
        try {
            object = new JSONObject(json);

            s.version = object.optInt("version");
            s.resource = object.optString("resource");

            // The array is serialised back to a string so Gson can map each element into a
            // MaterialInfo by field name.
            String itemList = object.getJSONArray("itemList").toString();
            Type type = new TypeToken<ArrayList<MaterialInfo>>() {}.getType();
            s.itemList = new Gson().fromJson(itemList, type);

            try {
                // optJSONObject yields null when frontImage is absent; the exception that follows
                // is caught here, so parsing carries on with shaderVersion 0.
                JSONObject front = object.optJSONObject("frontImage");
                s.shaderVersion = front.optInt("Android");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Optional key: without it musicList stays null.
            if (object.has("musicList")) {
                String musicList = object.getJSONArray("musicList").toString();
                Type musicType = new TypeToken<ArrayList<MusicInfo>>() {}.getType();
                s.musicList = new Gson().fromJson(musicList, musicType);
            }

            s.modifiedDatetime = object.optString("modifiedDatetime");
            s.select = object.optInt("select");
            s.key = object.optString("key");
            s.index = object.optInt("index");
            s.crc32 = object.optString("crc32");

            // Paths are resolved only after every field is read; for example, base directory d
            // with stickerName a.png gives the absolute form of d/a.png.
            if (s.itemList != null && !s.itemList.isEmpty()) {
                for (MaterialInfo info : s.itemList) {
                    info.stickerPath = new File(baseDir, info.stickerName).getAbsolutePath();
                }
            }
            if (s.musicList != null && !s.musicList.isEmpty()) {
                for (MusicInfo info : s.musicList) {
                    info.musicPath = new File(baseDir, info.name).getAbsolutePath();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return s;
    }


    public static class MaterialInfo {
        public String type;
        public String stickerName;
        public String encrypt;
        public int index;
        public int width;
        public int height;
        public int dimenW;
        public int dimenH;
        public float x;
        public float y;
        public float z;
        /**
         * Keeps -1 when the JSON has no stackType, because Gson builds MaterialInfo through its
         * implicit no-argument constructor.
         */
        public int stackType = -1;
        public StickerLayerControl control;
        /**
         * Not read from the JSON; build fills it from stickerName.
         */
        public String stickerPath;
    }

    public static class MusicInfo {
        public String name;
        public String action;
        public String control;
        public int times;
        /**
         * Not read from the JSON; build fills it from name.
         */
        public String musicPath;
    }
}
