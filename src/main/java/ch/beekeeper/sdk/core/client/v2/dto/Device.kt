/*
 * Gathers the values that describe this device for a token. These are the stored unique device id,
 * the platform name, the Android API level as text, the package name and the SDK version, all
 * fixed at construction.
 */
package ch.beekeeper.sdk.core.client.v2.dto

import android.content.Context
import android.os.Build

import ch.beekeeper.sdk.core.preferences.BeekeeperPreferences
import ch.beekeeper.sdk.core.utils.SystemUtils

internal class Device(context: Context, token: String, preferences: BeekeeperPreferences) {
    private val token: String
    private val id: String
    private val system: String
    private val version: String
    private val app_id: String
    private val app_version: String

    init {
        this.token = token
        id = preferences.uniqueDeviceId
        system = "Android"
        // SDK_INT is the API level number, so 26 becomes "26".
        version = Build.VERSION.SDK_INT.toString()
        app_id = context.packageName
        app_version = SystemUtils.sdkVersion
    }
}
