/*
 * Tracks one file upload as a Realm object, from the source Uri through an optional processed file
 * to the uploaded result. The five-argument constructor stores the Uri as a string and takes the
 * file name from its last path segment. Both constructors set STATUS_PENDING and
 * ERROR_UNSPECIFIED. Status, progress percentage and error type are plain ints set by callers, and
 * the boolean helpers compare them with the constants. The original Uri and the processed file are
 * kept as strings and rebuilt as Uri and File objects when read.
 */
package ch.beekeeper.sdk.core.model;

import android.net.Uri;

import ch.beekeeper.sdk.core.utils.FileUtils;

import io.realm.FileUploadRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.io.File;

public class FileUpload extends RealmObject implements FileUploadRealmProxyInterface {

    public static final String FIELD_ID = "id";
    public static final String FIELD_STATUS = "status";
    public static final String FIELD_SEQUENCE = "sequence";

    /**
     * Status codes. The numbers do not follow any processing order (STATUS_PREPROCESSING is 6), so
     * comparisons go against the constants and not through < or >.
     */
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_UPLOADING = 1;
    public static final int STATUS_UPLOADED = 2;
    public static final int STATUS_DONE = 3;
    public static final int STATUS_FAILED = 4;
    public static final int STATUS_CANCELED = 5;
    public static final int STATUS_PREPROCESSING = 6;

    /**
     * Held apart from status: isFileTooBig reads only errorType, so it can be true whatever the
     * status is.
     */
    public static final int ERROR_UNSPECIFIED = 0;
    public static final int ERROR_FILE_TOO_BIG = 1;

    /**
     * String primary key supplied by the caller, so one upload record exists per id.
     */
    @PrimaryKey
    private String id;
    /**
     * Kept as the Uri's toString form because the field is a String; getOriginalUri parses it
     * back.
     */
    private String originalFileUri;
    private String fileName;
    private String mimeType;
    /**
     * Path of the processed file. It stays null until setProcessedFile or setProcessedFilePath
     * stores one, and getProcessedFile turns that null into a null File.
     */
    private String processedFilePath;
    private String key;
    private int status;
    @Index
    private int sequence;
    private int errorType;

    /**
     * Limit passed into the five-argument constructor; this class stores it but checks no size
     * against it.
     */
    private long maxFileSize;

    /**
     * Starts at 0; nothing in this class limits it to the 0 to 100 range.
     */
    private int progressPercentage;

    /**
     * Link to a Medium object; null until setMedium is called.
     */
    private Medium medium;

