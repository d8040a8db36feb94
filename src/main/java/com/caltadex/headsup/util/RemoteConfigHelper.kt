/*
 * Holds one eagerly created helper around the shared FirebaseRemoteConfig; building it applies
 * settings and XML defaults, and fetch() then pulls and activates remote values.
 */
package com.caltadex.headsup.util

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.caltadex.headsup.R

class RemoteConfigHelper {
  companion object {
    private val instance = RemoteConfigHelper()
    fun getInstance(): RemoteConfigHelper {
      return instance
    }
  }

  private var remoteConfig = FirebaseRemoteConfig.getInstance()

  init {
    val configSettings = FirebaseRemoteConfigSettings.Builder()
      .setMinimumFetchIntervalInSeconds(0)
      .build()
    remoteConfig.setConfigSettingsAsync(configSettings)
    remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
  }

  fun fetch() {
    remoteConfig.fetchAndActivate()
  }
}
