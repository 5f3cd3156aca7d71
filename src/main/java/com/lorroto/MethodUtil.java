/*
 * Provides static helpers for screens: toasts, hashing, focus and keyboard control, date
 * formatting, phone-number checks, image downsampling and compression, file sizes and deletion
 * under the external cache, sharing, and stream reading. compressImages and loadImage both rely on
 * decodeScaled, and getRootImageFile builds on getRootFile.
 */
package com.lorroto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MethodUtil {

    public static void showToast(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** MD5 of the UTF-8 bytes, lower-case hex. */
    public static String getMD5String(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0–255 so that %02x prints two digits: byte
                // -1 gives "ff" and 10 gives "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so the checked exception is wrapped instead of
            // being declared.
            throw new RuntimeException(e);
        }
    }

    /** Hides the hint while the field has focus. */
    public static class editListener implements View.OnFocusChangeListener {
        /**
         * Saved when the field gains focus and restored when it loses focus. It holds one hint, so
         * each field needs its own listener instance.
         */
        private CharSequence hint;

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The cast means the listener may only be set on EditText views.
            EditText editText = (EditText) v;
            if (hasFocus) {
                hint = editText.getHint();
                editText.setHint("");
            } else {
                editText.setHint(hint);
            }
        }
    }

    /** Moves the focus to the parent so the field is not focused on entry. */
    public static void clearFocus(EditText editText) {
        View parent = (View) editText.getParent();
        // In touch mode, requestFocus fails unless the parent is focusable in touch mode, and
        // focus would then stay on the field.
        parent.setFocusable(true);
        parent.setFocusableInTouchMode(true);
        parent.requestFocus();
    }

    /** Seconds since the epoch as "yyyy-MM-dd HH:mm:ss". */
    public static String timeLongToStringhhmmss(long time) {
        // time is in seconds and is multiplied by 1000 for Date's milliseconds. The result is
        // formatted in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time * 1000));
    }

    /** Seconds since the epoch as "yyyy-MM-dd". */
    public static String timeLongToString(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time * 1000));
    }

    /** Writes a JPEG of the image, scaled to at most 1280 px, into the image directory. */
    public static File compressImages(Context context, File file) throws IOException {
        // Downsampled on decode, so a large photo is never fully loaded before compression.
        Bitmap bitmap = decodeScaled(file.getAbsolutePath(), 1280, 1280);
        // createTempFile picks a new unique name on every call, so earlier outputs are not
        // overwritten. They stay until deleted.
        File out = File.createTempFile("compress", ".jpg", getRootImageFile(context));
        FileOutputStream fos = new FileOutputStream(out);
        try {
            // JPEG quality 80 trades size against quality. The source file is left untouched.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        } finally {
            fos.close();
        }
        return out;
    }

    /**
     * Uses two passes. The first pass, with inJustDecodeBounds, reads only the dimensions. The
     * sample factor doubles while the image halved again would still meet the bound. For example,
     * 4000x3000 with a bound of 1280: 4000/2=2000 reaches it, so the factor becomes 2. Then
     * 4000/4=1000 and 3000/4=750 both fall short, so it stops and decodes 2000x1500. The result
     * can therefore be just under twice the bound.
     */
    private static Bitmap decodeScaled(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // For an unreadable path outWidth stays -1, the loop does not run, and the second decode
        // returns null.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Mainland mobile number: 11 digits starting 13-19. */
    public static boolean judgePhoneQual(String phone) {
        // Must match the whole string: 1, then 3 to 9, then nine digits, making 11. "13912345678"
        // passes, while a "+86" prefix or inner spaces fail.
        return phone.matches("1[3-9]\\d{9}");
    }

    /** Landline number with an optional area code. */
    public static boolean isPhone(String phone) {
        // An optional area code is 0 plus two or three digits and a possible hyphen, followed by 7
        // or 8 digits. "010-12345678" and "12345678" both pass.
        return phone.matches("(0\\d{2,3}-?)?\\d{7,8}");
    }

    public static String removeAllSpace(String str) {
        // \s also removes tabs and line breaks, not just spaces.
        return str.replaceAll("\\s", "");
    }

    /** Shows a local image file decoded at about width x height. */
    public static void loadImage(Context context, String path, ImageView imageView, int width, int height) {
        imageView.setImageBitmap(decodeScaled(path, width, height));
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 rounds positive values to the nearest pixel: 10 dp at density 2.75 gives 27.5
        // + 0.5, truncated to 28.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static File getRootFile(Context context) {
        // getExternalCacheDir returns null when external storage is unavailable.
        return context.getExternalCacheDir();
    }

    public static File getRootImageFile(Context context) {
        File dir = new File(getRootFile(context), "image");
        // An existing directory is fine. The result of mkdirs is not checked.
        dir.mkdirs();
        return dir;
    }

    /** Size of a file or directory tree; unit 1 = B, 2 = KB, 3 = MB, 4 = GB; two decimals. */
    public static double getFileOrFilesSize(String filePath, int unit) {
        // Each step above unit 1 divides by 1024. 1536 bytes with unit 2 gives 1.5, while with
        // unit 3 it rounds to 0.0. A unit of 1 or less leaves bytes.
        double size = getSize(new File(filePath));
        for (int i = 1; i < unit; i++) {
            size /= 1024;
        }
        // Keeps two decimals: 1.23456 becomes 123.456, rounds to 123, then gives 1.23.
        return Math.round(size * 100) / 100.0;
    }

    private static long getSize(File file) {
        if (!file.isDirectory()) {
            // A missing path is not a directory, and its length() is 0.
            return file.length();
        }
        long size = 0;
        // listFiles returns null on an I/O error or without permission, and such a directory
        // counts as zero.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getSize(f);
            }
        }
        return size;
    }

    /** Deletes a file or a directory tree. */
    public static void deleteFile(File file) {
        // listFiles is null for plain files, which ends the recursion. Children go first because
        // File.delete only removes empty directories.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteFile(f);
            }
        }
        file.delete();
    }

    /** Opens the system share chooser with the link. */
    public static void share(Activity activity, String url, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // text and url are joined with no separator, so the caller must add any space.
        intent.putExtra(Intent.EXTRA_TEXT, text + url);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    /** Reads the whole stream as UTF-8. */
    public static String getWenjian(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        // Writes only len bytes, because the last read may fill the buffer only partly.
        while ((len = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // Closes the caller's stream, so the caller must not reuse it.
        inputStream.close();
        // Decodes only after all bytes have arrived, so a multi-byte character split across two
        // reads stays intact.
        return out.toString("UTF-8");
    }

    public static void showSoftInputFromWindow(EditText editText) {
        // Focus comes first because showSoftInput acts on the focused view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInputFromWindow(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard closes whatever view holds focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static Point getScreenWidthHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Gives the current display size, which swaps with orientation.
        return new Point(dm.widthPixels, dm.heightPixels);
    }
}
