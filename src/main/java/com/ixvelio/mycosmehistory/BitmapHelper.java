/*
 * Loads images from a content Uri, a file path or a byte array at a reduced size, rotates them,
 * and encodes bitmaps as PNG bytes. Each loader first decodes only the bounds. It then derives an
 * inSampleSize from the larger side compared with targetSize and decodes again with that sample
 * size. Finally it passes the result to resize, which scales and rotates, or to rotate alone. No
 * state is kept between calls.
 */
package com.ixvelio.mycosmehistory;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Bitmap画像の読み込み・リサイズ・回転・バイト変換を一元化するヘルパークラス。
 */
public class BitmapHelper {

    /**
     * Returns the same bitmap object when either side is zero or angle is 0. Otherwise it returns
     * a new bitmap turned by angle degrees through Matrix.postRotate.
     */
    public Bitmap rotate(Bitmap bmp, int angle) {
        if (bmp.getWidth() != 0 && bmp.getHeight() != 0 && angle != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
        }
        return bmp;
    }

    /**
     * Scales by ratio = min(target/width, target/height), so the larger side becomes targetSize
     * and the aspect ratio is kept. For example, 800x600 with targetSize 400 gives wp 0.5 and hp
     * 0.667, so ratio 0.5 and a 400x300 result. A ratio above 1 enlarges the image. Rotation is
     * applied afterwards as a second bitmap.
     */
    public Bitmap resize(Bitmap bmp, int targetSize, int rotate) {
        if (bmp.getWidth() == 0 || bmp.getHeight() == 0) return bmp;
        float wp = (float) targetSize / (float) bmp.getWidth();
        float hp = (float) targetSize / (float) bmp.getHeight();
        float ratio = Math.min(wp, hp);
        // The input is returned untouched only when the ratio is exactly 1 and no rotation is
        // asked for.
        if (ratio == 1 && rotate == 0) return bmp; // 縮小も回転も不要

        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        Bitmap result = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
        if (rotate != 0) {
            matrix = new Matrix();
            matrix.postRotate(rotate);
            result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, false);
        }
        return result;
    }

    /**
     * The stream is opened twice: the first decode only fills outWidth and outHeight, and the
     * second decodes pixels with the computed sample size.
     */
    public Bitmap loadFromUri(Uri uri, int targetSize, int rotate, ContentResolver resolver) {
        Bitmap bmp = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        try {
            InputStream in = resolver.openInputStream(uri);
            BitmapFactory.decodeStream(in, null, opts);
            in.close();
        } catch (Exception e) {
            // ignore
        }
        // Open or decode exceptions are swallowed above, so zero bounds are what signal an
        // unreadable source. Null is returned in that case.
        if (opts.outHeight == 0 || opts.outWidth == 0) return null;

        // Adding 1 to each quotient keeps ratio at 1 or more for a positive targetSize. For
        // example, 3000x2000 with target 500 gives max(7, 5) = 7, so inSampleSize is 6. A ratio
        // between 1 and 2 keeps scale at 1.
        float ratio = Math.max((float) opts.outWidth / (float) targetSize + 1,
                               (float) opts.outHeight / (float) targetSize + 1);
        int scale = (int) ratio;
        if (ratio < 1) scale = (int) (ratio = 1);
        else if (ratio >= 2) scale = (int) ratio - 1;

        opts.inJustDecodeBounds = false;
        opts.inSampleSize = scale;
        try {
            InputStream in = resolver.openInputStream(uri);
            bmp = BitmapFactory.decodeStream(in, null, opts);
            in.close();
        } catch (Exception e) {
            // ignore
        }
        // Because ratio is above 1 whenever the image has a size, resize normally runs here and
        // brings the larger side to targetSize, even for small images.
        if (ratio > 1) bmp = resize(bmp, targetSize, rotate);
        else if (rotate != 0) bmp = rotate(bmp, rotate);
        return bmp;
    }

    /**
     * Unlike the Uri and byte versions, an image already within targetSize on both sides keeps
     * ratio 1 and scale 1. It is decoded at full size and only rotated, never enlarged.
     */
    public Bitmap loadFromPath(String path, int targetSize, int rotate) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outHeight == 0 || opts.outWidth == 0) return null;

        float ratio = 1;
        int scale = 1;
        if (opts.outWidth <= targetSize && opts.outHeight <= targetSize) {
            // already small enough
        } else {
            ratio = Math.max((float) opts.outWidth / (float) targetSize + 1,
                             (float) opts.outHeight / (float) targetSize + 1);
            scale = (int) ratio;
            if (ratio < 1) scale = (int) (ratio = 1);
            else if (ratio >= 2) scale = (int) ratio - 1;
        }

        opts.inJustDecodeBounds = false;
        opts.inSampleSize = scale;
        Bitmap bmp = BitmapFactory.decodeFile(path, opts);
        if (ratio > 1) bmp = resize(bmp, targetSize, rotate);
        else if (rotate != 0) bmp = rotate(bmp, rotate);
        return bmp;
    }

    /**
     * Same two-pass sampling and resize as loadFromUri, applied to an in-memory array.
     */
    public Bitmap decodeBytes(byte[] data, int targetSize, int rotate) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if (opts.outHeight == 0 || opts.outWidth == 0) return null;

        float ratio = Math.max((float) opts.outWidth / (float) targetSize + 1,
                               (float) opts.outHeight / (float) targetSize + 1);
        int scale = (int) ratio;
        if (ratio < 1) scale = (int) (ratio = 1);
        else if (ratio >= 2) scale = (int) ratio - 1;

        opts.inJustDecodeBounds = false;
        opts.inSampleSize = scale;
        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if (ratio > 1) bmp = resize(bmp, targetSize, rotate);
        else if (rotate != 0) bmp = rotate(bmp, rotate);
        return bmp;
    }

    /**
     * PNG is lossless, so the quality argument of 100 has no effect on the output.
     */
    public byte[] toPngBytes(Bitmap bmp) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        return os.toByteArray();
    }
}
