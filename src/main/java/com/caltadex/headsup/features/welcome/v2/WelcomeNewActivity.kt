/*
 * Welcome screen offering two modes. Tapping the board game item opens its introduction or goes
 * straight to the countdown, depending on a stored preference. Tapping the mobile item first
 * checks that billing is connected, then opens either the tutorial or the home screen. When a
 * subscription request comes back with success, the mobile path runs again. A welcome sound plays
 * once both click listeners are set.
 */
package com.caltadex.headsup.features.welcome.v2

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
import com.caltadex.headsup.features.tutorial.fr.TutorialActivityFR
import com.caltadex.headsup.utils.SoundManager
import com.caltadex.headsup.utils.billing.BillingManager

class WelcomeNewActivity : BaseActivity() {
    companion object {
        const val REQUEST_CODE_SUBSCRIPTION = 1234
    }

    /**
     * Set in onCreate before any click listener can fire, so both start methods can read it
     * safely.
     */
    private lateinit var prefs: SharedPrefs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome_new)

        prefs = SharedPrefs(this)

        findViewById<View>(R.id.welcomeItemBoardGame).setOnClickListener {
            startBoardGame()
        }
        findViewById<View>(R.id.welcomeItemMobile).setOnClickListener {
            startMobile()
        }

        SoundManager.playWelcomeSound(this)
    }

    /**
     * Only a successful result for the subscription request code retries the mobile path. A
     * cancelled or unrelated result leaves the user on this screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_SUBSCRIPTION && resultCode == RESULT_OK) {
            startMobile()
        }
    }

    private fun startMobile() {
        // A disconnected billing client and an exception thrown while getting it are handled the
        // same way: a long toast is shown and no navigation happens.
        try {
            if (!BillingManager.getInstance().isConnected()) {
                Toast.makeText(this, R.string.billing_init_error_message, Toast.LENGTH_LONG).show()
                return
            }
        } catch (e: Exception) {
            Toast.makeText(this, R.string.billing_init_error_message, Toast.LENGTH_LONG).show()
            return
        }

        if (prefs.shouldDisplayMobileTutorial()) {
            val intent = Intent(this, TutorialActivityFR::class.java)
            // This path always sets the boolean extra to true, while the else branch opens the
            // home screen directly.
            intent.putExtra(TutorialActivityFR.SHOULD_START_HOME_ON_CLOSE, true)
            startActivity(intent)
        } else {
            NavigationUtils.showHome(this)
        }
    }

    private fun startBoardGame() {
        // Unlike the mobile path, the board game path needs no billing check.
        val shouldDisplayBoardGameIntroduction =  prefs.shouldDisplayBoardGameTutorial()
        if (shouldDisplayBoardGameIntroduction) {
            startActivity(Intent(this, BoardGameIntroductionActivity::class.java))
        } else {
            startActivity(Intent(this, BoardGameCountdownActivity::class.java))
        }
    }
}
