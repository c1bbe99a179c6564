// Working replacement for uCrop's crop screen: centre-crops the source image to the asked aspect ratio, scales it down to the max size, writes it to the destination Uri and finishes.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Has no crop screen: it decodes, centre-crops, saves and finishes within onCreate, unlike uCrop,
 * whose screen lets the user move and zoom the crop first.
 */
public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri destination = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            crop(getIntent().<Uri>getParcelableExtra(UCrop.EXTRA_INPUT_URI), destination, getIntent().getExtras());
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } catch (Exception e) {
            // Sets only the result code, with no Intent, so the cause is not passed back, unlike
            // uCrop, which adds the Throwable for UCrop.getError.
            setResult(UCrop.RESULT_ERROR);
        }
        finish();
    }

    private void crop(Uri source, Uri destination, Bundle extras) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        int w = bounds.outWidth, h = bounds.outHeight;
        if (w <= 0 || h <= 0) {
            throw new IOException("Cannot decode image " + source);
        }
        // The centred crop rectangle, in source pixels.
        float ratioX = extras.getFloat(UCrop.EXTRA_ASPECT_RATIO_X), ratioY = extras.getFloat(UCrop.EXTRA_ASPECT_RATIO_Y);
        float cropW = w, cropH = h;
        if (ratioX > 0 && ratioY > 0) {
            if (w * ratioY > h * ratioX) {
                cropW = h * ratioX / ratioY;
            } else {
                cropH = w * ratioY / ratioX;
            }
        }
        int maxW = extras.getInt(UCrop.EXTRA_MAX_SIZE_X), maxH = extras.getInt(UCrop.EXTRA_MAX_SIZE_Y);
        float scale = 1f;
        if (maxW > 0 && maxH > 0) {
            scale = Math.min(1f, Math.min(maxW / cropW, maxH / cropH));
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (scale * options.inSampleSize * 2 <= 1f) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            decoded = BitmapFactory.decodeStream(in, null, options);
        }
        if (decoded == null) {
            throw new IOException("Cannot decode image " + source);
        }
        float f = decoded.getWidth() / (float) w;
        int left = Math.round((w - cropW) / 2 * f), top = Math.round((h - cropH) / 2 * f);
        int width = Math.max(1, Math.min(decoded.getWidth() - left, Math.round(cropW * f)));
        int height = Math.max(1, Math.min(decoded.getHeight() - top, Math.round(cropH * f)));
        Bitmap cropped = Bitmap.createBitmap(decoded, left, top, width, height);
        Bitmap result = Bitmap.createScaledBitmap(cropped,
                Math.max(1, Math.round(cropW * scale)), Math.max(1, Math.round(cropH * scale)), true);

        // Picks PNG from a .png destination path, unlike uCrop, which writes JPEG unless Options
        // name another format.
        Bitmap.CompressFormat format = String.valueOf(destination.getPath()).toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = open(destination)) {
            if (out == null || !result.compress(format, extras.getInt(UCrop.EXTRA_COMPRESSION_QUALITY, 90), out)) {
                throw new IOException("Cannot write image " + destination);
            }
        }
    }

    private OutputStream open(Uri destination) throws IOException {
        if ("file".equals(destination.getScheme())) {
            File file = new File(destination.getPath());
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            return new FileOutputStream(file);
        }
        return getContentResolver().openOutputStream(destination, "wt");
    }
}
