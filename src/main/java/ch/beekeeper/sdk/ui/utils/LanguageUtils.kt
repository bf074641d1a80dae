/*
 * Reports two language codes that can differ: the app's, from a string resource resolved for the
 * current locale, and the device's, from the current configuration.
 */
package ch.beekeeper.sdk.ui.utils

import android.content.Context

import ch.beekeeper.sdk.ui.R

object LanguageUtils {

    /**
     * The language the app's texts are shown in. It is read from the resources, so a device
     * language the app has no translation for gives the language of the default texts.
     */
    fun getAppLanguage(context: Context): String {
        return context.getString(R.string.app_language)
    }

    /**
     * The language the device is set to, whether or not the app is translated into it.
     */
    fun getDeviceLanguage(context: Context): String {
        // Gives only the language part of the locale, e.g. "en" for an English locale of any
        // country.
        return context.resources.configuration.locale.language
    }
}
