/*
 * Shows the subscription screen as a full-screen Compose activity with no title, and turns its two
 * outcomes into activity results. Closing plays a close sound and finishes without setting a
 * result, while a successful subscription sets RESULT_OK before finishing, so the caller can tell
 * the two apart.
 */
package com.caltadex.headsup.features.subscription.full.v2

import android.os.Bundle
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import com.caltadex.headsup.BaseActivity
import com.caltadex.headsup.features.subscription.full.v2.components.SubscriptionFullScreen
import com.caltadex.headsup.utils.SoundManager

/**
 * V2 activity for Subscription Full screen.
 * Hosts the Compose subscription screen (weekly/monthly/yearly).
 */
class SubscriptionFullV2Activity : BaseActivity() {
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Window features have to be requested before content is set, so this call must stay ahead
        // of setContent.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
        
        setContent {
            MaterialTheme {
                SubscriptionFullScreen(
                    onClose = { close() },
                    onSubscriptionSuccess = {
                        setResult(RESULT_OK)
                        finish()
                    }
                )
            }
        }
    }
    
    private fun close() {
        SoundManager.playCloseSound(this)
        finish()
    }
}
