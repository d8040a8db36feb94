/*
 * Shows a full-screen weekly subscription screen. Its close control plays a sound, opens home
 * through NavigationUtils and finishes the activity, so closing never returns to the screen that
 * launched it.
 */
package com.caltadex.headsup.features.subscription.weekly

import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager

import com.caltadex.headsup.BaseActivity
import com.caltadex.headsup.NavigationUtils
import com.caltadex.headsup.R
import com.caltadex.headsup.utils.SoundManager

class SubscriptionWeeklyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.activity_subscribe_weekly)

        findViewById<View>(R.id.subscriptionClose).setOnClickListener {
            close()
        }
    }

    /**
     * Home is opened before finish(), and the close sound is started first using this activity as
     * the context.
     */
    private fun close() {
        SoundManager.playCloseSound(this@SubscriptionWeeklyActivity)
        NavigationUtils.showHome(this@SubscriptionWeeklyActivity)
        finish()
    }
}
