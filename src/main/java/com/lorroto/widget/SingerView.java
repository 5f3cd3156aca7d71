/*
 * Records finger strokes into one Path that onDraw paints. saveToGallery renders that path onto a
 * white bitmap the size of the view, writes it to a file and keeps the file path for getPath. Only
 * a finger move sets drawn, and saving is refused until that has happened.
 */
package com.lorroto.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorroto.MethodUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** A signature pad: the finger draws, saveToGallery writes the drawing to an image file. */
public class SingerView extends View {
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set by the first ACTION_MOVE and never cleared here; a tap with no move leaves it false.
     */
    private boolean drawn;
    private String savedPath;

    public SingerView(Context context) {
        this(context, null);
    }

    public SingerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Starts a new subpath at each touch-down, so separate strokes are not joined by a
                // line.
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(event.getX(), event.getY());
                drawn = true;
                invalidate();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    /**
     * Writes what was drawn, on white, to name.(format) in the app's image directory.
     *
     * @return false, writing nothing, when nothing has been drawn or the file cannot be written
     */
    public boolean saveToGallery(String name, Bitmap.CompressFormat format, int quality) {
        if (!drawn) {
            return false;
        }
        // The view must already be laid out: the bitmap takes the view's current width and height,
        // and createBitmap rejects a zero size.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new ARGB bitmap is transparent, so the white fill gives the saved image an opaque
        // background.
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
        // The extension is the lowercased format name; for example, the name sig with PNG gives
        // sig.png.
        File file = new File(MethodUtil.getRootImageFile(getContext()), name + "." + format.name().toLowerCase());
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(format, quality, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return false;
        } finally {
            bitmap.recycle();
        }
        // Reached only when the write ends without an IOException. After a failed save, getPath
        // returns null or still the previous file.
        savedPath = file.getAbsolutePath();
        return true;
    }

    /** The file the last saveToGallery wrote. */
    public String getPath() {
        return savedPath;
    }
}
