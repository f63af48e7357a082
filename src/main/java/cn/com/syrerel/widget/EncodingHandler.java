/*
 * Encodes text with ZXing's QRCodeWriter at the requested square size, then copies the module
 * matrix into an ARGB bitmap pixel by pixel.
 */
package cn.com.syrerel.widget;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws QR codes.
 */
public class EncodingHandler {

    /** A size by size QR code of the text, black on white. */
    public static Bitmap createQRCode(String text, int size) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // Sets the character set to UTF-8 so text outside Latin-1, such as Chinese, is encoded as
        // bytes a reader can decode.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        // Row-major pixel array: a size of 200 gives 40000 entries, and pixel (x, y) sits at y *
        // 200 + x.
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }
}
