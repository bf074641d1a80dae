/*
 * Names the actions an analytics event can record. EventProperties.addAction stores an action's
 * identifier under the Action key, and that name also fills the second slot of the Total and Last
 * key names.
 */
package ch.beekeeper.sdk.core.analytics

enum class EventAction(val identifier: String) {
    LIKE("Like"),
    UNLIKE("Unlike"),
    DELETE("Delete"),
    EDIT("Edit"),
    CREATE("Create"),
    ADD_MEMBER("Add Member"),
    REMOVE_MEMBER("Remove Member"),
    MAKE_ADMIN("Make Admin"),
    REVOKE_ADMIN("Revoke Admin"),
    LEAVE("Leave"),
    MUTE("Mute"),
    UNMUTE("Unmute"),
    ADMIN_QR_CODE_LOGIN("Admin QR Code Login"),
    ARCHIVE("Archive"),
    UNARCHIVE("Unarchive"),
    BULK_ARCHIVE("Bulk Archive"),
    BULK_UNARCHIVE("Bulk Unarchive"),
    BULK_MARK_READ("Bulk Mark Read"),
    PREVIEW("Preview"),
    VIEW("View"),
    SELECT("Select"),
    ENDED("Ended"),
    LOGIN("Login"),
    LOGOUT("Logout");

    /**
     * Returning the identifier lets an action be used directly where its label is expected.
     */
    override fun toString() = identifier
}
