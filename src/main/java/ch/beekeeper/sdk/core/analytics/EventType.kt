/*
 * Names categories of analytics events, and toString gives the readable identifier so a constant
 * can serve directly as a label.
 */
package ch.beekeeper.sdk.core.analytics

enum class EventType(val identifier: String) {
    UNDEFINED("Undefined"),
    NAVIGATION("Navigation"),
    USER_SESSION("User Session"),
    POST("Post"),
    COMMENT("Comment"),
    LIKE("Like"),
    CHAT_SESSION("Chat Session"),
    CHAT_MESSAGE("Chat Message"),
    CHAT_CONVERSATION("Chat Conversation"),
    FILE("File"),
    MEDIA("Media");

    override fun toString() = identifier
}
