/*
 * Static helper for int arrays.
 */
package ch.beekeeper.sdk.core.utils;

public class ArrayUtils {

    /**
     * The index of the first element equal to value, or -1 if there is none.
     */
    public static int indexOf(int value, int[] array) {
        // A linear scan from index 0, so a value present twice gives the lower index; an empty
        // array gives -1.
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }
}
