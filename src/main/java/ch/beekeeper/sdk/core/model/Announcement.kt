/*
 * Persists an announcement in Realm, keyed by its id, with a dismissible flag, a type and a url.
 */
package ch.beekeeper.sdk.core.model

import io.realm.AnnouncementRealmProxyInterface
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.internal.RealmObjectProxy

open class Announcement : RealmObject(), AnnouncementRealmProxyInterface {
    /**
     * As primary key, id allows only one stored Announcement per value.
     */
    @PrimaryKey
    private var id: String? = null
    private var dismissible: Boolean = false
    private var type: String? = null
    private var url: String? = null

    /**
     * Only a Realm proxy instance injects its object context when constructed; a plain instance
     * skips this.
     */
    init {
        if (this is RealmObjectProxy) {
            (this as RealmObjectProxy).`realm$injectObjectContext`()
        }
    }

    /**
     * The public accessors call realmGet$ and realmSet$ instead of touching the fields. A managed
     * proxy subclass, which is why the class is open, can override those methods to read and write
     * the database. An unmanaged instance just uses the plain fields below.
     */
    fun getId(): String? {
        return `realmGet$id`()
    }

    fun setId(id: String?) {
        `realmSet$id`(id)
    }

    fun getDismissible(): Boolean {
        return `realmGet$dismissible`()
    }

    fun setDismissible(dismissible: Boolean) {
        `realmSet$dismissible`(dismissible)
    }

    fun getType(): String? {
        return `realmGet$type`()
    }

    fun setType(type: String?) {
        `realmSet$type`(type)
    }

    fun getUrl(): String? {
        return `realmGet$url`()
    }

    fun setUrl(url: String?) {
        `realmSet$url`(url)
    }

    /**
     * These bodies serve only unmanaged instances and plain field storage.
     */
    override fun `realmGet$dismissible`(): Boolean {
        return dismissible
    }

    override fun `realmGet$id`(): String? {
        return id
    }

    override fun `realmGet$type`(): String? {
        return type
    }

    override fun `realmGet$url`(): String? {
        return url
    }

    override fun `realmSet$dismissible`(dismissible: Boolean) {
        this.dismissible = dismissible
    }

    override fun `realmSet$id`(id: String?) {
        this.id = id
    }

    override fun `realmSet$type`(type: String?) {
        this.type = type
    }

    override fun `realmSet$url`(url: String?) {
        this.url = url
    }
}
