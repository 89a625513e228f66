/*
 * Frees space by emptying the image loader's memory and disk caches and then deleting everything
 * inside the app's cache directory.
 */
package com.beltavel.utils;

import com.beltavel.App;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 清理缓存
 */
public class ClearUtils {

    /** 清除图片内存和磁盘缓存，删除应用缓存目录下的文件 */
    public static void clear() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The check skips the image-loader caches when the loader has not been initialized yet,
        // while the cache directory is still emptied.
        if (imageLoader.isInited()) {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
        }
        // Only the directory's contents are removed; the cache directory itself is kept.
        deleteChildren(App.application.getCacheDir());
    }

    private static void deleteChildren(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Recursing first empties a subdirectory, which File.delete needs before it can
                // remove one. Any failed delete is ignored.
                deleteChildren(file);
                file.delete();
            }
        }
    }
}
