/*
 * Starts the system camera or the gallery for a result; the caller's onActivityResult tells the
 * two apart by the request code it passed in.
 */
package cn.com.syrerel.yimei.view.cropphoto;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Takes a photo with the camera app or picks one from the gallery.
 */
public class CameraUtils {

    /** The camera app writes the photo to output. */
    public static void startCamera(Activity activity, int requestCode, Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera app writes the full photo to output rather than
        // returning it in the result data, so the caller must keep that uri to read the photo
        // back.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The result's data is the picked picture's uri. */
    public static void getLocalImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }
}
