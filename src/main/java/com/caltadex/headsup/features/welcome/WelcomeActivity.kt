/*
 * Starts either the board-game flow or the mobile flow. The mobile path needs a connected
 * BillingManager. It then shows the mobile tutorial if prefs ask for it; otherwise it shows the
 * weekly subscription screen once to a user without all content unlocked; otherwise it opens home.
 * A subscription screen that returns RESULT_OK re-enters the same path, and the board-game path
 * picks the introduction or the countdown from prefs.
 */
package com.caltadex.headsup.features.welcome

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.caltadex.headsup.BaseActivity
import com.caltadex.headsup.NavigationUtils
import com.caltadex.headsup.R
import com.caltadex.headsup.data.local.SharedPrefs
import com.caltadex.headsup.features.boardgame.countdown.BoardGameCountdownActivity
import com.caltadex.headsup.features.boardgame.introduction.BoardGameIntroductionActivity
import com.caltadex.headsup.features.subscription.weekly.SubscriptionWeeklyActivity
import com.caltadex.headsup.features.tutorial.TutorialActivity
import com.caltadex.headsup.utils.SoundManager
import com.caltadex.headsup.utils.billing.BillingManager

class WelcomeActivity : BaseActivity() {
    private lateinit var prefs: SharedPrefs
    /**
     * A plain field cleared when the subscription screen first opens, so the screen is offered at
     * most once per instance and again after the activity is recreated.
     */
    private var displaySubscriptionScreen = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_welcome)

        prefs = SharedPrefs(this)

        findViewById<View>(R.id.welcomeItemBoardGame).setOnClickListener { startBoardGame() }
        findViewById<View>(R.id.welcomeItemMobile).setOnClickListener { startMobile() }

        SoundManager.playWelcomeSound(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After an OK result displaySubscriptionScreen is already false, so startMobile goes home
        // unless the tutorial preference still applies.
        if(requestCode == REQUEST_CODE_SUBSCRIPTION && resultCode == Activity.RESULT_OK) {
            startMobile()
        }
    }

    private fun startMobile() {
        val billingManager: BillingManager
        try {
            billingManager = BillingManager.getInstance()
            if(!billingManager.isConnected()) {
                Toast.makeText(this, R.string.billing_init_error_message, Toast.LENGTH_LONG).show()
                return
            }
        } catch (e: Exception) {
            Toast.makeText(this, R.string.billing_init_error_message, Toast.LENGTH_LONG).show()
            return
        }

        when {
            prefs.shouldDisplayMobileTutorial() -> startActivity(Intent(this, TutorialActivity::class.java).putExtra(
                TutorialActivity.SHOULD_START_HOME_ON_CLOSE, true))
            displaySubscriptionScreen && !billingManager.hasUnlockedAllContent() -> {
                startActivityForResult(Intent(this, SubscriptionWeeklyActivity::class.java), REQUEST_CODE_SUBSCRIPTION)
                displaySubscriptionScreen = false
            }
            else -> NavigationUtils.showHome(this)
        }
    }

    private fun startBoardGame() {
        when {
            prefs.shouldDisplayBoardGameTutorial() -> startActivity(Intent(this, BoardGameIntroductionActivity::class.java))
            else -> startActivity(Intent(this, BoardGameCountdownActivity::class.java))
        }
    }

    companion object {
        const val REQUEST_CODE_SUBSCRIPTION = 1234
    }
}
