/*
 * Stand-in for the maker's com.android.common utility library, which is not served:
 * file reads, sizes and deletion.
 */
package com.android.common.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    public static String readTextInputStream(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    public static String readTextFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);
        try {
            return readTextInputStream(is);
        } finally {
            is.close();
        }
    }

    public static long getDirSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getDirSize(f);
            }
        }
        return size;
    }

    /** Deletes what the directory holds, and the directory itself when deleteSelf is set. */
    public static void deleteDirectory(File dir, boolean deleteSelf) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDirectory(f, true);
                } else {
                    f.delete();
                }
            }
        }
        if (deleteSelf) {
            dir.delete();
        }
    }

    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            deleteDirectory(file, true);
            return !file.exists();
        }
        return file.delete();
    }

    /** The directory, under the app's cache, where bitmaps of the given kind are cached. */
    public static String getBitmapCachePath(Context context, String name) {
        return new File(context.getCacheDir(), name).getPath();
    }
}
