/*
 * Realm model for a comment translation, keyed by an integer id, with Gson annotations for reading
 * it from JSON. Accessors route through realmGet$ and realmSet$ so a managed proxy subclass can
 * redirect them to storage. FIELD_ID gives the key field's name as a constant.
 */
package ch.beekeeper.sdk.core.model

import com.google.gson.annotations.SerializedName

import io.realm.CommentTranslationRealmProxyInterface
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.internal.RealmObjectProxy

open class CommentTranslation : RealmObject(), CommentTranslationRealmProxyInterface {
    @PrimaryKey
    private var id: Int = 0
    /**
     * Gson fills this from the JSON key state_id; the other fields use their own names as keys.
     */
    @SerializedName("state_id")
    private var stateId: String? = null
    private var text: String? = null

    init {
        // Only a proxy instance injects its Realm object context on construction.
        if (this is RealmObjectProxy) {
            (this as RealmObjectProxy).`realm$injectObjectContext`()
        }
    }

    /**
     * Getters and setters delegate rather than use the fields, so the same calls work on managed
     * and unmanaged objects.
     */
    fun getId(): Int {
        return `realmGet$id`()
    }

    fun setId(id: Int) {
        `realmSet$id`(id)
    }

    fun getStateId(): String? {
        return `realmGet$stateId`()
    }

    fun setStateId(stateId: String?) {
        `realmSet$stateId`(stateId)
    }

    fun getText(): String? {
        return `realmGet$text`()
    }

    fun setText(text: String?) {
        `realmSet$text`(text)
    }

    override fun `realmGet$id`(): Int {
        return id
    }

    override fun `realmGet$stateId`(): String? {
        return stateId
    }

    override fun `realmGet$text`(): String? {
        return text
    }

    override fun `realmSet$id`(id: Int) {
        this.id = id
    }

    override fun `realmSet$stateId`(stateId: String?) {
        this.stateId = stateId
    }

    override fun `realmSet$text`(text: String?) {
        this.text = text
    }

    companion object {
        /**
         * This must equal the Kotlin property name id, which Realm uses as the field name;
         * renaming the property without updating this string breaks lookups by field name.
         */
        const val FIELD_ID: String = "id"
    }
}
