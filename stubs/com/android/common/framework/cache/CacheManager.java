/*
 * Stand-in for the maker's com.android.common cache library, which is not served: the app's
 * cache directories and a file cache of HTTP answers keyed by URL. The app calls init once
 * at start.
 */
package com.android.common.framework.cache;

import android.content.Context;

import com.android.common.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CacheManager {

    /** Stored answers older than this are dropped by clearNeedClearCache. */
    private static final long KEEP_MILLIS = 7L * 24 * 60 * 60 * 1000;

    public static File logDir;
    public static File downloadDir;
    public static File offlineZip;
    public static File offlineUnZip;
    public static File userAvatar;

    private static File internalCache;
    private static File externalCache;

    public static void init(Context context) {
        File files = context.getFilesDir();
        File external = context.getExternalFilesDir(null);
        File base = external != null ? external : files;
        logDir = mkdirs(new File(files, "log"));
        downloadDir = mkdirs(new File(base, "download"));
        offlineZip = mkdirs(new File(base, "offline/zip"));
        offlineUnZip = mkdirs(new File(base, "offline/unzip"));
        userAvatar = mkdirs(new File(base, "avatar"));
        internalCache = mkdirs(new File(context.getCacheDir(), "http"));
        File externalCacheDir = context.getExternalCacheDir();
        externalCache = mkdirs(new File(externalCacheDir != null ? externalCacheDir : context.getCacheDir(), "http-ext"));
    }

    private static File mkdirs(File dir) {
        dir.mkdirs();
        return dir;
    }

    private static File dir(int type) {
        return type == 2 ? externalCache : internalCache;
    }

    private static String name(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void putCache(String key, int type, byte[] data) {
        try {
            FileOutputStream out = new FileOutputStream(new File(dir(type), name(key)));
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The stored answer when it is younger than expireSeconds, else null. */
    public static byte[] getCache(String key, int type, long expireSeconds) {
        File file = new File(dir(type), name(key));
        if (System.currentTimeMillis() - file.lastModified() > expireSeconds * 1000) {
            return null;
        }
        return read(file);
    }

    /** The stored answer, however old, from either cache; null when there is none. */
    public static byte[] getCacheIgnoreExpire(String key) {
        byte[] data = read(new File(internalCache, name(key)));
        return data != null ? data : read(new File(externalCache, name(key)));
    }

    private static byte[] read(File file) {
        if (!file.isFile()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                byte[] data = new byte[(int) file.length()];
                int off = 0;
                while (off < data.length) {
                    int n = in.read(data, off, data.length - off);
                    if (n < 0) {
                        break;
                    }
                    off += n;
                }
                return data;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    public static long getUsedCacheSize(int type) {
        return FileUtils.getDirSize(dir(type));
    }

    public static void clearAllCache() {
        clear(internalCache, 0);
        clear(externalCache, 0);
    }

    /** Drops the stored answers of that cache that are older than a week. */
    public static void clearNeedClearCache(int type) {
        clear(dir(type), KEEP_MILLIS);
    }

    /** Drops files left half-written in the download folder. */
    public static void clearUnUserFile() {
        File[] files = downloadDir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.getName().endsWith(".tmp")) {
                    f.delete();
                }
            }
        }
    }

    private static void clear(File dir, long olderThanMillis) {
        File[] files = dir.listFiles();
        if (files != null) {
            long now = System.currentTimeMillis();
            for (File f : files) {
                if (now - f.lastModified() >= olderThanMillis) {
                    f.delete();
                }
            }
        }
    }
}
