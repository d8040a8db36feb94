/*
 * Asks the user to confirm deleting a custom deck whose id comes from the launching intent.
 * Confirm binds the presenter and runs the deletion, and cancel just closes the screen. When the
 * presenter reports the deletion, the deck name it cached is tracked and the home screen is
 * brought back with CLEAR_TOP.
 */
package com.caltadex.headsup.features.custom_deck.delete

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.caltadex.headsup.R
import com.caltadex.headsup.data.repository.CustomDeckRepository
import com.caltadex.headsup.features.home.HomeActivity
import com.caltadex.headsup.utils.TrackingHelper

class DeleteCustomDeckActivity : AppCompatActivity(), DeleteDeckContract.View {
    private lateinit var presenter: DeleteDeckPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_deck_delete)

        val deckId = intent.getIntExtra(EXTRA_DECK_ID, 0)

        presenter = DeleteDeckPresenter(deckId, CustomDeckRepository())

        findViewById<Button>(R.id.delete_deck_btn_confirm).setOnClickListener {
            // Binding here loads and caches the deck name before deleteDeck removes the deck,
            // which lets deckDeleted still track it.
            presenter.bind(this)
            presenter.deleteDeck()
        }
        findViewById<Button>(R.id.delete_deck_btn_cancel).setOnClickListener {
            finish()
        }
    }

    override fun deckDeleted() {
        presenter.deckName()?.also { TrackingHelper.getInstance(this).trackCustomDeckDeleted(it) }
        val intent = Intent(this, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    companion object {
        const val EXTRA_DECK_ID = "successDeckId"
    }
}
