/*
 * Static helpers for Android bitmaps: scaling to fit a box or to a capped longer side, adding a
 * white border, saving as JPEG, loading a JPEG from external storage and downloading an image over
 * HTTP. The methods share no state and can be called in any order. Five of the six catch
 * exceptions, print the stack trace and fall back to the input bitmap, false or null instead of
 * throwing; addPadding lets exceptions propagate.
 */
package com.ixbeza.nikipoo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtil {

    /**
     * Scales bitmap uniformly so it fits inside size (first is width, second is height) and keeps its
     * aspect ratio. If anything throws, the input bitmap is returned unchanged.
     */
    public static Bitmap resizeBitmap(Pair<Integer,Integer> size, Bitmap bitmap){
        Bitmap resizedBitmap = bitmap;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioResult = (float) size.first / (float) size.second;
            float scale;
            // Comparing the aspect ratios picks the side that limits the fit. For example, an
            // 800x400 bitmap (ratio 2) going into a 400x400 box (ratio 1) is limited by width, so
            // scale is 400/800 = 0.5 and the result is 400x200. Bitmaps smaller than the box are
            // scaled up.
            if (ratioBitmap > ratioResult) {
                scale = (float) size.first / (float) width;
            } else {
                scale = (float) size.second / (float) height;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // Uniform scale on both axes keeps the aspect ratio. The false flag turns off
            // filtering while sampling.
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        }catch (Exception e){
            e.printStackTrace();
        }
        return resizedBitmap;
    }

    /**
     * Creates a new ARGB_8888 bitmap enlarged by the padding on each side, fills it white and
     * draws bmp at (left, top). For example, a 100x50 bitmap with 10 on every side becomes 120x70
     * with a 10-pixel white frame.
     */
    public static Bitmap addPadding(Bitmap bmp, int top, int right, int bottom, int left) {
        Bitmap bitmap = Bitmap.createBitmap(bmp.getWidth() + right + left, bmp.getHeight() + top + bottom, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bmp, left, top, null);
        return bitmap;
    }

    /**
     * Saves bm as a JPEG at quality 90 under path/filename, creating missing directories and
     * replacing any existing file. The filename is used as given, so for readBitmap to find the
     * file the caller must add .jpg and place path under external storage. Returns false when
     * opening or writing the stream throws.
     */
    public static boolean writeBitmap(Bitmap bm, String path, String filename){

        File dir = new File(path);
        if(!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(dir, filename);
        if(file.exists()){
            file.delete();
        }
        try (FileOutputStream fOut = new FileOutputStream(file)) {

            bm.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            fOut.flush();
            fOut.close();


            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return  false;
        }
    }

    /**
     * Loads <external storage root>/path/name.jpg as ARGB_8888, and name must not include the
     * extension. BitmapFactory.decodeFile returns null when the file is missing or cannot be
     * decoded, and any exception also yields null.
     */
    public static Bitmap readBitmap(String path, String name)
    {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            String fullpath = Environment.getExternalStorageDirectory().toString();
            File folder = new File(fullpath + File.separator + path);
            File f = new File(folder+File.separator+name+".jpg");
            return BitmapFactory.decodeFile(f.getAbsolutePath(), options);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap getResizedBitmap(Bitmap bm) {
        try {
            int bmap_size = 600;
            int width = bm.getWidth();
            int height = bm.getHeight();
            // The target starts as the longer side; the earlier 600 is always overwritten.
            if (height > width) {
                bmap_size = height;
            } else bmap_size = width;

            // Shrinks the target in 10% steps with truncation until it is at most 600, so large
            // images end up between 540 and 600 pixels on the longer side: 1000 goes 900, 810,
            // 729, 656, 590. Images whose longer side is already 600 or less keep their size.
            while (bmap_size > 600) {
                bmap_size = (int) ((double) bmap_size * .9);
            }


            float ratio = (float) bmap_size / ((width >= height) ? width : height);

            // Each scale comes from a truncated whole pixel count, so each axis maps to an integer
            // size. For 1000x500, ratio 0.59 gives 590x295.
            float scaleWidth = (float) (int) (ratio * width) / width;
            float scaleHeight = (float) (int) (ratio * height) / height;
            // CREATE A MATRIX FOR THE MANIPULATION
            Matrix matrix = new Matrix();
            // RESIZE THE BIT MAP
            matrix.postScale(scaleWidth, scaleHeight);
            // "RECREATE" THE NEW BITMAP
            return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        }catch (Exception e){
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * Blocking HTTP fetch on the calling thread. Returns null on IOException or when the body
     * cannot be decoded; other exceptions, such as a failed cast for a non-HTTP URL, propagate.
     */
    public static Bitmap getBitmapFromURL(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
