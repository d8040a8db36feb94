/*
 * Runs a board game countdown screen: the player picks a duration of 45, 60 or 75, presses start,
 * and the countdown view reports back through listener callbacks that drive the rest of the UI.
 * The start button only asks the view to start or end, and the running flag changes inside those
 * callbacks, so the view's reports decide what state the screen is in. On start, the duration
 * choices hide, the bunny slides up and start sounds play. On end, the penalty text returns, the
 * bunny slides back and the duration choices reappear once its animation finishes.
 */
package com.caltadex.headsup.features.boardgame.countdown

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.caltadex.headsup.R
import com.caltadex.headsup.features.boardgame.countdown.views.BoardGameCountdownView
import com.caltadex.headsup.features.settings.SettingsBoardGameActivity
import com.caltadex.headsup.utils.SoundManager

class BoardGameCountdownActivity : AppCompatActivity(), BoardGameCountdownView.BoardGameCountdownListener {
    /**
     * Set only by the start and end callbacks, never by the button itself; the start button reads
     * it to choose between start and end.
     */
    private var isCountdownRunning = false

    private lateinit var startButton: Button
    private lateinit var boardGameDuration45Button: View
    private lateinit var boardGameDuration60Button: View
    private lateinit var boardGameDuration75Button: View
    private lateinit var boardGameDuration45Label: TextView
    private lateinit var boardGameDuration60Label: TextView
    private lateinit var boardGameDuration75Label: TextView
    private lateinit var bunnyIcon: ImageView
    private lateinit var bunnyLeftPawIcon: ImageView
    private lateinit var bunnyRightPawIcon: ImageView
    private lateinit var countdown: BoardGameCountdownView
    private lateinit var boardGamePenalty: TextView

