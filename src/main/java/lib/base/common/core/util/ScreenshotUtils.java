/*
 * Renders a laid-out view into a bitmap and writes bitmaps to disk as PNG or JPEG. The two steps
 * are independent: capture may return null, and the caller must check for that before passing the
 * result to saveBitmap.
 */
package lib.base.common.core.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenshotUtils {

    /**
     * Draws the view, at its current size, into a new ARGB_8888 bitmap; null when the view has not
     * been laid out yet (zero width or height).
     */
    public static Bitmap capture(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        // ARGB_8888 takes four bytes per pixel, so a 1080×1920 view costs about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The view draws itself and its children onto the canvas at origin 0,0.
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the bitmap to path, replacing any file there and creating missing parent folders. A
     * path ending in ".png" is written as PNG, anything else as JPEG at quality 100.
     *
     * @return true when the file was written completely
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // If the folders cannot be made, the FileOutputStream below throws
            // FileNotFoundException, which is caught and turns into false.
            parent.mkdirs();
        }
        // Lowercasing first lets ".PNG" select PNG as well.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless and ignores the quality argument, so 100 matters only for JPEG;
            // compress returns false when encoding fails.
            boolean written = bitmap.compress(format, 100, out);
            out.flush();
            return written;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The stream is closed on every path, including the failure path; an error while
            // closing is only logged.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
