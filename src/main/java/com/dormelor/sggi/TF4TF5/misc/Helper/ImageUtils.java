package com.dormelor.sggi.TF4TF5.misc.Helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decodes image files at a reduced size, so a camera photo does not fill the memory.
 */
public class ImageUtils {

    // Longest side, in pixels, of a decoded bitmap.
    private static final int MAX_SIZE = 1024;

    private static ImageUtils imageUtils;

    private ImageUtils() {

    }

    public static ImageUtils getInstance() {
        if (imageUtils == null) {
            imageUtils = new ImageUtils();
        }
        return imageUtils;
    }

    /**
     * Returns the file's image scaled down by a power of two (inSampleSize) until its longest side
     * is at most MAX_SIZE, or null if the file can't be read as an image.
     */
    public Bitmap getCompressedBitmap(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels. outWidth and outHeight
        // stay -1 when the file can't be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int longest = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // For a 4000x3000 photo: 4000 > 1024 gives 2, 4000 > 2048 gives 4, and 4000 <= 4096 stops
        // there, so the bitmap is about 1000x750.
        while (longest > MAX_SIZE * sampleSize) {
            sampleSize *= 2;
        }
        // Fresh options, so inJustDecodeBounds is off and the second pass returns pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Copies a picture from its content address to the app's cache and returns the copy's path, or
     * null if it can't be read.
     */
    public String copyToCache(Context context, Uri uri) {
        // Always the same file name, so each copy overwrites the last. A returned path holds the
        // picture only until the next call.
        File copy = new File(context.getCacheDir(), "gallery.jpg");
        // An unreadable uri throws FileNotFoundException, which is an IOException, so null is
        // returned.
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return copy.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}
