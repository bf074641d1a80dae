/*
 * Realm model holding a language string and a reliable flag. Unlike the other models here, it
 * declares no primary key.
 */
package ch.beekeeper.sdk.core.model

import io.realm.LanguageInformationRealmProxyInterface
import io.realm.RealmObject
import io.realm.internal.RealmObjectProxy

open class LanguageInformation : RealmObject(), LanguageInformationRealmProxyInterface {
    private var language: String? = null
    private var reliable: Boolean = false

    init {
        // Only a proxy instance injects its Realm object context on construction.
        if (this is RealmObjectProxy) {
            (this as RealmObjectProxy).`realm$injectObjectContext`()
        }
    }

    /**
     * Accessors delegate to realmGet$ and realmSet$ so a managed proxy subclass can route them to
     * storage. An unmanaged instance keeps its values in the plain fields.
     */
    fun getLanguage(): String? {
        return `realmGet$language`()
    }

    fun setLanguage(language: String?) {
        `realmSet$language`(language)
    }

    fun getReliable(): Boolean {
        return `realmGet$reliable`()
    }

    fun setReliable(reliable: Boolean) {
        `realmSet$reliable`(reliable)
    }

    override fun `realmGet$language`(): String? {
        return language
    }

    override fun `realmGet$reliable`(): Boolean {
        return reliable
    }

    override fun `realmSet$language`(language: String?) {
        this.language = language
    }

    override fun `realmSet$reliable`(reliable: Boolean) {
        this.reliable = reliable
    }
}
