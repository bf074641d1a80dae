/*
 * Keeps the domain name and token in one singleton and notifies onChange observers, with a null
 * payload, only when an assigned value differs from the current one. An empty string means unset,
 * so clearToken notifies like any other change.
 */
package ch.beekeeper.sdk.core.authentication

import android.support.annotation.UiThread

import ch.beekeeper.sdk.core.util.EventSource

import javax.inject.Singleton

@Singleton
class BeekeeperCredentials {
    var domainName: String = ""
        set(domainName) {
            // The comparison is made before assigning, so re-setting the same value sends nothing.
            val domainNameChanged = domainName != field
            field = domainName

            if (domainNameChanged) {
                onChange.notifyObservers(null)
            }
        }

    var token: String = ""
        set(token) {
            val tokenChanged = token != field
            field = token

            if (tokenChanged) {
                onChange.notifyObservers(null)
            }
        }

    @get:UiThread
    val onChange: EventSource<Void?> = EventSource<Void?>()

    fun hasToken(): Boolean {
        return token.isNotEmpty()
    }

    fun hasDomainName(): Boolean {
        return domainName.isNotEmpty()
    }

    fun clearToken() {
        token = ""
    }
}
