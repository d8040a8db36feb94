/*
 * Shows the confirmation screen after a custom deck is saved. onCreate reads the deck id and an
 * update flag from the launching intent, loads the deck through RealmHelper and fills the
 * description with the deck's name, using the update wording when the flag is set. The loaded deck
 * is kept in a field that the play button reads. "Later" returns to the home screen, while "play"
 * reopens home and then launches either the video permission screen or the game with the deck's
 * playing data.
 */
package com.caltadex.headsup.features.custom_deck.create

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.caltadex.headsup.R
import com.caltadex.headsup.data.local.SharedPrefs
import com.caltadex.headsup.data.models.Deck
import com.caltadex.headsup.features.game.GameActivity
import com.caltadex.headsup.features.home.HomeActivity
import com.caltadex.headsup.features.rules.VideoAuthActivity
import com.caltadex.headsup.utils.PermissionUtils
import com.caltadex.headsup.utils.RealmHelper

class SuccessCreateCustomDeckActivity : AppCompatActivity() {
    /**
     * Stays null when no deck is found; the description then keeps its layout text and the play
     * button does nothing.
     */
    private var deck: Deck? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_deck_create_success)

        findViewById<Button>(R.id.success_create_deck_btn_later)
                .setOnClickListener { showHome() }

        findViewById<Button>(R.id.success_create_deck_btn_play)
                .setOnClickListener { startGame() }

        // A missing id extra falls back to 0, and a missing flag falls back to the creation
        // wording.
        val deckId = intent.getIntExtra(EXTRA_DECK_ID, 0)
        val isUpdate = intent.getBooleanExtra(EXTRA_IS_UPDATE, false)

        deck = RealmHelper.getDeck(deckId)
        deck?.let {
            if (isUpdate) {
                findViewById<TextView>(R.id.success_create_deck_description).text =
                        getString(R.string.update_deck_success_description, it.name)
            } else {
                findViewById<TextView>(R.id.success_create_deck_description).text =
                        getString(R.string.create_deck_success_description, it.name)
            }
        }
    }

    private fun startGame() {
        // Home is started first with CLEAR_TOP, so the game or permission screen is launched above
        // it.
        deck?.let { deck ->
            showHome()
            // On the very first game, ask for camera/microphone access before playing
            val intent = if (SharedPrefs(this).nbGamesPlayed() == 0
                    && PermissionUtils.canUserUpdateVideoPermission(this)
                    && PermissionUtils.canUserUpdateAudioPermission(this))
                Intent(this, VideoAuthActivity::class.java)
            else
                Intent(this, GameActivity::class.java)
            intent.putExtra("playingDeck", deck.playingDeck())
            startActivity(intent)
        }
    }

    private fun showHome() {
        val intent = Intent(this, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    companion object {
        const val EXTRA_DECK_ID = "successDeckId"
        const val EXTRA_IS_UPDATE = "successDeckIsUpdate"
    }
}
