/*
 * Shows the end-of-game review for a PlayingDeck taken from the launching Intent, rendering
 * ReviewScreen in Compose with actions wired back to this activity. Without the deck the activity
 * finishes at once. Closing plays a sound and finishes, replaying starts GameActivity with the
 * deck, and the intermediate-screen callback asks the screen's ReviewV2ViewModel whether to open
 * the weekly subscription screen.
 */
package com.caltadex.headsup.features.game.v2

import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import com.caltadex.headsup.BaseActivity
import com.caltadex.headsup.data.models.PlayingDeck
import com.caltadex.headsup.features.game.GameActivity
import com.caltadex.headsup.features.game.v2.components.ReviewScreen
import com.caltadex.headsup.utils.SoundManager

class ReviewV2Activity : BaseActivity() {

    /**
     * Assigned in onCreate before setContent, so the Compose lambdas and playAgain can read it; as
     * a lateinit field, reading it any earlier would throw.
     */
    lateinit var playingDeck: PlayingDeck

    // =======================================================================================
    // Lifecycle
    // =======================================================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        val deck = intent.getParcelableExtra<PlayingDeck>("playingDeck")
        if (deck == null) {
            finish()
            return
        }
        playingDeck = deck

        setContent {
            MaterialTheme {
                ReviewScreen(
                    playingDeck,
                    { close() },
                    { playAgain() },
                    { viewModel ->
                        handleIntermediateScreen(viewModel)
                    }
                )
            }
        }
    }

    // =======================================================================================
    // Actions
    // =======================================================================================

    private fun close() {
        SoundManager.playCloseSound(this)
        finish()
    }

    private fun playAgain() {
        val intent = Intent(applicationContext, GameActivity::class.java)
        // Hands GameActivity a value built from the reviewed deck under the same extra key this
        // activity reads, then finishes so the review does not stay on the back stack.
        intent.putExtra("playingDeck", playingDeck.deck.playingDeck())
        startActivity(intent)
        finish()
    }

    private fun handleIntermediateScreen(viewModel: ReviewV2ViewModel) {
        if (shouldShowSubscription(viewModel)) {
            viewModel.showSubscriptionActivity(this)
        } else if (shouldShowRating(viewModel)) {
            viewModel.showRatingDialog(this)
        }
    }

    private fun shouldShowSubscription(viewModel: ReviewV2ViewModel): Boolean {
        // The view model records the offer when it is shown, so it passes only once per view model.
        return viewModel.shouldStartSubscription()
    }

    private fun shouldShowRating(viewModel: ReviewV2ViewModel): Boolean {
        return viewModel.shouldStartRating()
    }
    
    override fun onBackPressed() {
        close()
        super.onBackPressed()
    }
}
