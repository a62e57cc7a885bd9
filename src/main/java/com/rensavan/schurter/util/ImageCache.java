package com.rensavan.schurter.util;

import android.content.Context;

import java.io.File;

/**
 * The one directory where the app keeps its images: screenshots to share, the home background
 * and camera shots. It is the "images" folder of the external cache, or of the internal cache
 * when there is no external storage.
 */
public class ImageCache {

    private static ImageCache instance;
    private final Context appContext;

    private ImageCache(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache(context);
        }
        return instance;
    }

    /**
     * Path of the image directory, created if missing.
     */
    public static String getImageCachePath(Context context) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, "images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public File getCacheDirectory(Context context) {
        return new File(getImageCachePath(context));
    }

    /**
     * The file for name in the image directory; it may not exist yet.
     */
    public File getCacheFile(String name) {
        return new File(getImageCachePath(appContext), name);
    }

    /**
     * Deletes every image except the one named keepName (e.g. the chosen home background).
     */
    public void clearExcept(String keepName) {
        File[] files = getCacheDirectory(appContext).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && !file.getName().equals(keepName)) {
                file.delete();
            }
        }
    }
}
