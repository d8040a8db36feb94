package com.caltadex.headsup.utils

import android.content.Context
import com.akexorcist.localizationactivity.core.LanguageSetting

// Returns the stored language code when it is supported, otherwise "en".
fun languageIdentifier(context: Context): String {
    // A null stored language falls back to "en".
    val languageCode = LanguageSetting.getLanguage(context)?.language
    // Only these codes count as supported; a region-specific tag still matches because only the
    // language part is compared.
    val supportedLanguages = listOf("de", "en", "es", "fr", "it")
    return if (languageCode != null && languageCode in supportedLanguages) {
        languageCode
    } else {
        "en"
    }
}
