/*
 * A checked exception, so callers of getEncryptionKey must handle it; the cause may be null.
 */
package ch.beekeeper.sdk.core.security;

/**
 * The database key could not be made or read back.
 */
public class EncryptionException extends Exception {

    public EncryptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
