/*
 * Drives the board game screens under Robolectric. It covers welcome to introduction to countdown,
 * the countdown with its duration choice, sounds and penalty panel, the settings links, and the
 * two email announcement screens. Each screen is built from the intent the previous one recorded.
 * Every simulated click is followed by draining the main looper, so posted work and new starts are
 * in place before any assertion.
 */
package com.caltadex.headsup.boardgame

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.caltadex.headsup.R
import com.caltadex.headsup.features.boardgame.countdown.BoardGameCountdownActivity
import com.caltadex.headsup.features.boardgame.countdown.views.BoardGameCountdownView
import com.caltadex.headsup.features.boardgame.introduction.BoardGameIntroductionActivity
import com.caltadex.headsup.features.gitfcode.input.GiftCodeInputDialogFragment
import com.caltadex.headsup.features.settings.SettingsBoardGameActivity
import com.caltadex.headsup.features.welcome.v2.WelcomeNewActivity
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import com.caltadex.headsup.features.board_game.announcement.BoardGameAnnouncementActivity as OldAnnouncementActivity
import com.caltadex.headsup.features.boardgame.announcement.BoardGameAnnouncementActivity as AnnouncementActivity

@RunWith(AndroidJUnit4::class)
class BoardGameTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Runs the main looper tasks that are due now, without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Builds and resumes the activity from the given intent, or from a plain intent for the class.
     * It then drains the looper so work posted during start-up has run.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent(app, cls)).setup().get().also { idle() }

    /**
     * Pops the latest start this activity recorded, or null if there is none.
     */
    private fun next(activity: Activity) = shadowOf(activity).nextStartedActivity

    /**
     * performClick runs the listener at once, and the idle afterwards flushes whatever it posted.
     */
    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick().also { idle() }

    @Test
    fun welcomeOpensIntroductionOnceThenCountdown() {
        val welcome = open(WelcomeNewActivity::class.java)
        click(welcome, R.id.welcomeItemBoardGame)
        // Opening the introduction from welcome's own intent means it gets exactly the extras
        // welcome sent.
        val intro = open(BoardGameIntroductionActivity::class.java, next(welcome))
        click(intro, R.id.boardGameIntroductionStartButton)
        assertEquals(BoardGameCountdownActivity::class.java.name, next(intro).component!!.className)
        // The introduction closes as it hands over, so back does not return to it.
        assertTrue(intro.isFinishing)

        // The second tap goes straight to the countdown, so the first visit must have been stored
        // where welcome reads it.
        click(welcome, R.id.welcomeItemBoardGame)
        assertEquals(BoardGameCountdownActivity::class.java.name, next(welcome).component!!.className)
    }

    @Test
    fun countdownRunsWithChosenDurationAndStops() {
        val sounds = mutableListOf<ShadowMediaPlayer>()
        // Records every MediaPlayer the screen creates, so sounds can be checked by resource id.
        ShadowMediaPlayer.setCreateListener { _, shadow -> sounds.add(shadow) }
        val screen = open(BoardGameCountdownActivity::class.java)
        val start = screen.findViewById<Button>(R.id.boardGameStartButton)
        val penalty = screen.findViewById<View>(R.id.boardGamePenalty)
        val selected = ContextCompat.getColor(app, R.color.boardGameDurationSelected)
        val labels = mapOf(45 to R.id.boardGameDurationLabel45, 60 to R.id.boardGameDurationLabel60, 75 to R.id.boardGameDurationLabel75)
        // Picks 75, then 60, then 45. After each pick only that label may have the selected
        // colour, and 45 is the duration that then runs.
        for (seconds in listOf(75, 60, 45)) {
            click(screen, mapOf(45 to R.id.boardGameDurationButton45, 60 to R.id.boardGameDurationButton60, 75 to R.id.boardGameDurationButton75)[seconds]!!)
            labels.forEach { (s, id) -> assertEquals(s == seconds, screen.findViewById<TextView>(id).currentTextColor == selected) }
        }

        start.performClick()
        assertEquals(app.getString(R.string.board_game_countdown_start_again), start.text.toString())
        assertEquals(View.GONE, penalty.visibility)
        // INVISIBLE keeps the duration buttons' space in the layout while the timer runs.
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.boardGameDurationButton45).visibility)
        // Robolectric's choreographer moves the clock on with each frame until the countdown ends
        val begin = SystemClock.uptimeMillis()
        idle()
        // the arc, started empty, has gone all the way round
        val arc = screen.findViewById<BoardGameCountdownView>(R.id.boardGameCountdown)
        // progress is private, so it is read by reflection, and 100f is its end value.
        assertEquals(100f, BoardGameCountdownView::class.java.getDeclaredField("progress").apply { isAccessible = true }.getFloat(arc))
        // About 45 simulated seconds must pass, give or take 1.5.
        assertEquals(45.0, (SystemClock.uptimeMillis() - begin) / 1000.0, 1.5) // + the bunny's way back
        // heart_clock must have been created at some point during the run.
        assertTrue("last ten seconds sound", sounds.any { it.sourceResId == R.raw.heart_clock })
        // When time runs out, the penalty panel shows and the button gets its first label back.
        assertEquals(View.VISIBLE, penalty.visibility)
        assertEquals(app.getString(R.string.board_game_countdown_start), start.text.toString())

        // started again, stop ends it at once (sounds that could not be created are no obstacle)
        start.performClick()
        // Starting again hides the penalty panel.
        assertEquals(View.GONE, penalty.visibility)
        // A click while running stops at once; no idling is needed for the panel and label to
        // return.
        start.performClick()
        assertEquals(View.VISIBLE, penalty.visibility)
        assertEquals(app.getString(R.string.board_game_countdown_start), start.text.toString())
    }

    @Test
    fun settingsOpenPdfsGiftCodeAndHome() {
        val countdown = open(BoardGameCountdownActivity::class.java)
        click(countdown, R.id.settingsButton)
        val settings = open(SettingsBoardGameActivity::class.java, next(countdown))
        // Each button must start an ACTION_VIEW whose data is exactly its string resource.
        for ((button, url) in listOf(R.id.settingsRulesButton to R.string.board_game_rules, R.id.settingsPrint to R.string.board_game_board)) {
            click(settings, button)
            val intent = next(settings)
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(app.getString(url), intent.dataString)
        }
        click(settings, R.id.settingsAccount)
        // The account button shows the gift code dialog under the INPUT_GIFT_CODE tag instead of
        // starting an activity.
        assertTrue(settings.supportFragmentManager.findFragmentByTag("INPUT_GIFT_CODE") is GiftCodeInputDialogFragment)
        click(settings, R.id.settingsDiscoverMobileGame)
        // Only the package part is checked, so either home screen passes. Settings closes as it
        // leaves.
        assertTrue(next(settings).component!!.className.contains(".features.home."))
        assertTrue(settings.isFinishing)
    }

    /**
     * Shared by both announcement screens, which must behave alike.
     */
    private fun checkAnnouncement(cls: Class<out AppCompatActivity>) {
        val screen = open(cls)
        val input = screen.findViewById<EditText>(R.id.boardGameAnnouncementEmailInput)
        // An empty text and text that is no address both give the same error. The toast record is
        // reset first, so an earlier toast cannot pass the check.
        for (bad in listOf("", "not an address")) {
            ShadowToast.reset()
            input.setText(bad)
            click(screen, R.id.boardGameSendButton)
            assertEquals(app.getString(R.string.board_game_error_email_empty), ShadowToast.getTextOfLatestToast())
        }
        // nanoTime makes the address new on each run, so the query finds only this run's document.
        val email = "player${System.nanoTime()}@example.com"
        input.setText(email)
        click(screen, R.id.boardGameSendButton)
        // Reads the saved contact back by email and expects exactly one match.
        val saved = FirebaseFirestore.getInstance().collection("board-game-contacts")
            .whereEqualTo("email", email).get().result.documents
        assertEquals(1, saved.size)
        // A sent email is also remembered in the default preferences, and the screen closes.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("board_game_announcement_email_sent", false))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun announcementScreensCheckAndSaveEmail() {
        checkAnnouncement(AnnouncementActivity::class.java)
        // Clearing the preferences removes the sent flag, so the old screen starts from the same
        // state.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit()
        checkAnnouncement(OldAnnouncementActivity::class.java)
    }
}
