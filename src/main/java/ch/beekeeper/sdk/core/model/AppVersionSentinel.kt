/*
 * Realm record that remembers the SDK version current when it was created.
 * matchesWithCurrentVersion compares that stored version with the running SystemUtils.sdkVersion,
 * and the id serves as its primary key.
 */
package ch.beekeeper.sdk.core.model

import ch.beekeeper.sdk.core.utils.SystemUtils

import io.realm.AppVersionSentinelRealmProxyInterface
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.internal.RealmObjectProxy

open class AppVersionSentinel : RealmObject(), AppVersionSentinelRealmProxyInterface {
    @PrimaryKey
    private var id: Int = 0
    private var version: String? = null

    init {
        // Only a proxy instance injects its Realm object context; a plain instance skips this.
        if (this is RealmObjectProxy) {
            (this as RealmObjectProxy).`realm$injectObjectContext`()
        }
        // Every new instance starts stamped with the running SDK version. It is written through
        // realmSet$ in the same way as setVersion.
        `realmSet$version`(SystemUtils.sdkVersion)
    }

    fun getId(): Int {
        return `realmGet$id`()
    }

    fun setId(id: Int) {
        `realmSet$id`(id)
    }

    fun getVersion(): String? {
        return `realmGet$version`()
    }

    fun setVersion(version: String?) {
        `realmSet$version`(version)
    }

    fun matchesWithCurrentVersion(): Boolean {
        // Exact string equality, so "1.2" and "1.2.0" do not match. The stored value is read
        // through realmGet$, so a managed object compares what is persisted.
        return `realmGet$version`() == SystemUtils.sdkVersion
    }

    override fun `realmGet$id`(): Int {
        return id
    }

    override fun `realmGet$version`(): String? {
        return version
    }

    override fun `realmSet$id`(id: Int) {
        this.id = id
    }

    override fun `realmSet$version`(version: String?) {
        this.version = version
    }
}
