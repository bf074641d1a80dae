/*
 * Writes solid-colour PNGs of known size into the app's files directory and runs them through
 * ImageCompressor.processSynchronously with a maximum side. It then decodes the result to check
 * its size, mime type and location. GraphicsMode NATIVE has Robolectric encode and decode real
 * pixel data, so the bounds and type read back come from the written file. A file holding no image
 * must raise CompressionException.
 */
package ch.beekeeper.sdk.core.utils.compressors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCompressorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Lossless PNG at quality 100 in a single colour, so only the given size matters;
     * createTempFile gives each call a fresh name.
     */
    private File writePng(int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 30, 30));
        File file = File.createTempFile("picked", ".png", context.getFilesDir());
        OutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * The stream is closed even if decoding throws. With inJustDecodeBounds set, only the options'
     * out fields are filled.
     */
    private static Bitmap decode(File file, BitmapFactory.Options options) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    @Test
    public void aLargePictureIsScaledToTheMaximumSideAndWrittenAsJpeg() throws Exception {
        File picked = writePng(1600, 1000);

        // 1600x1000 with a maximum side of 400 gives a scale of 400/1600 = 0.25, so the output is
        // 400x250 with the aspect ratio kept.
        File compressed = new ImageCompressor(context).processSynchronously(Uri.fromFile(picked), 400);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads size and mime type without allocating pixels.
        options.inJustDecodeBounds = true;
        decode(compressed, options);
        assertEquals(400, options.outWidth);
        assertEquals(250, options.outHeight);
        assertEquals("image/jpeg", options.outMimeType);
        // The compressed file lands in the cache directory, not beside the source.
        assertTrue(compressed.getParentFile().equals(context.getCacheDir()));
    }

    @Test
    public void aSmallPictureKeepsItsSize() throws Exception {
        // 120x80 already fits within 400 on both sides, so it is not enlarged.
        File compressed = new ImageCompressor(context).processSynchronously(Uri.fromFile(writePng(120, 80)), 400);

        Bitmap bitmap = decode(compressed, new BitmapFactory.Options());
        assertEquals(120, bitmap.getWidth());
        assertEquals(80, bitmap.getHeight());
    }

    @Test
    public void aFileThatIsNoPictureIsRefused() throws Exception {
        // Text bytes that no decoder reads as an image.
        File text = File.createTempFile("notes", ".txt", context.getFilesDir());
        OutputStream out = new FileOutputStream(text);
        out.write("not a picture".getBytes("UTF-8"));
        out.close();

        try {
            new ImageCompressor(context).processSynchronously(Uri.fromFile(text), 400);
            fail();
        } catch (Compressor.CompressionException expected) {
            // the caller marks the upload as failed
        }
    }
}
