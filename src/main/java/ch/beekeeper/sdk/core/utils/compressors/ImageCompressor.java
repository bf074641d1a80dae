/*
 * Two-step downscale: BitmapFactory decodes at a power-of-two sample size chosen from the bounds,
 * then a Matrix scales the rest of the way and applies the EXIF rotation before the JPEG is
 * written at quality 80. The Uri is opened three times, for bounds, pixels and EXIF, each stream
 * read from its start.
 */
package ch.beekeeper.sdk.core.utils.compressors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.bumptech.glide.RequestManager;

import org.jdeferred.Promise;
import org.jdeferred.android.AndroidDeferredObject;
import org.jdeferred.impl.DeferredObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Scales a picture down so its longer side is at most the given size, turns it upright as its EXIF
 * orientation says, and writes it as a JPEG into the cache.
 */
public class ImageCompressor extends Compressor {

    private static final int JPEG_QUALITY = 80;

    public ImageCompressor(Context context) {
        super(context);
    }

    /**
     * For screens that show pictures through Glide; the picture itself is decoded here.
     */
    public ImageCompressor(Context context, RequestManager glide) {
        super(context);
    }

    /**
     * Compresses off the main thread; callbacks run on the main thread. Fails with the exception
     * or error that stopped it, e.g. an OutOfMemoryError for a picture too large to decode.
     */
    public Promise<File, Throwable, Void> process(final Uri uri, final int maxSize) {
        // Settled on the executor thread; the AndroidDeferredObject wrapper is what moves the
        // callbacks to the main thread.
        final DeferredObject<File, Throwable, Void> result = new DeferredObject<>();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    result.resolve(processSynchronously(uri, maxSize));
                } catch (Throwable t) {
                    // Catching Throwable means the promise is settled whatever goes wrong, so a
                    // caller never waits forever.
                    result.reject(t);
                }
            }
        });
        return new AndroidDeferredObject<>(result);
    }

    public File processSynchronously(Uri uri, int maxSize) throws IOException, CompressionException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the header, so no pixels are allocated, and outWidth and outHeight stay -1
        // when the data is no image.
        bounds.inJustDecodeBounds = true;
        InputStream input = open(uri);
        try {
            BitmapFactory.decodeStream(input, null, bounds);
        } finally {
            input.close();
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new CompressionException("Not a readable image: " + uri);
        }

        // Decoding at a power-of-two fraction keeps memory low; the exact size comes from scaling.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        int longerSide = Math.max(bounds.outWidth, bounds.outHeight);
        // Example with maxSize 1000: a 4000-pixel side gives 2, then 4 (4000/4 = 1000), and stops
        // before 8 (500), so 1000 pixels are decoded; a 3000-pixel side stops at 2 and decodes
        // 1500. maxSize must be positive.
        while (longerSide / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        input = open(uri);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(input, null, options);
        } finally {
            input.close();
        }
        if (bitmap == null) {
            throw new CompressionException("Unable to decode image: " + uri);
        }

        Matrix matrix = new Matrix();
        // Never above 1, so smaller images keep their size, while the 1500-pixel side above gets
        // 1000/1500, about 0.67.
        float scale = Math.min(1f, (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        matrix.postScale(scale, scale);
        // Rotation comes after scaling, and createBitmap sizes the result to fit, so 90 or 270
        // swap width and height.
        matrix.postRotate(getRotation(uri));
        Bitmap output = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        File file = createOutputFile(".jpg");
        OutputStream out = new FileOutputStream(file);
        try {
            // compress returns false, rather than throwing, when it cannot encode.
            if (!output.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                throw new CompressionException("Unable to write image: " + uri);
            }
        } finally {
            out.close();
            // createBitmap can return the source itself when the matrix changes nothing, so the
            // same bitmap is not recycled twice.
            if (output != bitmap) {
                output.recycle();
            }
            bitmap.recycle();
        }
        return file;
    }

    private InputStream open(Uri uri) throws FileNotFoundException {
        InputStream input = context.getContentResolver().openInputStream(uri);
        // Some providers return null instead of throwing; turning that into FileNotFoundException
        // gives callers a single IOException path.
        if (input == null) {
            throw new FileNotFoundException("Unable to open " + uri);
        }
        return input;
    }

    private int getRotation(Uri uri) throws IOException {
        InputStream input = open(uri);
        try {
            // A missing tag reads as normal, and mirrored orientations also end up at 0.
            switch (new ExifInterface(input).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } finally {
            input.close();
        }
    }
}
