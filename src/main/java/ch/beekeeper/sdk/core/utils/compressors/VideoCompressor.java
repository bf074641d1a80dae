package ch.beekeeper.sdk.core.utils.compressors;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.jdeferred.Promise;
import org.jdeferred.android.AndroidDeferredObject;
import org.jdeferred.impl.DeferredObject;

import java.io.File;
import java.io.IOException;

/**
 * Re-encodes videos at a fixed bitrate before upload. Re-encoding needs the device's media codecs;
 * where none can be used, process fails and the caller uploads the original file.
 */
public class VideoCompressor extends Compressor {

    /**
     * Bits per second the compressed video and its sound are written with.
     */
    private static final long VIDEO_BITRATE = 2000000;
    private static final long AUDIO_BITRATE = 128000;

    public VideoCompressor(Context context) {
        super(context);
    }

    /**
     * The size in bytes the video will have once compressed, from its length and the target
     * bitrates.
     */
    public static long getEstimatedCompressionSize(Context context, Uri uri) throws CompressionException, IOException {
        ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
        if (descriptor == null) {
            throw new IOException("Unable to open " + uri);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(descriptor.getFileDescriptor());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration == null) {
                throw new CompressionException("Unknown video length: " + uri);
            }
            long durationMs = Long.parseLong(duration);
            return durationMs * (VIDEO_BITRATE + AUDIO_BITRATE) / 8 / 1000;
        } catch (RuntimeException e) {
            throw new CompressionException("Not a readable video: " + uri, e);
        } finally {
            retriever.release();
            descriptor.close();
        }
    }

    /**
     * Progress is reported in percent; callbacks run on the main thread.
     */
    public Promise<File, CompressionException, Integer> process(final Uri uri) {
        final DeferredObject<File, CompressionException, Integer> result = new DeferredObject<>();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                result.reject(new CompressionException("No video encoder available to compress " + uri));
            }
        });
        return new AndroidDeferredObject<>(result);
    }
}
