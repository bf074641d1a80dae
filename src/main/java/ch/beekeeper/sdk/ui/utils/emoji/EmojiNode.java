/*
 * Each node maps a code point to its child, so a sequence is stored as a path from a root, one
 * addChild per code point, and read back with getChild until it returns null.
 */
package ch.beekeeper.sdk.ui.utils.emoji;

import android.util.SparseArray;

/**
 * Node of the emoji prefix tree, keyed by code point. A node with a resource ends an emoji.
 */
public class EmojiNode {

    private final SparseArray<EmojiNode> children = new SparseArray<>();
    /**
     * 0 marks a node that is only a prefix; addChild never sets a resource back to 0, so an emoji
     * that is also the prefix of a longer one keeps its drawable.
     */
    private int resource;

    public EmojiNode(int resource) {
        this.resource = resource;
    }

    public EmojiNode getChild(int codepoint) {
        return children.get(codepoint);
    }

    /**
     * Returns the child for the code point, adding it if missing. A resource other than 0 marks
     * the child as the end of an emoji, also when the child already existed as a prefix.
     */
    public EmojiNode addChild(int codepoint, int resource) {
        EmojiNode child = children.get(codepoint);
        if (child == null) {
            child = new EmojiNode(resource);
            children.put(codepoint, child);
        } else if (resource != 0) {
            child.resource = resource;
        }
        return child;
    }

    public boolean isEmoji() {
        return resource != 0;
    }

    public int getResource() {
        return resource;
    }
}
