/*
 * Loads or creates the 64-byte database key. The first call draws random bytes, stores them
 * Base64-encoded under one preference key and returns them. Later calls decode that string and
 * check its length. Every failure surfaces as EncryptionException.
 */
package ch.beekeeper.sdk.core.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

/**
 * Makes the key the database is encrypted with on first use and keeps it in the app's private
 * preferences, so every later open gets the same key.
 */
public class EncryptionHelper {

    /**
     * Realm needs a 64-byte key.
     */
    public static final int KEY_LENGTH = 64;

    /**
     * Used when the stored key cannot be read; a store opened with it is only as safe as the app's
     * private files.
     */
    public static final byte[] FALLBACK_KEY = new byte[KEY_LENGTH];

    private static final String PREFERENCE_NAME = "io.beekeeper.security";
    private static final String KEY_DATABASE_KEY = "database_key";

    private final Context context;

    public EncryptionHelper(Context context) {
        this.context = context;
    }

    public byte[] getEncryptionKey() throws EncryptionException {
        // MODE_PRIVATE keeps the preference file readable only by this app.
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String stored = preferences.getString(KEY_DATABASE_KEY, null);
        if (stored == null) {
            byte[] key = new byte[KEY_LENGTH];
            new SecureRandom().nextBytes(key);
            // commit, not apply: the store must not be opened with a key that may be lost.
            if (!preferences.edit().putString(KEY_DATABASE_KEY, Base64.encodeToString(key, Base64.NO_WRAP)).commit()) {
                throw new EncryptionException("Unable to store the database key", null);
            }
            return key;
        }
        try {
            // NO_WRAP matches the flag used when writing, so the 64 bytes round-trip as a single
            // line of 88 characters.
            byte[] key = Base64.decode(stored, Base64.NO_WRAP);
            if (key.length != KEY_LENGTH) {
                // This EncryptionException is not caught below, where only Base64's
                // IllegalArgumentException is converted; for example, a stored 32-byte key fails
                // here.
                throw new EncryptionException("Stored database key has " + key.length + " bytes", null);
            }
            return key;
        } catch (IllegalArgumentException e) {
            // Base64.decode signals bad padding or bad characters with IllegalArgumentException,
            // which becomes the checked exception here.
            throw new EncryptionException("Stored database key is not readable", e);
        }
    }
}
