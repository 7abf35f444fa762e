package com.weldaza.fma.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import timber.log.Timber;

public class BitmapUtil {
    public static final int LIABILITY_WIDTH_IN_PIXELS = 800;

    /**
     * Gets the bitmap of a view (e.g. this will convert a view into a bitmap).
     *
     * If the view has already been measured and a value for width is given, the returned bitmap
     * will be resized proportionally to that width.
     *
     * TODO: We should verify that this automatically accounts for transforms, so it doesn't
     * matter if views are scaled or rotated etc.
     *
     * @param view - The view you want drawn to a bitmap.
     * @param width - The desired width.  PASS 0 to get the full image size.
     * @return the bitmap of the view.
     */
    public static Bitmap getBitmap(View view, int width) {
        Bitmap returnedBitmap;
        // A view that has never been measured is measured and laid out at origin here, and the
        // requested width is ignored on this path.
        if (view.getMeasuredHeight() <= 0) {
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(unspecified, unspecified);
            returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(returnedBitmap);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.draw(c);
        } else {
            Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            // This lays the view out again at its current bounds so drawing uses the measured
            // size.
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            view.draw(c);
            if (width <= 0) {
                width = view.getMeasuredWidth();
            }
            // The height is scaled by the same factor as the width to keep the aspect ratio, for
            // example 400 / 800 = 0.5, so a height of 600 becomes 300.
            final float widthScalar = (float) width / view.getMeasuredWidth();
            returnedBitmap = Bitmap.createScaledBitmap(b, width,
                    (int) (view.getMeasuredHeight() * widthScalar), false);
            // The full-size copy is released once the scaled copy exists, so only one bitmap stays
            // alive.
            b.recycle();
        }
        return returnedBitmap;
    }

    /**
     * Draws text onto a new bitmap and returns the bitmap of the rendered text.
     *
     * The text is wrapped based on the supplied width, and the bitmap's height grows to fit the
     * wrapped text. The padding around the text is derived from the text size.
     *
     * IE<br/>
     * Bitmap b = drawText("blah", backgroundColor, textColor, textWidthInPixels, textSizeInPixels); <br/>
     *
     * Then pass bitmap 'b' to another method to put it somewhere else.
     */
    public static Bitmap drawText(String text, @ColorInt int backgroundColor, @ColorInt int
            textColor, int textWidth,
                                  int textHeight) {
        // The padding is twice the text size on every side, for example text size 20 gives 40 px
        // of padding and 80 px less wrap width.
        int padding = textHeight * 2;

        TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(textColor);
        mTextPaint.setTextSize(textHeight);

        // The wrap width is the bitmap width minus padding on both sides, so textWidth must exceed
        // 4 * textHeight or the layout width is not positive.
        StaticLayout mTextLayout = new StaticLayout(text, mTextPaint, textWidth - padding * 2,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        Bitmap b = Bitmap.createBitmap(textWidth, mTextLayout.getHeight() + padding * 2,
                Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(b);

        // Draw onto the canvas.
        Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(backgroundColor);
        c.drawPaint(backgroundPaint);
        // The save and restore pair undoes the padding offset after the text is drawn.
        c.save();
        c.translate(padding, padding);
        mTextLayout.draw(c);
        c.restore();

        return b;
    }

    /**
     * Place the bottom Bitmap under the top Bitmap vertically.
     * @param top the first Bitmap
     * @param bottom the Bitmap to place under the first one.
     *
     * @return the conjoined Bitmap, or the bottom Bitmap if top is null.
     */
    public static Bitmap conjoinBitmaps(Bitmap top, Bitmap bottom){
        // A null top returns bottom unchanged, and bottom must be non-null on either path.
        if(top != null){
            final int height = top.getHeight() + bottom.getHeight();
            // The result takes the wider of the two widths, and the narrower bitmap leaves a
            // transparent strip on its right.
            Bitmap result = Bitmap.createBitmap(top.getWidth() > bottom.getWidth() ? top.getWidth() : bottom.getWidth
                    (), height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(top, 0, 0, null);
            canvas.drawBitmap(bottom, 0, top.getHeight(), null);
            return result;

        } else {
            return bottom;
        }
    }

    /**
     * Returns a file at the given location that contains the bitmap, compressed as JPEG.
     *
     * @param pathSuffix The file name
     * @param directory The directory in which to place the file.
     * @param lowerBitmap The bitmap to write
     * @param timeStamp A time stamp is prefixed to the file name
     * @return the output file
     */
    public static File outputAsFile(String pathSuffix, File directory, Bitmap lowerBitmap, boolean
            timeStamp) {

        String path = pathSuffix;
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File outputFile = new File(directory, path);

        // Only with a timestamp is the first file whose name ends with pathSuffix deleted, so at
        // most one earlier copy is removed per call.
        if (timeStamp) {
            // clean up old file
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if ((file.getName().endsWith(pathSuffix))) {
                        if (file.delete()) {
                            break;
                        }
                    }
                }
            }

            // The current time in milliseconds is put before the name, so repeated calls with the
            // same suffix create distinct files.
            path = System.currentTimeMillis() + path;
            outputFile = new File(directory, path);
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outputFile);

            lowerBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);

        } catch (Exception e) {
            Timber.e(e, "Failed converting bitmap to file: %s", path);
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                Timber.e(e, "Failed to flush output stream");
            }
        }

        return outputFile;
    }
}
