/*
 * Shows a static surprise screen opened from the settings gift button; tapping its back image
 * finishes the activity and returns to settings.
 */
package com.caltadex.headsup.features.settings

import android.os.Bundle
import android.widget.ImageView
import com.caltadex.headsup.BaseActivity
import com.caltadex.headsup.R

class SettingsSurpriseActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_surprise)
        findViewById<ImageView>(R.id.settingsSurpriseBack)
            .setOnClickListener {
                finish()
            }
    }
}
