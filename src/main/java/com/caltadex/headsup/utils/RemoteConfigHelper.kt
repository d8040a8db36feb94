/*
 * Provides locale-gated feature flags from Firebase Remote Config through one shared instance
 * created eagerly with the companion. Setup applies a zero minimum fetch interval and the bundled
 * XML defaults, and the getters return those defaults until fetch has completed and activated the
 * server values. Each getter checks the current locale from LocaleHelper and reads remote keys
 * only for particular locales.
 */
package com.caltadex.headsup.utils

import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.caltadex.headsup.R

class RemoteConfigHelper {

    private val remoteConfig: FirebaseRemoteConfig
    companion object {
        private val instance = RemoteConfigHelper()
        fun getInstance(): RemoteConfigHelper {
            return instance
        }
    }

    //region Getters

    fun subscriptionWeeklyHasFreeTrial(context: Context): Boolean {
        // Only French and English read a remote flag; every other locale always reports a free
        // trial.
        return when (LocaleHelper.getCurrentLocale(context)) {
            "fr" -> remoteConfig.getBoolean("android_subscription_weekly_fr_has_free_trial")
            "en" -> remoteConfig.getBoolean("android_subscription_weekly_en_has_free_trial")
            else -> true
        }
    }

    fun shouldShowNewHome(context: Context): Boolean {
        val locale = LocaleHelper.getCurrentLocale(context)
        // Italian always gets the new home, French and English read separate keys, and any other
        // locale never does.
        if (locale == "it") return true
        if (locale == "fr") return remoteConfig.getBoolean("android_show_new_home")
        if (locale == "en") return remoteConfig.getBoolean("android_show_new_home_en")
        return false
    }

    fun shouldShowNewSettingsScreen(context: Context): Boolean {
        val locale = LocaleHelper.getCurrentLocale(context)
        if (locale == "fr") return remoteConfig.getBoolean("android_show_new_settings_fr")
        return false
    }

    fun shouldShowNewSubscriptionScreen(context: Context): Boolean {
        val locale = LocaleHelper.getCurrentLocale(context)
        if (locale == "fr") return remoteConfig.getBoolean("android_show_new_subscription_screen")
        return false
    }

    fun shouldShowNewReviewScreen(context: Context): Boolean {
        val locale = LocaleHelper.getCurrentLocale(context)
        if (locale == "fr") return remoteConfig.getBoolean("android_show_new_review_screen")
        return false
    }
    //endregion

    //region Setup
    init {
        remoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(0)
            .build()
        remoteConfig.setConfigSettingsAsync(configSettings)
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
    }

    fun fetch() {
        remoteConfig.fetchAndActivate()
    }
    //endregion
}
