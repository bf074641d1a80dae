/*
 * Picks the plural form for count and passes count again as the format argument, so a text like
 * "%d items" receives the number.
 */
package ch.beekeeper.sdk.ui.utils;

import android.content.Context;

/**
 * Plural strings whose text holds the count itself.
 */
public class QuantityStrings {

    public static String get(Context context, int pluralsRes, int count) {
        return context.getResources().getQuantityString(pluralsRes, count, count);
    }
}
