/*
 * Shows the board game introduction and records that it was seen as soon as the screen is created.
 * The start button replaces this screen with the countdown screen, and the close icon only
 * finishes it.
 */
package com.caltadex.headsup.features.boardgame.introduction

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.caltadex.headsup.R
import com.caltadex.headsup.data.local.SharedPrefs
import com.caltadex.headsup.features.boardgame.countdown.BoardGameCountdownActivity

class BoardGameIntroductionActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_board_game_introduction)

        findViewById<ImageView>(R.id.boardGameClose).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.boardGameIntroductionStartButton).setOnClickListener {
            startCountDown()
        }
        // This runs on every creation, before any button is pressed, so closing the screen
        // straight away still marks the tutorial as seen.
        saveIntroductionDisplayed()
    }

    private fun saveIntroductionDisplayed() {
        val sharedPref = SharedPrefs(this)
        sharedPref.saveBoardGameTutorialSeen()
    }

    private fun startCountDown() {
        startActivity(Intent(this, BoardGameCountdownActivity::class.java))
        // Finishing after starting the countdown removes this screen from the back stack, so going
        // back from the countdown skips the introduction.
        finish()
    }
}
