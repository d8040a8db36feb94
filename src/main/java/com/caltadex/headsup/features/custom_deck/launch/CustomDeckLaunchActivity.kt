/*
 * Shows the launch screen for one saved custom deck, loaded by the id passed in the intent. From
 * here the user can play it, edit it or delete it. The deck is loaded at the end of onCreate,
 * after the click listeners are set up. Because the listeners only read the deck when they are
 * clicked, the load order does not matter. If no deck is found, all three buttons do nothing, and
 * the title keeps its layout text.
 */
package com.caltadex.headsup.features.custom_deck.launch

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.caltadex.headsup.NavigationUtils
import com.caltadex.headsup.R
import com.caltadex.headsup.data.local.SharedPrefs
import com.caltadex.headsup.data.models.Deck
import com.caltadex.headsup.features.custom_deck.create.CreateCustomDeckActivity
import com.caltadex.headsup.features.custom_deck.delete.DeleteCustomDeckActivity
import com.caltadex.headsup.features.game.GameActivity
import com.caltadex.headsup.features.rules.VideoAuthActivity
import com.caltadex.headsup.utils.PermissionUtils
import com.caltadex.headsup.utils.RealmHelper
import com.caltadex.headsup.utils.billing.BillingManager

class CustomDeckLaunchActivity : AppCompatActivity() {

    companion object {

        /**
         * Callers put the deck id under this key; onCreate reads it as an Int.
         */
        const val EXTRA_DECK_ID = "customDeckId"
    }

    /**
     * Stays null when RealmHelper returns no deck for the id, which turns every button into a
     * no-op.
     */
    private var deck: Deck? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_deck_launch)
        findViewById<Button>(R.id.custom_deck_btn_play).setOnClickListener {
            // Only users with all content unlocked start a game; everyone else is sent to the full
            // subscription screen.
            if (BillingManager.getInstance().hasUnlockedAllContent())
                startGame()
            else
                startSubscription()
        }
        findViewById<Button>(R.id.custom_deck_btn_edit).setOnClickListener {
            // The edit screen receives the id under EXTRA_UPDATE_DECK_ID, and this screen finishes so
            // it is not left underneath.
            deck?.let { deck ->
                val intent = Intent(this, CreateCustomDeckActivity::class.java)
                intent.putExtra(CreateCustomDeckActivity.EXTRA_UPDATE_DECK_ID, deck.id)
                startActivity(intent)
                finish()
            }
        }
        findViewById<ImageView>(R.id.custom_deck_btn_delete).setOnClickListener {
            deck?.let { deck ->
                val intent = Intent(this, DeleteCustomDeckActivity::class.java)
                intent.putExtra(DeleteCustomDeckActivity.EXTRA_DECK_ID, deck.id)
                startActivity(intent)
                finish()
            }
        }
        // A missing extra falls back to id 0, which is then looked up like any other id.
        val deckId = intent.getIntExtra(EXTRA_DECK_ID, 0)
        deck = RealmHelper.getDeck(deckId)
        deck?.let { findViewById<TextView>(R.id.custom_deck_title).text = it.name }
    }

    private fun startGame() {
        deck?.let {
            val prefs = SharedPrefs(this)
            // The video authorisation screen comes first only when no game has been played yet and
            // both camera and audio permissions can still be updated; otherwise the game starts
            // directly with the same "playingDeck" extra.
            val intent = if (prefs.nbGamesPlayed() == 0 && PermissionUtils.canUserUpdateVideoPermission(this) && PermissionUtils.canUserUpdateAudioPermission(this))
                Intent(this, VideoAuthActivity::class.java)
            else
                Intent(this, GameActivity::class.java)
            intent.putExtra("playingDeck", it.playingDeck())
            startActivity(intent)
        }
    }

    private fun startSubscription() {
        NavigationUtils.showSubscriptionFull(this)
    }
}
