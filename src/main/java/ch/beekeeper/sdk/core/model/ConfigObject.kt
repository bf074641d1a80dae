/*
 * Holds configuration parsed from JSON. SerializedName maps the snake_case keys, and every field
 * starts with a default that stays in place when its key is absent. Nested classes group the
 * feature flags, the Pubnub key, the colour strings and general info, and BeekeeperColors reads
 * the Styling strings. The timestamp comes from the Updatable interface, and isValid treats an
 * empty general name as an unusable config.
 */
package ch.beekeeper.sdk.core.model

import com.google.gson.annotations.SerializedName

class ConfigObject : Updatable {
    @SerializedName("feature_flags")
    private val featureFlags: FeatureFlags = FeatureFlags()
    private val integrations: Integrations = Integrations()
    private val styling: Styling = Styling()
    private val general: General = General()
    @SerializedName("max_users_in_group_chat")
    private val maxUsersInGroupChat: Int = 200
    @SerializedName("max_media_on_post")
    private val maxMediaOnPost: Int = 8
    /**
     * 2147483648 bytes is 2 GiB, one more than Int.MAX_VALUE, so both size limits are Long.
     */
    @SerializedName("max_video_size_for_admins")
    private val maxVideoSizeForAdmins: Long = 2147483648L
    /**
     * 262144000 bytes is 250 MiB.
     */
    @SerializedName("max_video_size")
    private val maxVideoSize: Long = 262144000L

    /**
     * This field has no default from JSON unless a timestamp key is present; otherwise it stays 0
     * until setTimestamp is called.
     */
    private var timestamp: Long = 0

    fun getFeatureFlags(): ConfigObject.FeatureFlags {
        return featureFlags
    }

    fun getIntegrations(): ConfigObject.Integrations {
        return integrations
    }

    fun getStyling(): ConfigObject.Styling {
        return styling
    }

    fun getGeneral(): ConfigObject.General {
        return general
    }

    fun getMaxUsersInGroupChat(): Int {
        return maxUsersInGroupChat
    }

    fun getMaxMediaOnPost(): Int {
        return maxMediaOnPost
    }

    /**
     * Picks the admin limit only when isAdmin is true. With the defaults, that is 2147483648 for
     * admins against 262144000 for everyone else.
     */
    fun getMaxVideoUploadSize(isAdmin: Boolean): Long {
        return if (isAdmin)
            maxVideoSizeForAdmins
        else
            maxVideoSize
    }

    override fun setTimestamp(timestamp: Long) {
        this.timestamp = timestamp
    }

    override fun getTimestamp(): Long {
        return timestamp
    }

    /**
     * Returns true only when general.name is non-empty. A config whose JSON lacks the general
     * section, or its name, keeps the empty default and is invalid.
     */
    fun isValid(): Boolean {
        return general.getName().isNotEmpty()
    }

    class Integrations {
        private val pubnub = Pubnub()

        fun getPubnub(): ConfigObject.Pubnub {
            return pubnub
        }
    }

    class Pubnub {
        /**
         * Stays empty when the JSON has no subscribe_key.
         */
        @SerializedName("subscribe_key")
        private val subscribeKey = ""

        fun getSubscribeKey(): String {
            return subscribeKey
        }
    }

    /**
     * Property names are used as JSON keys directly. share_buttons and chat_creation default to
     * true and every other flag to false, so a flag left out of the JSON keeps that default.
     */
    class FeatureFlags {
        private val share_buttons = true
        private val chat_creation = true
        private var inline_translations = false
        private var link_dates_to_calendar = false

        private var employee_badge = false
        private var photo_upload = false
        private var edit_name = false
        private var edit_email = false
        private var edit_password = false
        private var edit_mobile = false
        private var post_polls = false
        private var group_chat = false
        private var video_upload = false
        private var video_upload_admin = false
        private var video_upload_on_mobile = false
        private var chat_mark_read_unread = false
        private var zendesk_on_mobile = false
        private var android_badge: Boolean = false

        fun showEmployeeBagde(): Boolean {
            return employee_badge
        }

        fun allowsPhotoUpload(): Boolean {
            return photo_upload
        }

        fun canEditName(): Boolean {
            return edit_name
        }

        fun canEditEmail(): Boolean {
            return edit_email
        }

        fun canEditPassword(): Boolean {
            return edit_password
        }

        fun canEditMobile(): Boolean {
            return edit_mobile
        }

        fun canPostPolls(): Boolean {
            return post_polls
        }

        fun canCreateGroupChat(): Boolean {
            return group_chat
        }

        /**
         * Requires video_upload_on_mobile, then either video_upload for all users or
         * video_upload_admin for admins; && binds tighter than ||. For example, with on_mobile
         * true, video_upload false and video_upload_admin true, the result is true for an admin
         * and false otherwise.
         */
        fun canUploadVideos(isAdmin: Boolean): Boolean {
            return video_upload_on_mobile && (video_upload || video_upload_admin && isAdmin)
        }

        fun canMarkChatsAsReadOrUnread(): Boolean {
            return chat_mark_read_unread
        }

        fun canShareContent(): Boolean {
            return share_buttons
        }

        fun isZendeskEnabled(): Boolean {
            return zendesk_on_mobile
        }

        fun isChatCreationEnabled(): Boolean {
            return chat_creation
        }

        fun isNotificationBadgeEnabled(): Boolean {
            return android_badge
        }

        fun isInlineTranslationEnabled(): Boolean {
            return inline_translations
        }

        fun isLinkDatesToCalendarEnabled(): Boolean {
            return link_dates_to_calendar
        }
    }

    /**
     * Defaults are #rrggbb hex strings. Any value from JSON must also be a form Color.parseColor
     * accepts, because BeekeeperColors.update parses each one.
     */
    class Styling {
        private val color = "#3bacc0"
        @SerializedName("color_contrast")
        private val colorContrast = "#ffffff"
        @SerializedName("color_background")
        private val colorBackground = "#f0f0f0"
        @SerializedName("color_background_contrast")
        private val colorBackgroundContrast = "#3f3f3f"
        @SerializedName("color_link")
        private val colorLink = "#3bacc0"
        @SerializedName("color_link_contrast")
        private val colorLinkContrast = "#ffffff"

        fun getColor(): String {
            return color
        }

        fun getColorContrast(): String {
            return colorContrast
        }

        fun getColorBackground(): String {
            return colorBackground
        }

        fun getColorBackgroundContrast(): String {
            return colorBackgroundContrast
        }

        fun getColorLink(): String {
            return colorLink
        }

        fun getColorLinkContrast(): String {
            return colorLinkContrast
        }
    }

    /**
     * All values default to empty; only name takes part in isValid.
     */
    class General {
        private val name = ""
        private val url = ""
        @SerializedName("support_email")
        private val supportEmail = ""

        fun getName(): String {
            return name
        }

        fun getUrl(): String {
            return url
        }

        fun getSupportEmail(): String {
            return supportEmail
        }
    }
}
