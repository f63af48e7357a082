/*
 * Decodes the picture it is handed, cuts the largest centred square from it, shrinks that to at
 * most 300 pixels a side, and shows it. The ok button writes the square as a JPEG and returns the
 * file's uri. Cancel, or a write that fails, finishes without calling setResult, so the caller
 * receives RESULT_CANCELED.
 */
package cn.com.syrerel.yimei.view.cropphoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.com.syrerel.yimei.R;

/**
 * The crop screen behind the action "android.intent.action.CROP_YM": shows the square middle of
 * the picture at "image_uri" and, on confirm, saves it as a JPEG named "name" in the folder
 * "path", answering its uri as "crop_image_uri".
 */
public class CropActivity extends Activity implements View.OnClickListener {

    /**
     * The largest side in pixels of the saved square; smaller squares keep their own size.
     */
    private static final int SIZE = 300;

    /**
     * Set in onCreate and read in onClick; this is the bitmap that gets saved.
     */
    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        Bitmap source = CropPhotoUtils.getBitmap(this, (Uri) getIntent().getParcelableExtra("image_uri"));
        // A picture that cannot be decoded closes the screen at once, before any button listener
        // is set.
        if (source == null) {
            finish();
            return;
        }
        int side = Math.min(source.getWidth(), source.getHeight());
        // The offsets centre the square: a 400×300 picture gives side 300, starting at x 50 and y
        // 0.
        cropped = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        // Only downscaling happens: a side of 300 stays 300, while a side of 1200 becomes 300×300.
        if (side > SIZE) {
            cropped = Bitmap.createScaledBitmap(cropped, SIZE, SIZE, true);
        }
        ((ImageView) findViewById(R.id.crop_image)).setImageBitmap(cropped);
        findViewById(R.id.crop_cancel).setOnClickListener(this);
        findViewById(R.id.crop_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.crop_ok) {
            // Both values come from the starting intent, and the folder must already exist or the
            // stream fails to open.
            File file = new File(getIntent().getStringExtra("path"), getIntent().getStringExtra("name"));
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    // Closing in finally releases the file even when compress throws.
                    out.close();
                }
                // The result is set only after the file has been written and closed.
                setResult(RESULT_OK, new Intent().putExtra("crop_image_uri", Uri.fromFile(file)));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Both buttons reach this line, so cancel closes without setting a result.
        finish();
    }
}
