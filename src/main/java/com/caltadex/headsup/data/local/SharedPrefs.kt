/*
 * Wraps the app's default SharedPreferences to remember permission prompts, the chosen game
 * duration, a count of games played and whether each tutorial is still due. Writes go through
 * apply(), which updates the in-memory copy at once and saves to disk in the background, so a read
 * right after a write sees the new value.
 */
package com.caltadex.headsup.data.local

import android.content.Context
import android.preference.PreferenceManager

class SharedPrefs(context: Context) {

    companion object {
        private const val KEY_DISPLAYED = "displayed_"
        private const val KEY_GAME_DURATION = "game_duration"
        private const val KEY_NUMBER_GAMES_PLAYED = "games_played"
        private const val KEY_DISPLAY_MOBILE_TUTORIAL = "display_mobile_tutorial"
        private const val KEY_DISPLAY_BOARD_GAME_TUTORIAL = "display_board_game_tutorial"
        private const val KEY_BOARD_GAME_ANNOUNCEMENT_EMAIL_SENT = "board_game_announcement_email_sent"
    }

    private val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    // ------------------------------------------------------------------------
    // PERMISSION DIALOG
    // ------------------------------------------------------------------------

    fun savePermissionDialogDisplayed(permission: String, displayed: Boolean) {
        // Keeps one flag per permission string, stored under displayed_ followed by that string.
        sharedPreferences.edit().putBoolean(KEY_DISPLAYED + permission, displayed).apply()
    }

    fun wasPermissionDialogDisplayed(permission: String): Boolean
            = sharedPreferences.getBoolean(KEY_DISPLAYED + permission, false)

    // ------------------------------------------------------------------------
    // GAME DURATION
    // ------------------------------------------------------------------------

    fun saveGameDuration(duration: Int) {
        sharedPreferences.edit().putInt(KEY_GAME_DURATION, duration).apply()
    }

    /**
     * Returns 60 until saveGameDuration has stored a value.
     */
    fun gameDuration(): Int = sharedPreferences.getInt(KEY_GAME_DURATION, 60)

    // ------------------------------------------------------------------------
    // NB GAMES
    // ------------------------------------------------------------------------

    fun addGamePlayed() {
        // Reads the current count and stores it plus one, so the first call turns the default 0
        // into 1.
        sharedPreferences.edit().putInt(KEY_NUMBER_GAMES_PLAYED, nbGamesPlayed() + 1).apply()
    }
    fun nbGamesPlayed(): Int = sharedPreferences.getInt(KEY_NUMBER_GAMES_PLAYED, 0)

    // ------------------------------------------------------------------------
    // TUTORIALS
    // ------------------------------------------------------------------------

    fun shouldDisplayMobileTutorial():Boolean
            = sharedPreferences.getBoolean(KEY_DISPLAY_MOBILE_TUTORIAL, true)

    /**
     * Both tutorial flags default to true, so a tutorial shows until its save...Seen method stores
     * false, and nothing here sets a flag back to true.
     */
    fun saveMobileTutorialSeen() {
        sharedPreferences.edit().putBoolean(KEY_DISPLAY_MOBILE_TUTORIAL, false).apply()
    }

    fun shouldDisplayBoardGameTutorial():Boolean
            = sharedPreferences.getBoolean(KEY_DISPLAY_BOARD_GAME_TUTORIAL, true)

    fun saveBoardGameTutorialSeen() {
        sharedPreferences.edit().putBoolean(KEY_DISPLAY_BOARD_GAME_TUTORIAL, false).apply()
    }

    fun saveHasSentBoardGameAnnouncementEmail(sent: Boolean) {
        sharedPreferences.edit().putBoolean(KEY_BOARD_GAME_ANNOUNCEMENT_EMAIL_SENT, sent).apply()
    }
}
