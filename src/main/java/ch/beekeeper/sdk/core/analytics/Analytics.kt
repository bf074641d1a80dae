/*
 * Builds an analytics event from each user action. Every track method picks an event type and
 * assembles EventProperties, either fresh with a content type or seeded from a model through
 * EventPropertiesFactory.get, then adds an action and flags. All of them end in track, which
 * merges these properties over the shared superProperties map kept by init, setLanguage,
 * setTenantDomain, setUser and reset. init must run first: until then debug is false, no bundle id
 * is set, and every event is dropped.
 */
package ch.beekeeper.sdk.core.analytics

import android.content.Context
import android.util.Log
import ch.beekeeper.sdk.core.model.Comment
import ch.beekeeper.sdk.core.model.Conversation
import ch.beekeeper.sdk.core.model.Post
import ch.beekeeper.sdk.core.model.UnsavedMessage
import ch.beekeeper.sdk.core.model.User
import java.util.HashMap

/**
 * The app's analytics facade: turns what the user did into an event type and its properties, and
 * keeps the properties that go with every event (user, subdomain, bundle id). No analytics service
 * is connected; in debug builds each event is written to the log.
 */
class Analytics {

    /**
     * LANGUAGE is a plain local key, while the other super properties take their keys from
     * SuperProperty identifiers.
     */
    companion object {
        private const val TAG = "Analytics"
        private const val LANGUAGE = "Language"
    }

    /**
     * Properties sent with every event. The setters mutate this map, and track copies it into each
     * logged event, so a later change never alters an event already built.
     */
    private val superProperties = HashMap<String, Any>()
    /**
     * Set only by init. While it is false, track does nothing, so no event leaves this class.
     */
    private var debug = false

    /**
     * Calling init again overwrites the debug flag and the bundle id; the other super properties
     * stay.
     */
    fun init(context: Context, debug: Boolean) {
        this.debug = debug
        superProperties[SuperProperty.BUNDLE_ID.identifier] = context.packageName
    }

    /**
     * Stored under the literal key Language; a later call replaces the value.
     */
    fun setLanguage(language: String) {
        superProperties[LANGUAGE] = language
    }

    /**
     * An empty domain (after logout) drops the subdomain from later events.
     */
    fun setTenantDomain(domain: String) {
        if (domain.isEmpty()) {
            superProperties.remove(SuperProperty.SUBDOMAIN.identifier)
        } else {
            // Keeps only the first label, so team.example.com becomes team; a domain without a dot
            // is stored whole.
            superProperties[SuperProperty.SUBDOMAIN.identifier] = domain.substringBefore('.')
        }
    }

    /**
     * Stores only the user id, which stays until reset or the next setUser.
     */
    fun setUser(user: User) {
        superProperties[SuperProperty.USER_ID.identifier] = user.id
    }

    /**
     * Forgets the user and tenant; the bundle id and language stay.
     */
    fun reset() {
        superProperties.remove(SuperProperty.USER_ID.identifier)
        superProperties.remove(SuperProperty.SUBDOMAIN.identifier)
    }

    /**
     * Failed logins are tracked too, with SUCCEEDED false; the three session events differ only in
     * action and this flag.
     */
    fun trackUserLoggedInWithSuccess(success: Boolean) {
        track(EventType.USER_SESSION, EventProperties()
            .addContentType(ContentType.USER)
            .addAction(EventAction.LOGIN)
            .add(EventProperty.SUCCEEDED, success))
    }

    fun trackUserLoggedOut() {
        track(EventType.USER_SESSION, EventProperties()
            .addContentType(ContentType.USER)
            .addAction(EventAction.LOGOUT))
    }

    fun trackAdminQrCodeLogin() {
        track(EventType.USER_SESSION, EventProperties()
            .addContentType(ContentType.USER)
            .addAction(EventAction.ADMIN_QR_CODE_LOGIN))
    }

    /**
     * Creation is keyed by stream id because no post exists yet. The canceled variant adds
     * CANCELED true and whether unsaved changes were left.
     */
    fun trackPostCreationBeganWithStreamId(streamId: Int) {
        track(EventType.POST, EventProperties()
            .addContentType(ContentType.POST)
            .addAction(EventAction.CREATE)
            .add(EventProperty.STREAM_ID, streamId))
    }

    fun trackPostCreationCanceledWithStreamId(streamId: Int, unsavedChanges: Boolean) {
        track(EventType.POST, EventProperties()
            .addContentType(ContentType.POST)
            .addAction(EventAction.CREATE)
            .add(EventProperty.STREAM_ID, streamId)
            .add(EventProperty.CANCELED, true)
            .add(EventProperty.UNSAVED_CHANGES, unsavedChanges))
    }

    /**
     * From here on the nullable model is passed unchanged to EventPropertiesFactory.get, and the
     * method only adds the action and any outcome flags.
     */
    fun trackPostCreationCompleted(post: Post?) {
        track(EventType.POST, EventPropertiesFactory.get(post)
            .addAction(EventAction.CREATE)
            .add(EventProperty.SUCCEEDED, true))
    }

