/*
 * Returns a new random version 4 UUID as its 36-character hyphenated string.
 */
package ch.beekeeper.sdk.core.utils;

import java.util.UUID;

public class UUIDUtils {

    public static String createUUID() {
        return UUID.randomUUID().toString();
    }
}
