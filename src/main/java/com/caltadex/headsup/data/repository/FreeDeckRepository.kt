/*
 * Checks for an exact, case-sensitive match of the locale against four language codes.
 */
package com.caltadex.headsup.data.repository

class FreeDeckRepository(private val locale: String) {
    fun shouldUseFreeDeckFeature(): Boolean {
        return locale in enabledLanguages()
    }

    private fun enabledLanguages() = arrayListOf("fr", "en", "es", "de")
}
