/*
 * Renders text as a QR code image file. ZXing encodes the content into a size-by-size matrix, and
 * each cell becomes a black or white ARGB pixel. An optional logo is drawn over the center, and
 * the bitmap is written as a JPEG. An encoding or write failure returns false instead of throwing.
 */
package com.lorroto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class EncodingHandler {

    /** Writes a size x size QR code of content, with logo in the middle, to filePath as JPEG. */
    public static boolean createQRCode(String content, int size, Bitmap logo, String filePath) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // Level H lets a reader recover about 30% of damaged codewords, which is what lets the
            // centered logo cover part of the code and still scan.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // A quiet zone of one module instead of ZXing's default of four, so more of the image
            // is code.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Row-major index: with size 300, the cell at x=10, y=2 goes to 2*300+10 =
                    // 610.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            if (logo != null) {
                // The logo gets one fifth of the side. Size 300 gives a 60-px square from 120 to
                // 180 on both axes, centered.
                int logoSize = size / 5;
                int left = (size - logoSize) / 2;
                // The null source rectangle scales the whole logo into the target square.
                new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, left, left + logoSize, left + logoSize), null);
            }
            FileOutputStream out = new FileOutputStream(filePath);
            try {
                // The return value of compress becomes the method's result, so a failed JPEG write
                // gives false.
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                // Closes the stream even when compress throws.
                out.close();
            }
        } catch (WriterException | IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
