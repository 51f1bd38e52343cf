/*
 * Keeps four JSON strings, the image, video, hidden-photo and path lists, under fixed keys in the
 * private "app_preferences" store. Getters return "" for a key never written, and setters store
 * the string as given, with no parsing or checking.
 */
package com.privoto.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    private static final String PREFS_NAME = "app_preferences";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * All four setters end here, so each list is written with apply(): the next get sees it at
     * once, and the disk write finishes later.
     */
    private static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getImageList(Context context) { return prefs(context).getString("image_list", ""); }
    public static void setImageList(Context context, String json) { put(context, "image_list", json); }

    public static String getVideoList(Context context) { return prefs(context).getString("video_list", ""); }
    public static void setVideoList(Context context, String json) { put(context, "video_list", json); }

    public static String getHidePhotoPref(Context context) { return prefs(context).getString("hide_photo_list", ""); }
    public static void setHidePhotoPref(Context context, String json) { put(context, "hide_photo_list", json); }

    public static String getPathList(Context context) { return prefs(context).getString("path_list", ""); }
    public static void setPathList(Context context, String json) { put(context, "path_list", json); }
}
