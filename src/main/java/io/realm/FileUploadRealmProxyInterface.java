/*
 * Declares the Realm accessor pairs for a file upload record, one getter and setter per stored
 * field. Its id is a String, unlike the int ids of the comment, conversation and attachment
 * records. It also keeps an int status and error type, a sequence number, a source URI, a
 * processed file path, a progress percentage, a long size limit, a file name and a MIME type.
 */
package io.realm;

import ch.beekeeper.sdk.core.model.Medium;

public interface FileUploadRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$key();
    public void realmSet$key(String value);
    public int realmGet$status();
    public void realmSet$status(int value);
    public int realmGet$errorType();
    public void realmSet$errorType(int value);
    /**
     * The medium is a to-one link to a single Medium object.
     */
    public Medium realmGet$medium();
    public void realmSet$medium(Medium value);
    public int realmGet$sequence();
    public void realmSet$sequence(int value);
    public String realmGet$originalFileUri();
    public void realmSet$originalFileUri(String value);
    public String realmGet$processedFilePath();
    public void realmSet$processedFilePath(String value);
    public int realmGet$progressPercentage();
    public void realmSet$progressPercentage(int value);
    public long realmGet$maxFileSize();
    public void realmSet$maxFileSize(long value);
    public String realmGet$fileName();
    public void realmSet$fileName(String value);
    public String realmGet$mimeType();
    public void realmSet$mimeType(String value);
}
