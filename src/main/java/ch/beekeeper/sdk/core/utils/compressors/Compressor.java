/*
 * Holds what every compressor shares: the Context, one static single-thread executor used by all
 * instances and subclasses, and createOutputFile. Subclasses do the decoding and writing, and any
 * process calls they make wait in that one queue.
 */
package ch.beekeeper.sdk.core.utils.compressors;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the media compressors: they read a picked file and write a smaller copy into the app's
 * cache, which the caller deletes once it is uploaded.
 */
public abstract class Compressor {

    /**
     * The file could not be compressed (e.g. it is no image or video this device can read).
     */
    public static class CompressionException extends Exception {

        public CompressionException(String message) {
            super(message);
        }

        public CompressionException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Runs the asynchronous process calls off the main thread, one after the other.
     */
    protected static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * The Context gives access to the cache directory and to the content resolver.
     */
    protected final Context context;

    protected Compressor(Context context) {
        this.context = context;
    }

    protected File createOutputFile(String suffix) throws IOException {
        // createTempFile makes a new empty file named "compressed_", then a random part, then the
        // suffix such as ".jpg"; it throws IOException if the cache directory cannot be written.
        return File.createTempFile("compressed_", suffix, context.getCacheDir());
    }
}
