package com.dalmeza.appointment.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a picked or captured photo and makes the round copies shown as the profile picture.
 */
public class BitmapUtils {

    /**
     * The decoded photo is halved until neither side is larger than this, so a camera photo does
     * not fill the memory or the upload.
     */
    private static final int MAX_IMAGE_SIDE = 1024;

    /**
     * Reads the image behind the uri through the ContentResolver. Throws when the uri cannot be
     * opened, and returns null when the data is not an image.
     */
    public Bitmap decodeBitmap(Uri uri, Context context) throws IOException {
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(inputStream, null, boundsOptions);
        } finally {
            inputStream.close();
        }

        int sampleSize = 1;
        while (boundsOptions.outWidth / sampleSize > MAX_IMAGE_SIDE || boundsOptions.outHeight / sampleSize > MAX_IMAGE_SIDE) {
            sampleSize *= 2;
        }

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = sampleSize;
        inputStream = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(inputStream, null, decodeOptions);
        } finally {
            inputStream.close();
        }
    }

    /**
     * Returns a new square bitmap, as wide as the shorter side of the source, holding the centre
     * of the source inside a circle; the corners are transparent.
     */
    public Bitmap getCircularBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        Canvas canvas = new Canvas(output);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        return output;
    }

    /**
     * Scales the centre square of the source to size x size pixels and cuts it to a circle.
     */
    public Bitmap getCroppedBitmap(Bitmap bitmap, int size) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        Bitmap scaled = Bitmap.createScaledBitmap(square, size, size, true);
        return getCircularBitmap(scaled);
    }
}
