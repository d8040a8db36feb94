/*
 * Reads and writes plain default preferences: per-permission dialog flags, a game duration, a
 * games-played counter and an announcement-email flag. Each getter falls back to a fixed default
 * when its key is missing.
 */
package com.caltadex.headsup.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

class SharedPrefs(context: Context) {

  companion object {
    private const val KEY_DISPLAYED = "displayed_"
    private const val KEY_GAME_DURATION = "game_duration"
    private const val KEY_NUMBER_GAMES_PLAYED = "games_played"
    private const val KEY_BOARD_GAME_ANNOUNCEMENT_EMAIL_SENT = "board_game_announcement_email_sent"
  }

  private val sharedPreferences: SharedPreferences =
    PreferenceManager.getDefaultSharedPreferences(context)

  /**
   * The key is the prefix plus the permission string, so each permission keeps its own flag.
   */
  fun savePermissionDialogDisplayed(permission: String, displayed: Boolean) {
    sharedPreferences.edit().putBoolean("$KEY_DISPLAYED$permission", displayed).apply()
  }

  fun wasPermissionDialogDisplayed(permission: String): Boolean {
    return sharedPreferences.getBoolean("$KEY_DISPLAYED$permission", false)
  }

  fun saveGameDuration(duration: Int) {
    sharedPreferences.edit().putInt(KEY_GAME_DURATION, duration).apply()
  }

  fun gameDuration(): Int {
    // Returns 60 until saveGameDuration has stored a value.
    return sharedPreferences.getInt(KEY_GAME_DURATION, 60)
  }

  /**
   * Reads the current count and writes it back plus one, so with no saved value the count becomes
   * 1.
   */
  fun addGamePlayed() {
    val numberOfGamesPlayed = nbGamesPlayed() + 1
    sharedPreferences.edit().putInt(KEY_NUMBER_GAMES_PLAYED, numberOfGamesPlayed).apply()
  }

  fun nbGamesPlayed() = sharedPreferences.getInt(KEY_NUMBER_GAMES_PLAYED, 0)

  fun hasSentBoardGameAnnouncementEmail(): Boolean {
    return sharedPreferences.getBoolean(KEY_BOARD_GAME_ANNOUNCEMENT_EMAIL_SENT, false)
  }

  fun saveHasSentBoardGameAnnouncementEmail(sent: Boolean) {
    sharedPreferences.edit().putBoolean(KEY_BOARD_GAME_ANNOUNCEMENT_EMAIL_SENT, sent).apply()
  }
}
