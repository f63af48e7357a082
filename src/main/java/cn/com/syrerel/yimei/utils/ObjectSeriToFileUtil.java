/*
 * Writes and reads one object per file in the app's private storage using Java serialization.
 * Write errors are only logged. A read answers null on any failure, so callers treat null as not
 * saved.
 */
package cn.com.syrerel.yimei.utils;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps a serialisable object in one of the app's private files.
 */
public class ObjectSeriToFileUtil {

    public static void saveObjectToFile(Context context, Object object, String fileName) {
        try {
            // MODE_PRIVATE replaces any earlier contents of the file.
            ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
            try {
                out.writeObject(object);
            } finally {
                // Closed in finally, so a failed write still releases the file.
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The object stored under fileName, or null when there is none or it can't be read. */
    public static Object getObjectFromFile(Context context, String fileName) {
        // A missing file answers null without any attempt to open it.
        if (!context.getFileStreamPath(fileName).exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName));
            try {
                // The caller casts the result; it is whatever class was saved under this file
                // name.
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