    /**
     * Sets only the status and error defaults; all other fields keep Java defaults until a setter
     * fills them.
     */
    public FileUpload() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$status(STATUS_PENDING);
        realmSet$errorType(ERROR_UNSPECIFIED);
    }

    /**
     * originalFileUri must not be null, because toString and getLastPathSegment are called on it.
     * A Uri whose path is /photos/a.jpg gives the file name "a.jpg", and a Uri without a path
     * gives a null file name. The defaults are written before the setters run.
     */
    public FileUpload(String id, int sequence, Uri originalFileUri, String mimeType, long maxFileSize) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$status(STATUS_PENDING);
        realmSet$errorType(ERROR_UNSPECIFIED);

        setId(id);
        setSequence(sequence);
        setOriginalFileUri(originalFileUri.toString());
        setFileName(originalFileUri.getLastPathSegment());
        setMimeType(mimeType);
        setMaxFileSize(maxFileSize);
    }

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public String getOriginalFileUri() {
        return realmGet$originalFileUri();
    }

    public void setOriginalFileUri(String originalFileUri) {
        realmSet$originalFileUri(originalFileUri);
    }

    public int getStatus() {
        return realmGet$status();
    }

    public void setStatus(int status) {
        realmSet$status(status);
    }

    public int getSequence() {
        return realmGet$sequence();
    }

    public void setSequence(int sequence) {
        realmSet$sequence(sequence);
    }

    public int getProgressPercentage() {
        return realmGet$progressPercentage();
    }

    public void setProgressPercentage(int progressPercentage) {
        realmSet$progressPercentage(progressPercentage);
    }

    public String getKey() {
        return realmGet$key();
    }

    public void setKey(String key) {
        realmSet$key(key);
    }

    public String getFileName() {
        return realmGet$fileName();
    }

    public void setFileName(String fileName) {
        realmSet$fileName(fileName);
    }

    public String getMimeType() {
        return realmGet$mimeType();
    }

    public void setMimeType(String mimeType) {
        realmSet$mimeType(mimeType);
    }

    public Medium getMedium() {
        return realmGet$medium();
    }

    public void setMedium(Medium medium) {
        realmSet$medium(medium);
    }

    public String getProcessedFilePath() {
        return realmGet$processedFilePath();
    }

    public void setProcessedFilePath(String processedFilePath) {
        realmSet$processedFilePath(processedFilePath);
    }

    public long getMaxFileSize() {
        return realmGet$maxFileSize();
    }

    public void setMaxFileSize(long maxFileSize) {
        realmSet$maxFileSize(maxFileSize);
    }

    public int getErrorType() {
        return realmGet$errorType();
    }

    public void setErrorType(int errorType) {
        realmSet$errorType(errorType);
    }

    /**
     * Each status helper tests one code exactly, so STATUS_PENDING, STATUS_UPLOADED, STATUS_DONE
     * and STATUS_CANCELED make all three helpers false.
     */
    public boolean isUploading() {
        return getStatus() == STATUS_UPLOADING;
    }

    public boolean hasFailed() {
        return getStatus() == STATUS_FAILED;
    }

    public boolean isPreprocessing() {
        return getStatus() == STATUS_PREPROCESSING;
    }

    /**
     * The decision is left to FileUtils.isVideo, which also decides how a null MIME type is
     * treated.
     */
    public boolean isVideo() {
        return FileUtils.isVideo(getMimeType());
    }

    /**
     * Parses the stored string again on each call, so every call returns a new Uri object.
     */
    public Uri getOriginalUri() {
        return Uri.parse(getOriginalFileUri());
    }

    /**
     * Keeps only the path string; the file must not be null, because getPath is called on it.
     */
    public void setProcessedFile(File file) {
        setProcessedFilePath(file.getPath());
    }

    //Returns the processed file, or null if no processed file path is set
    public File getProcessedFile() {
        String processedFilePath = getProcessedFilePath();
        return processedFilePath == null ? null : new File(processedFilePath);
    }

    /**
     * Compares errorType only, so an upload whose error was set to ERROR_FILE_TOO_BIG reports true
     * even after its status changes.
     */
    public boolean isFileTooBig() {
        return getErrorType() == ERROR_FILE_TOO_BIG;
    }

    @Override
    public int realmGet$errorType() {
        return errorType;
    }

    @Override
    public String realmGet$fileName() {
        return fileName;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$key() {
        return key;
    }

    @Override
    public long realmGet$maxFileSize() {
        return maxFileSize;
    }

    @Override
    public Medium realmGet$medium() {
        return medium;
    }

    @Override
    public String realmGet$mimeType() {
        return mimeType;
    }

    @Override
    public String realmGet$originalFileUri() {
        return originalFileUri;
    }

    @Override
    public String realmGet$processedFilePath() {
        return processedFilePath;
    }

    @Override
    public int realmGet$progressPercentage() {
        return progressPercentage;
    }

    @Override
    public int realmGet$sequence() {
        return sequence;
    }

    @Override
    public int realmGet$status() {
        return status;
    }

    @Override
    public void realmSet$errorType(int errorType) {
        this.errorType = errorType;
    }

    @Override
    public void realmSet$fileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$key(String key) {
        this.key = key;
    }

    @Override
    public void realmSet$maxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    @Override
    public void realmSet$medium(Medium medium) {
        this.medium = medium;
    }

    @Override
    public void realmSet$mimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public void realmSet$originalFileUri(String originalFileUri) {
        this.originalFileUri = originalFileUri;
    }

    @Override
    public void realmSet$processedFilePath(String processedFilePath) {
        this.processedFilePath = processedFilePath;
    }

    @Override
    public void realmSet$progressPercentage(int progressPercentage) {
        this.progressPercentage = progressPercentage;
    }

    @Override
    public void realmSet$sequence(int sequence) {
        this.sequence = sequence;
    }

    @Override
    public void realmSet$status(int status) {
        this.status = status;
    }

}
