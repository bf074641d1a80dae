/*
 * Lists the keys an analytics event's property map can hold. EventProperties stores each value
 * under a constant's identifier, so these readable strings are the names that appear in the
 * exported map.
 */
package ch.beekeeper.sdk.core.analytics

enum class EventProperty(val identifier: String) {
    /**
     * EventProperties reads the CONTENT_TYPE and ACTION entries back to build the Total and Last
     * key names.
     */
    CONTENT_TYPE("Content Type"),
    ACTION("Action"),
    SUCCEEDED("Succeeded"),
    CANCELED("Canceled"),
    USER_ID("User ID"),
    RECIPIENT_USER_ID("Recipient User ID"),
    AUTHOR_ID("Author ID"),
    STREAM_ID("Stream ID"),
    POST_ID("Post ID"),
    COMMENT_ID("Comment ID"),
    PINNED("Pinned"),
    TITLE_LENGTH("Title Length"),
    BODY_LENGTH("Body Length"),
    IMAGE_COUNT("Image Count"),
    FILE_COUNT("File Count"),
    VOTE_COUNT("Vote Count"),
    LABEL_COUNT("Label Count"),
    POLL_COUNT("Poll Count"),
    COMMENT_COUNT("Comment Count"),
    SUBSCRIBED("Subscribed"),
    LOCKED("Locked"),
    POSTED_BY_USER("Posted by User"),
    LIKED_BY_USER("Liked by User"),
    CREATED("Created"),
    EDITED("Edited"),
    UNSAVED_CHANGES("Unsaved Changes"),
    CONVERSATION_ID("Conversation ID"),
    LINK_COUNT("Link Count"),
    GROUP_CHAT("Groupchat"),
    CAMPAIGN("Campaign"),
    MUTED("Muted"),
    ADMIN("Admin"),
    FOLDER("Folder"),
    HOURS_MUTED("Hours Muted"),
    CONVERSATION_COUNT("Conversation Count"),
    NEEDS_DOWNLOAD("Needs Download"),
    FILE_SIZE("File Size"),
    FILE_ID("File ID"),
    VIDEO_LENGTH("Video Length"),
    VIDEO_POSITION("Video Position");

    /**
     * Returning the identifier means string conversion yields the same name used as the map key.
     */
    override fun toString() = identifier
}
