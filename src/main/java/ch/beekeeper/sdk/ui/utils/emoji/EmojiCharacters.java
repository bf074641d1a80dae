/*
 * Exposes one static array of Emoji definitions for other code to read; being a final reference to
 * an array of length 0, it can never hold entries.
 */
package ch.beekeeper.sdk.ui.utils.emoji;

/**
 * The emojis the app draws with its own images, each a code point sequence with its drawable.
 *
 * The app's emoji image set is not among the first commit's files or resources, so the table is
 * empty: EmojiUtils then finds no emoji and text keeps the system's emoji glyphs.
 */
public class EmojiCharacters {

    public static final Emoji[] EMOJIS = new Emoji[0];
}
