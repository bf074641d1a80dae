// Stands in for net.gotev.uploadservice.UploadService of net.gotev:uploadservice 3.0.x (Maven
// Central serves only 3.3, whose API differs): the process-wide settings of the uploads and the
// uploads running now. The uploads run on background threads of this class, not in an Android
// service.
package net.gotev.uploadservice;

import net.gotev.uploadservice.okhttp.OkHttpStack;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class UploadService {

    /**
     * Prefix of the status broadcasts' action; set by the app before the first upload.
     */
    public static String NAMESPACE = "net.gotev";

    /**
     * The HTTP client the uploads are sent with.
     */
    public static OkHttpStack HTTP_STACK = new OkHttpStack();

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Map<String, UploadTask> TASKS = new ConcurrentHashMap<>();

    private UploadService() {
    }

    /**
     * Stops the upload with the given id; its receivers get onCancelled. Does nothing when no
     * such upload is running.
     */
    public static void stopUpload(String uploadId) {
        UploadTask task = TASKS.get(uploadId);
        if (task != null) {
            task.cancel();
        }
    }

    static String getActionBroadcast() {
        return NAMESPACE + ".uploadservice.broadcast.status";
    }

    static void start(UploadTask task) {
        TASKS.put(task.getUploadId(), task);
        EXECUTOR.execute(task);
    }

    static void finished(UploadTask task) {
        TASKS.remove(task.getUploadId());
    }
}
