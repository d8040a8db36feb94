/*
 * Reads and sets the per-app language through AppCompatDelegate, and falls back to the device
 * locale when no app language is set.
 */
package com.caltadex.headsup.utils

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.ConfigurationCompat
import androidx.core.os.LocaleListCompat
import java.util.Locale

object LocaleHelper {
    
    private fun enabledLanguages() = arrayListOf("fr", "en", "es", "de", "it")

    fun getCurrentLocale(context: Context): String {
        // An app locale that was set explicitly is returned as its full tag list, with no check
        // against the enabled list. Only the fallback is filtered: for example, a device in
        // Portuguese gives "pt", which is not enabled, so the result is "en".
        var localeString = AppCompatDelegate.getApplicationLocales().toLanguageTags()
        if (localeString.isEmpty()) {
            // user hasn't set a specific locale, fallback to system's locale if it's available
            localeString = getSystemLocale(context)?.language ?: ""
            if (localeString !in enabledLanguages()) {
                localeString = "en"
            }
        }
        return localeString
    }

    fun setCurrentLocale(locale: String) {
        val appLocale: LocaleListCompat = LocaleListCompat.forLanguageTags(locale)
        AppCompatDelegate.setApplicationLocales(appLocale)
    }

    private fun getSystemLocale(context: Context): Locale? {
        // Takes the first configured locale. If the list is empty this is null, which
        // getCurrentLocale turns into "" and then "en".
        return ConfigurationCompat.getLocales(context.resources.configuration)[0]
    }
}
