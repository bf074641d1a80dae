/*
 * Turns one encrypted channel message into its JSON text. The key is wrapped once in the
 * constructor and reused, while each decrypt call builds its own Cipher, so calls share no cipher
 * state. Every failure, from bad Base64 to a wrong key or bad padding, leaves as a
 * DecryptionException.
 */
package ch.beekeeper.sdk.ui.services.realtime;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the messages of one realtime channel with the channel's key (the Base64-decoded "key" of
 * its ChannelCredentials). A message is Base64 text of the 16-byte initialisation vector followed
 * by the AES/CBC/PKCS5Padding cipher text of the UTF-8 JSON event.
 */
public class Decrypter {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String ALGORITHM = "AES";
    private static final int IV_LENGTH = 16;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final SecretKeySpec key;

    public Decrypter(byte[] key) {
        this.key = new SecretKeySpec(key, ALGORITHM);
    }

    /**
     * @throws DecryptionException when the text is not Base64, is too short to hold the vector, or
     *                             does not decrypt with this key
     */
    public String decrypt(String message) throws DecryptionException {
        try {
            byte[] data = Base64.decode(message, Base64.DEFAULT);
            // A message of exactly 16 bytes holds a vector but no cipher text, so it is refused
            // along with anything shorter; a 48-byte message leaves 32 bytes of cipher text.
            if (data.length <= IV_LENGTH) {
                throw new DecryptionException("Message too short: " + data.length + " bytes", null);
            }
            IvParameterSpec iv = new IvParameterSpec(Arrays.copyOfRange(data, 0, IV_LENGTH));

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            // Decrypts from offset 16 to the end, so the vector bytes are never fed to the cipher;
            // doFinal also strips the padding.
            byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(plain, UTF_8);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            // IllegalArgumentException: bad Base64 text.
            throw new DecryptionException("Unable to decrypt message", e);
        }
    }

    public static class DecryptionException extends Exception {

        public DecryptionException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
