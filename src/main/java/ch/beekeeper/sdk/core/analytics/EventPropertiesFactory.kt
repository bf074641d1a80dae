/*
 * Turns model objects into EventProperties for analytics, with one get overload per model type.
 * Each overload sets the content type first. Only when the model is non-null does it then copy
 * selected fields through chained add calls, so a null model yields properties holding only the
 * content type. Nullable strings and collections become lengths and counts through the private
 * getLength extensions, which map null to 0. None of these overloads sets an action, so callers
 * must add one before building Total or Last keys.
 */
package ch.beekeeper.sdk.core.analytics

import ch.beekeeper.sdk.core.model.Comment
import ch.beekeeper.sdk.core.model.Conversation
import ch.beekeeper.sdk.core.model.FileAttachment
import ch.beekeeper.sdk.core.model.Post
import ch.beekeeper.sdk.core.model.UnsavedMessage

object EventPropertiesFactory {
    internal fun get(comment: Comment?): EventProperties {
        return EventProperties()
            .addContentType(ContentType.COMMENT)
            .apply {
                comment?.let {
                    // The comment text contributes only its length; a 12-character comment gives
                    // Body Length 12.
                    add(EventProperty.POST_ID, it.postId)
                        .add(EventProperty.COMMENT_ID, it.id)
                        .add(EventProperty.AUTHOR_ID, it.userId)
                        .add(EventProperty.LIKED_BY_USER, it.isLikedByUser)
                        .add(EventProperty.POSTED_BY_USER, it.isPostedByUser)
                        .add(EventProperty.CREATED, it.created)
                        .add(EventProperty.BODY_LENGTH, it.text.getLength())
                }
            }
    }

    internal fun get(post: Post?): EventProperties {
        return EventProperties()
            .addContentType(ContentType.POST)
            .apply {
                post?.let {
                    add(EventProperty.STREAM_ID, it.streamId)
                        .add(EventProperty.POST_ID, it.id)
                        .add(EventProperty.PINNED, it.isSticky)
                        .add(EventProperty.TITLE_LENGTH, it.title.getLength())
                        .add(EventProperty.BODY_LENGTH, it.text.getLength())
                        .add(EventProperty.IMAGE_COUNT, it.media.getLength())
                        .add(EventProperty.FILE_COUNT, it.files.getLength())
                        .add(EventProperty.VOTE_COUNT, it.voteCount)
                        .add(EventProperty.LABEL_COUNT, it.labels.getLength())
                        .add(EventProperty.POLL_COUNT, it.options.getLength())
                        .add(EventProperty.COMMENT_COUNT, it.commentCount)
                        .add(EventProperty.SUBSCRIBED, it.isSubscribedByUser)
                        .add(EventProperty.LOCKED, it.isLocked)
                        .add(EventProperty.POSTED_BY_USER, it.isPostedByUser)
                        .add(EventProperty.LIKED_BY_USER, it.isLikedByUser)
                        .add(EventProperty.CREATED, it.created)
                        .add(EventProperty.AUTHOR_ID, it.userId)
                }
            }
    }

    internal fun get(conversation: Conversation?): EventProperties {
        return EventProperties()
            .addContentType(ContentType.CONVERSATION)
            .apply {
                conversation?.let {
                    // Only identity and flag fields are copied; the conversation's content is not
                    // read.
                    add(EventProperty.CONVERSATION_ID, it.id)
                        .add(EventProperty.GROUP_CHAT, it.isGroup)
                        .add(EventProperty.CAMPAIGN, it.isCampaign)
                        .add(EventProperty.MUTED, it.isMuted)
                        .add(EventProperty.FOLDER, it.folder)
                        .add(EventProperty.ADMIN, it.isAdmin)
                }
            }
    }

    internal fun get(message: UnsavedMessage?): EventProperties {
        return EventProperties()
            .addContentType(ContentType.MESSAGE)
            .apply {
                message?.let {
                    add(EventProperty.CONVERSATION_ID, it.conversationId)
                        .add(EventProperty.BODY_LENGTH, it.text.getLength())
                        .add(EventProperty.IMAGE_COUNT, (if (it.uploadedMedium == null) 0 else 1))
                }
            }
    }

    internal fun get(file: FileAttachment?): EventProperties {
        return EventProperties()
            .addContentType(ContentType.FILE_ATTACHMENT)
            .apply {
                file?.let {
                    // Only the size is recorded; for a null file just the content type remains.
                    add(EventProperty.FILE_SIZE, it.size)
                }
            }
    }

    /**
     * A null string counts as 0 characters, so a missing title or body still yields a numeric
     * length.
     */
    private fun String?.getLength(): Int {
        return this?.length ?: 0
    }

    /**
     * A null collection counts as 0 elements, matching how null strings are treated.
     */
    private fun Collection<*>?.getLength(): Int {
        return this?.size ?: 0
    }
}