    // duration
    private var gameDuration = 60
    /**
     * Nullable and filled in onCreate before updateDuration first runs; the non-null assertions in
     * updateDuration depend on that order.
     */
    private var durationColorDefault: Int? = null
    private var durationColorSelected: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_board_game_countdown)

        // theme
        durationColorDefault = ContextCompat.getColor(this, R.color.boardGameDurationDefault)
        durationColorSelected = ContextCompat.getColor(this, R.color.boardGameDurationSelected)

        // Must come before updateDuration, which touches the countdown view and the duration
        // buttons; reading those lateinit fields first would throw.
        initViews()
        // Marks the default choice of 60 as selected and hands that duration to the countdown view
        // before any start.
        updateDuration(gameDuration)
    }

    /**
     * Reads the lateinit countdown field, so this assumes onCreate got as far as initViews.
     */
    override fun onDestroy() {
        super.onDestroy()
        SoundManager.stopAllSounds()
        countdown.end()
    }

    private fun initViews() {
        val backButton: ImageView = findViewById(R.id.backButton)
        backButton.setOnClickListener { finish() }

        val settingsButton: ImageView = findViewById(R.id.settingsButton)
        settingsButton.setOnClickListener { startActivity(Intent(this, SettingsBoardGameActivity::class.java)) }

        startButton = findViewById(R.id.boardGameStartButton)
        boardGameDuration45Button = findViewById(R.id.boardGameDurationButton45)
        boardGameDuration60Button = findViewById(R.id.boardGameDurationButton60)
        boardGameDuration75Button = findViewById(R.id.boardGameDurationButton75)
        boardGameDuration45Label = findViewById(R.id.boardGameDurationLabel45)
        boardGameDuration60Label = findViewById(R.id.boardGameDurationLabel60)
        boardGameDuration75Label = findViewById(R.id.boardGameDurationLabel75)
        bunnyIcon = findViewById(R.id.boardGameBunny)
        bunnyLeftPawIcon = findViewById(R.id.boardGameBunnyLeftPaw)
        bunnyRightPawIcon = findViewById(R.id.boardGameBunnyRightPaw)
        countdown = findViewById(R.id.boardGameCountdown)
        // Without this registration the start, end and last-10-seconds callbacks never reach this
        // activity, and the running flag would never change.
        countdown.listener = this
        boardGamePenalty = findViewById(R.id.boardGamePenalty)

        boardGameDuration45Button.setOnClickListener {
            updateDuration(45)
        }
        boardGameDuration60Button.setOnClickListener {
            updateDuration(60)
        }
        boardGameDuration75Button.setOnClickListener {
            updateDuration(75)
        }

        // Cuts off any sound still playing before the view starts or ends. The running flag is
        // left to the callbacks, so a press that the view ignores changes nothing here.
        startButton.setOnClickListener {
            SoundManager.stopAllSounds()
            if (isCountdownRunning) {
                countdown.end()
            } else {
                countdown.start()
            }
        }
    }

    /**
     * Stores and forwards the duration, then the matching branch gives the chosen button the
     * selected background and colour and resets the other two. For example, updateDuration(75)
     * highlights the 75 button and label and sets 45 and 60 to default. Any other value matches no
     * branch, so the view gets the duration but the highlight stays as it was.
     */
    private fun updateDuration(duration: Int) {
        gameDuration = duration
        countdown.setDuration(duration)
        when (duration) {
            45 -> {
                boardGameDuration45Button.setBackgroundResource(R.drawable.bg_button_board_game_duration_selected)
                boardGameDuration60Button.setBackgroundResource(R.drawable.bg_button_board_game_duration_default)
                boardGameDuration75Button.setBackgroundResource(R.drawable.bg_button_board_game_duration_default)
                boardGameDuration45Label.setTextColor(durationColorSelected!!)
                boardGameDuration60Label.setTextColor(durationColorDefault!!)
                boardGameDuration75Label.setTextColor(durationColorDefault!!)
            }

            60 -> {
                boardGameDuration45Button.setBackgroundResource(R.drawable.bg_button_board_game_duration_default)
                boardGameDuration60Button.setBackgroundResource(R.drawable.bg_button_board_game_duration_selected)
                boardGameDuration75Button.setBackgroundResource(R.drawable.bg_button_board_game_duration_default)
                boardGameDuration45Label.setTextColor(durationColorDefault!!)
                boardGameDuration60Label.setTextColor(durationColorSelected!!)
                boardGameDuration75Label.setTextColor(durationColorDefault!!)
            }

            75 -> {
                boardGameDuration45Button.setBackgroundResource(R.drawable.bg_button_board_game_duration_default)
                boardGameDuration60Button.setBackgroundResource(R.drawable.bg_button_board_game_duration_default)
                boardGameDuration75Button.setBackgroundResource(R.drawable.bg_button_board_game_duration_selected)
                boardGameDuration45Label.setTextColor(durationColorDefault!!)
                boardGameDuration60Label.setTextColor(durationColorDefault!!)
                boardGameDuration75Label.setTextColor(durationColorSelected!!)
            }
        }
    }

    /**
     * Called by the countdown view once it starts; this is where the screen switches into its
     * running state.
     */
    override fun onBoardGameCountdownStart() {
        isCountdownRunning = true
        boardGamePenalty.visibility = View.GONE
        // INVISIBLE rather than GONE keeps the space these views take, so the layout does not
        // shift while they are hidden.
        boardGameDuration45Button.visibility = View.INVISIBLE
        boardGameDuration45Label.visibility = View.INVISIBLE
        boardGameDuration60Button.visibility = View.INVISIBLE
        boardGameDuration60Label.visibility = View.INVISIBLE
        boardGameDuration75Button.visibility = View.INVISIBLE
        boardGameDuration75Label.visibility = View.INVISIBLE
        // Relabels the button, since the next press ends the countdown instead of starting it.
        startButton.setText(R.string.board_game_countdown_start_again)

        showBunny()

        SoundManager.letsgo(this)
        SoundManager.playStartSound(this)
    }

    override fun onBoardGameCountdownEnd() {
        // Ending the countdown from onDestroy may report back here while the screen is closing or
        // being recreated. Returning early keeps review sounds and UI changes from starting on a
        // finishing or destroyed activity.
        if (isFinishing || isDestroyed) return

        isCountdownRunning = false
        // The duration choices are not shown again here; hideBunny restores them when the bunny's
        // slide back ends.
        boardGamePenalty.visibility = View.VISIBLE
        startButton.setText(R.string.board_game_countdown_start)

        hideBunny()

        SoundManager.playReviewSounds(this)
    }

    /**
     * Skipped once the screen is finishing, so no warning sound starts while it closes.
     */
    override fun onBoardGameCountdownEnterLast10Seconds() {
        if (isFinishing) return

        SoundManager.playQuickSound(this)
    }

    private fun showBunny() {
        // Each paw is pushed outward and upward by half its own size: the left paw goes up and
        // left, the right paw up and right. A paw 40 px wide and 40 px high moves by 20 px on each
        // axis.
        bunnyLeftPawIcon.translationX = -(bunnyLeftPawIcon.width / 2).toFloat()
        bunnyLeftPawIcon.translationY = -(bunnyLeftPawIcon.height / 2).toFloat()

        bunnyRightPawIcon.translationX = (bunnyRightPawIcon.width / 2).toFloat()
        bunnyRightPawIcon.translationY = -(bunnyRightPawIcon.height / 2).toFloat()

        bunnyLeftPawIcon.visibility = View.VISIBLE
        bunnyRightPawIcon.visibility = View.VISIBLE

        // The rise is based on the bunny's width, not its height: a bunny 100 px wide moves up by
        // 120 px.
        val bunnyTranslationY = -bunnyIcon.width.toFloat() * 1.2f

        // Animates translationY from its current value to the target over 1000 ms, so a start
        // during a slide back continues from where the bunny is.
        ObjectAnimator.ofFloat(bunnyIcon, "translationY", bunnyTranslationY).apply {
            duration = 1000
            start()
        }
    }

    private fun hideBunny() {
        // Hides the paws and clears their offsets after 500 ms, halfway through the 1000 ms slide
        // back, so they vanish before the bunny is fully down.
        Handler(mainLooper).postDelayed({
            bunnyLeftPawIcon.visibility = View.INVISIBLE
            bunnyRightPawIcon.visibility = View.INVISIBLE
            bunnyLeftPawIcon.translationX = 0f
            bunnyLeftPawIcon.translationY = 0f
            bunnyRightPawIcon.translationX = 0f
            bunnyRightPawIcon.translationY = 0f
        }, 500)

        // Slides the bunny back to its resting position over 1000 ms.
        ObjectAnimator.ofFloat(bunnyIcon, "translationY", 0f).apply {
            duration = 1000
            start()

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                // The duration choices come back only when the slide back ends, so they stay
                // hidden while the bunny is still moving.
                override fun onAnimationEnd(animation: Animator) {
                    boardGameDuration45Button.visibility = View.VISIBLE
                    boardGameDuration45Label.visibility = View.VISIBLE
                    boardGameDuration60Button.visibility = View.VISIBLE
                    boardGameDuration60Label.visibility = View.VISIBLE
                    boardGameDuration75Button.visibility = View.VISIBLE
                    boardGameDuration75Label.visibility = View.VISIBLE
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
    }
}