    fun trackPostEditingBegan(post: Post?) {
        track(EventType.POST, EventPropertiesFactory.get(post).addAction(EventAction.EDIT))
    }

    fun trackPostEditingCanceled(post: Post?, unsavedChanges: Boolean) {
        track(EventType.POST, EventPropertiesFactory.get(post)
            .addAction(EventAction.EDIT)
            .add(EventProperty.CANCELED, true)
            .add(EventProperty.UNSAVED_CHANGES, unsavedChanges))
    }

    fun trackPostEditingCompleted(post: Post?) {
        track(EventType.POST, EventPropertiesFactory.get(post)
            .addAction(EventAction.EDIT)
            .add(EventProperty.SUCCEEDED, true))
    }

    fun trackPostDeleted(post: Post?) {
        track(EventType.POST, EventPropertiesFactory.get(post).addAction(EventAction.DELETE))
    }

    /**
     * Post likes share EventType.LIKE with comment likes; the model handed to the factory is the
     * only difference.
     */
    fun trackPostLiked(post: Post?) {
        track(EventType.LIKE, EventPropertiesFactory.get(post).addAction(EventAction.LIKE))
    }

    fun trackPostUnliked(post: Post?) {
        track(EventType.LIKE, EventPropertiesFactory.get(post).addAction(EventAction.UNLIKE))
    }

    fun trackCommentCreated(comment: Comment?) {
        track(EventType.COMMENT, EventPropertiesFactory.get(comment).addAction(EventAction.CREATE))
    }

    fun trackCommentDeleted(comment: Comment?) {
        track(EventType.COMMENT, EventPropertiesFactory.get(comment).addAction(EventAction.DELETE))
    }

    fun trackCommentEditingBegan(comment: Comment?) {
        track(EventType.COMMENT, EventPropertiesFactory.get(comment).addAction(EventAction.EDIT))
    }

    /**
     * Takes a comment id rather than a model, so the properties are built by hand with the COMMENT
     * content type and COMMENT_ID.
     */
    fun trackCommentEditingCanceled(commentId: Int, unsavedChanges: Boolean) {
        track(EventType.COMMENT, EventProperties()
            .addContentType(ContentType.COMMENT)
            .addAction(EventAction.EDIT)
            .add(EventProperty.COMMENT_ID, commentId)
            .add(EventProperty.CANCELED, true)
            .add(EventProperty.UNSAVED_CHANGES, unsavedChanges))
    }

    fun trackCommentEditingCompleted(comment: Comment?) {
        track(EventType.COMMENT, EventPropertiesFactory.get(comment)
            .addAction(EventAction.EDIT)
            .add(EventProperty.SUCCEEDED, true))
    }

    fun trackCommentLiked(comment: Comment?) {
        track(EventType.LIKE, EventPropertiesFactory.get(comment).addAction(EventAction.LIKE))
    }

    fun trackCommentUnliked(comment: Comment?) {
        track(EventType.LIKE, EventPropertiesFactory.get(comment).addAction(EventAction.UNLIKE))
    }

    /**
     * Opening and closing a chat are the VIEW and ENDED actions of the one CHAT_SESSION event
     * type.
     */
    fun trackChatSessionBeganWithConversation(conversation: Conversation?) {
        track(EventType.CHAT_SESSION, EventPropertiesFactory.get(conversation).addAction(EventAction.VIEW))
    }

    fun trackChatSessionCompletedWithConversation(conversation: Conversation?) {
        track(EventType.CHAT_SESSION, EventPropertiesFactory.get(conversation).addAction(EventAction.ENDED))
    }

    fun trackChatMessageSent(message: UnsavedMessage?) {
        track(EventType.CHAT_MESSAGE, EventPropertiesFactory.get(message).addAction(EventAction.CREATE))
    }

    fun trackChatMemberAdded(userId: String, conversationId: Int) {
        track(EventType.CHAT_CONVERSATION, EventProperties()
            .addContentType(ContentType.CONVERSATION)
            .addAction(EventAction.ADD_MEMBER)
            .add(EventProperty.CONVERSATION_ID, conversationId)
            .add(EventProperty.USER_ID, userId))
    }

    /**
     * The two creation paths differ in GROUP_CHAT: a group chat carries the conversation id, while
     * a one-to-one chat carries only the recipient's user id.
     */
    fun trackConversationCreated(conversationId: Int) {
        track(EventType.CHAT_CONVERSATION, EventProperties()
            .addContentType(ContentType.CONVERSATION)
            .addAction(EventAction.CREATE)
            .add(EventProperty.CONVERSATION_ID, conversationId)
            .add(EventProperty.GROUP_CHAT, true))
    }

