/*
 * Holds a code point sequence with its drawable resource id; the array is stored and returned as
 * the same object, so changing it changes the emoji.
 */
package ch.beekeeper.sdk.ui.utils.emoji;

/**
 * One emoji: the code points of its sequence and the drawable that shows it.
 */
public class Emoji {

    private final int[] codepoints;
    private final int resource;

    public Emoji(int[] codepoints, int resource) {
        this.codepoints = codepoints;
        this.resource = resource;
    }

    public int[] getCodepoints() {
        return codepoints;
    }

    public int getResource() {
        return resource;
    }
}
