/*
 * Names the kinds of content an analytics event concerns, and toString returns the readable
 * identifier so a constant can serve as a label.
 */
package ch.beekeeper.sdk.core.analytics

enum class ContentType(val identifier: String) {
    POST("Post"),
    COMMENT("Comment"),
    CONVERSATION("Conversation"),
    MESSAGE("Message"),
    USER("User"),
    FILE_ATTACHMENT("File Atachment"),
    STREAM("Stream"),
    STREAM_PICKER("Stream Picker"),
    VIDEO("Video");

    override fun toString() = identifier
}