    fun trackConversationCreatedWithUserId(userId: String) {
        track(EventType.CHAT_CONVERSATION, EventProperties()
            .addContentType(ContentType.CONVERSATION)
            .addAction(EventAction.CREATE)
            .add(EventProperty.RECIPIENT_USER_ID, userId)
            .add(EventProperty.GROUP_CHAT, false))
    }

    /**
     * A canceled creation has no id yet, so only CANCELED true is added.
     */
    fun trackConversationCreationCanceled() {
        track(EventType.CHAT_CONVERSATION, EventProperties()
            .addContentType(ContentType.CONVERSATION)
            .addAction(EventAction.CREATE)
            .add(EventProperty.CANCELED, true))
    }

    fun trackConversationMuted(conversationId: Int, hours: Long) {
        track(EventType.CHAT_CONVERSATION, EventProperties()
            .addContentType(ContentType.CONVERSATION)
            .addAction(EventAction.MUTE)
            .add(EventProperty.CONVERSATION_ID, conversationId)
            .add(EventProperty.HOURS_MUTED, hours))
    }

    fun trackConversationUnmuted(conversationId: Int) {
        track(EventType.CHAT_CONVERSATION, EventProperties()
            .addContentType(ContentType.CONVERSATION)
            .addAction(EventAction.UNMUTE)
            .add(EventProperty.CONVERSATION_ID, conversationId))
    }

    fun trackConversationArchived(conversation: Conversation?) {
        track(EventType.CHAT_CONVERSATION, EventPropertiesFactory.get(conversation).addAction(EventAction.ARCHIVE))
    }

    fun trackConversationUnarchived(conversation: Conversation?) {
        track(EventType.CHAT_CONVERSATION, EventPropertiesFactory.get(conversation).addAction(EventAction.UNARCHIVE))
    }

    /**
     * The bulk methods report only how many conversations were affected, through trackBulk.
     */
    fun trackConversationsArchived(count: Int) {
        trackBulk(EventAction.BULK_ARCHIVE, count)
    }

    fun trackConversationsUnarchived(count: Int) {
        trackBulk(EventAction.BULK_UNARCHIVE, count)
    }

    fun trackConversationsMarkedAsRead(count: Int) {
        trackBulk(EventAction.BULK_MARK_READ, count)
    }

    fun trackStreamPickerOpened() {
        trackStreamPicker(EventAction.VIEW)
    }

    fun trackStreamPickerStreamSelected() {
        trackStreamPicker(EventAction.SELECT)
    }

    /**
     * Unlike opening or selecting, cancelling adds no action, only CANCELED true, so it cannot go
     * through trackStreamPicker.
     */
    fun trackStreamPickerCanceled() {
        track(EventType.NAVIGATION, EventProperties()
            .addContentType(ContentType.STREAM_PICKER)
            .add(EventProperty.CANCELED, true))
    }

    /**
     * The duration is left out when it is unknown (null).
     */
    fun trackVideoStarted(fileId: Int, duration: Int?) {
        track(EventType.MEDIA, videoProperties(fileId, duration).addAction(EventAction.VIEW))
    }

    /**
     * position is added after the shared video properties. For example, fileId 7, duration null
     * and position 30 yield FILE_ID 7 and VIDEO_POSITION 30, with no VIDEO_LENGTH.
     */
    fun trackVideoEnded(fileId: Int, duration: Int?, position: Int) {
        track(EventType.MEDIA, videoProperties(fileId, duration)
            .addAction(EventAction.ENDED)
            .add(EventProperty.VIDEO_POSITION, position))
    }

    /**
     * Shared by the start and end events, so both carry the same content type, file id and
     * optional length.
     */
    private fun videoProperties(fileId: Int, duration: Int?): EventProperties {
        val properties = EventProperties()
            .addContentType(ContentType.VIDEO)
            .add(EventProperty.FILE_ID, fileId)
        if (duration != null) {
            properties.add(EventProperty.VIDEO_LENGTH, duration)
        }
        return properties
    }

    /**
     * All bulk actions are CHAT_CONVERSATION events with the CONVERSATION content type; only the
     * action and the count vary.
     */
    private fun trackBulk(action: EventAction, count: Int) {
        track(EventType.CHAT_CONVERSATION, EventProperties()
            .addContentType(ContentType.CONVERSATION)
            .addAction(action)
            .add(EventProperty.CONVERSATION_COUNT, count))
    }

    private fun trackStreamPicker(action: EventAction) {
        track(EventType.NAVIGATION, EventProperties()
            .addContentType(ContentType.STREAM_PICKER)
            .addAction(action))
    }

    /**
     * The copy starts from the super properties and then takes the event's exported properties. If
     * both hold the same key, the event's value wins, and only in this logged map; superProperties
     * itself is untouched.
     */
    private fun track(type: EventType, properties: EventProperties) {
        if (debug) {
            val event = HashMap<String, Any>(superProperties)
            event.putAll(properties.export())
            // Logs the type's string form and the merged map at debug level; this line is the only
            // output an event produces.
            Log.d(TAG, "$type $event")
        }
    }
}
