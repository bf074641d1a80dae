/*
 * Supplies BeekeeperColors to Dagger's runtime graph. attach obtains the preferences binding from
 * the linker, getDependencies reports it, and get builds BeekeeperColors from the resolved
 * preferences. attach must run before get, because preferences is lateinit and would throw if read
 * earlier.
 */
package ch.beekeeper.sdk.core.config

import ch.beekeeper.sdk.core.preferences.BeekeeperPreferences

import dagger.internal.Binding
import dagger.internal.Linker

import javax.inject.Provider

// Dagger looks this adapter up by the "$$InjectAdapter" class name
class `BeekeeperColors$$InjectAdapter` : Binding<BeekeeperColors>("ch.beekeeper.sdk.core.config.BeekeeperColors", "members/ch.beekeeper.sdk.core.config.BeekeeperColors", true, BeekeeperColors::class.java), Provider<BeekeeperColors> {
    private lateinit var preferences: Binding<BeekeeperPreferences>

    override fun attach(linker: Linker) {
        preferences = linker.requestBinding("ch.beekeeper.sdk.core.preferences.BeekeeperPreferences", BeekeeperColors::class.java, javaClass.classLoader) as Binding<BeekeeperPreferences>
    }

    override fun getDependencies(getBindings: MutableSet<Binding<*>>, injectMembersBindings: MutableSet<Binding<*>>) {
        getBindings.add(preferences)
    }

    override fun get(): BeekeeperColors {
        // Each call constructs a new BeekeeperColors, whose init block reads the config straight
        // away.
        val result = BeekeeperColors(preferences.get())
        return result
    }
}
