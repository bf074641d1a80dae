/*
 * Maps data_type strings to constants, each keeping its string for getName.
 */
package ch.beekeeper.sdk.core.model;

/**
 * What a notification or push message is about, from its data_type string.
 */
public enum NotificationDataType {
    CONVERSATION("conversation"),
    POST("post"),
    COMMENT("comment"),
    ZENDESK("zendesk"),
    UNKNOWN("unknown");

    private final String name;

    NotificationDataType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * A null or unrecognised name gives UNKNOWN.
     */
    public static NotificationDataType parse(String name) {
        for (NotificationDataType type : values()) {
            // Case-sensitive: "Post" does not equal "post" and so gives UNKNOWN; the string
            // "unknown" matches UNKNOWN itself.
            if (type.name.equals(name)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
