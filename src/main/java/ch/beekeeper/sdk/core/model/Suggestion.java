/*
 * Read-only value object that Gson fills by reflection, with getters and no setters. Any field
 * missing from the JSON stays null.
 */
package ch.beekeeper.sdk.core.model;

/**
 * One entry of a suggest endpoint (profiles or stream labels), read from JSON. For a profile the
 * key is the user name, the value the display name, the extension the display-name extension and
 * avatar the avatar URL; a label has only a value.
 */
public class Suggestion {

    private String key;
    private String value;
    private String extension;
    private String avatar;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getExtension() {
        return extension;
    }

    public String getAvatar() {
        return avatar;
    }
}
