/*
 * Static helpers for a photo that is being prepared for cropping. getOutputMediaFileUri chooses
 * the camera's output file and remembers it, and the two getters hand that folder and name to a
 * later step. getUriString resolves a picked uri to a file path, preCrop rotates a camera photo
 * upright in place, and getBitmap decodes any uri into memory. The remembered folder and name are
 * static, process-wide state: they hold only the last call's values and are null before the first
 * call.
 */
package cn.com.syrerel.yimei.view.cropphoto;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The files of a photo taken for cropping, and reading pictures back.
 */
public class CropPhotoUtils {

    /**
     * The folder from the last call to getOutputMediaFileUri, or null if there has been none.
     */
    private static File photoDir;
    /**
     * The name passed in, with ".jpg" added.
     */
    private static String photoName;

    /** The uri of the jpg file that the camera should write, remembered for getPhotoFileDir/Name. */
    public static Uri getOutputMediaFileUri(File dir, String name) {
        // The result of mkdirs is ignored, so a folder that already exists is fine.
        dir.mkdirs();
        photoDir = dir;
        photoName = name + ".jpg";
        return Uri.fromFile(new File(dir, photoName));
    }

    public static File getPhotoFileDir() {
        return photoDir;
    }

    public static String getPhotoFileName() {
        return photoName;
    }

    /** The file path behind a file or media uri, or null. */
    public static String getUriString(Context context, Uri uri) {
        // For a file uri, the path is read from the uri itself and no query is made.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Any other uri is looked up through the content resolver's DATA column; a null cursor or
        // a result with no rows both give null.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static Bitmap getBitmap(Context context, Uri uri) {
        try {
            // openInputStream handles file and content uris alike. The method returns null when
            // reading fails, and decodeStream also returns null for data it cannot decode.
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Turns a camera photo at path upright, as its EXIF orientation says, so that the crop screen
     * shows it the right way up. Pictures from the gallery (no path) are left as they are.
     */
    public static void preCrop(Activity activity, Uri uri, String path) {
        // A null path means there is no local file to rewrite, so gallery pictures pass through
        // unchanged.
        if (path == null) {
            return;
        }
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only these three EXIF values map to a rotation; mirrored or unknown orientations
            // count as 0.
            int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            // An upright photo is left alone, with no decode and no rewrite.
            if (degrees == 0) {
                return;
            }
            Bitmap source = BitmapFactory.decodeFile(path);
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // A 90 or 270 degree turn swaps width and height, so a 4000×3000 photo becomes
            // 3000×4000.
            Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            // The original file at path is overwritten. Bitmap.compress writes no EXIF data, so a
            // second call on the same file finds no rotation to apply.
            FileOutputStream out = new FileOutputStream(path);
            try {
                rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
