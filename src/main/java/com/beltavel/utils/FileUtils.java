/*
 * Gives the file helpers used for uploads: reading a whole file into memory, making unique upload
 * names, and telling web addresses apart from local paths.
 */
package com.beltavel.utils;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 上传用的文件工具
 */
public class FileUtils {

    /**
     * Shared by all callers, so two names made in the same millisecond still differ.
     */
    private static final AtomicInteger counter = new AtomicInteger();

    /** 读取文件内容，失败时返回 null */
    public static byte[] File2byte(String path) {
        try {
            // Loads the whole file into memory at once, so very large files cost their full size
            // in heap.
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            Log.e("FileUtils", "read " + path, e);
            return null;
        }
    }

    /** 每次返回一个新的上传文件名 */
    public static String getFileName() {
        // This gives names like img_<millis>_1.jpg. The counter restarts with the process, and the
        // timestamp keeps names distinct across runs.
        return "img_" + System.currentTimeMillis() + "_" + counter.incrementAndGet() + ".jpg";
    }

    public static boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }
}
