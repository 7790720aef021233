/*
 * Builds and decodes the app's pictures. It supplies names and directories for saved files,
 * decodes with power-of-two downsampling, and does square crops, rotation, scaling, a drawable
 * ARGB_8888 copy and JPEG saving. Directories fall back to the cache when external storage is
 * missing.
 */
package com.selrotia.pet.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.selrotia.pet.AppController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtil {

    public static String createPhotoName() {
        // Names come from millisecond timestamps, so two names made in the same millisecond are
        // equal.
        return "IMG_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Where the app keeps the pictures it makes (crops, compositions, gallery copies).
     */
    public static String getImageDirectory() {
        return directory("images");
    }

    /**
     * Where pictures the user saves go.
     */
    public static String getSaveDirectory() {
        return directory("save");
    }

    private static String directory(String name) {
        Context context = AppController.getInstance();
        File root = context.getExternalFilesDir(null);
        // Falls back to the cache directory when getExternalFilesDir returns null because external
        // storage is unavailable.
        File dir = new File(root != null ? root : context.getCacheDir(), name);
        // Creates any missing parents too, and leaves an existing directory as it is.
        dir.mkdirs();
        // The trailing slash lets callers append a file name directly.
        return dir.getPath() + "/";
    }

    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Decodes at the largest power-of-two reduction that still covers width x height.
     */
    public static Bitmap decodeSampledBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this pass fills only outWidth and outHeight and returns no
        // bitmap.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static Bitmap decodeSampledResource(Context context, int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int sampleSize = 1;
        // Doubles while the next halving still covers both sides. For example, 4000x3000 for a
        // 1000x1000 target: 2000x1500 passes and 1000x750 fails, so the result is 2. A failed
        // bounds decode leaves outWidth at -1, giving 1.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * An ARGB_8888 copy, so stickers drawn on it keep their transparency.
     */
    public static Bitmap normalizeBitmap(Bitmap bitmap) {
        // The copy is mutable as well, so a Canvas can draw on it.
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * The centred square of the picture.
     */
    public static Bitmap cropToSquare(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // For example, 1080x1920 gives a 1080 px square starting 420 px down.
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtering smooths the result. At 90 or 270 degrees the width and height swap, and other
        // angles enlarge the bounds.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // For example, a scale of 0.5 turns 1000x800 into 500x400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap as a JPEG; a failure is only logged.
     */
    public static void saveBitmap(Bitmap bitmap, File file) {
        // Try-with-resources closes the stream even when compress fails; the JPEG quality is 90.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
