/*
 * Hosts the custom deck editor, a list whose first row is the deck name, whose middle rows are
 * words and whose last row is the validate button. Edits flow from the adapter through this
 * activity's listener methods to the presenter, which holds the name and words and calls back
 * addItem, removeItem or a result method; the activity then tells the adapter which rows changed.
 * The presenter must be created and bound before initViews, because the adapter reads from it. A
 * nonzero deck id in the intent opens an existing deck for editing, and a successful save hands
 * over to the success screen.
 */
package com.caltadex.headsup.features.custom_deck.create

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.caltadex.headsup.R
import com.caltadex.headsup.data.models.Deck
import com.caltadex.headsup.data.repository.CustomDeckRepository
import com.caltadex.headsup.utils.TrackingHelper

class CreateCustomDeckActivity : AppCompatActivity(), CreateCustomDeckContract.View,
    CreateCustomDeckAdapter.OnCreateDeckListener {

    companion object {
        const val EXTRA_UPDATE_DECK_ID = "updateDeckId"
    }

    private lateinit var adapter: CreateCustomDeckAdapter
    private lateinit var presenter: CreateCustomDeckContract.Presenter
    private lateinit var trackingHelper: TrackingHelper

    private val swipeToDeleteCallBack = object : ItemTouchHelper.Callback() {
        // The name row, the first word, the validation row and the trailing empty word stay fixed
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            val index = viewHolder.adapterPosition
            // Example: words "a", "b" and "" give wordsCount 3 and itemCount 5, so positions 0, 1,
            // 3 and 4 are blocked and only position 2 can be swiped.
            return if (index < 2 || index == adapter.itemCount - 1 || (presenter.wordsCount() > 1 && index == adapter.itemCount - 2)) {
                ItemTouchHelper.Callback.makeMovementFlags(0, 0)
            } else {
                ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT)
            }
        }

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // Adapter positions are one ahead of word indexes because of the name row, so swiping
            // position 2 deletes word 1; the presenter then calls removeItem, which adds the one
            // back.
            presenter.deleteWord(viewHolder.adapterPosition - 1)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_custom_deck_create)

        setSupportActionBar(findViewById<Toolbar>(R.id.create_deck_header))

        // A missing extra reads as 0, which is treated as no deck, so a new deck is created.
        val deckId = intent.getIntExtra(EXTRA_UPDATE_DECK_ID, 0)

        trackingHelper = TrackingHelper.getInstance(this)

        initPresenter(if (deckId != 0) deckId else null)
        initViews()
    }

    private fun initViews() {
        findViewById<RecyclerView>(R.id.create_deck_recycler_view).apply {
            layoutManager = LinearLayoutManager(this@CreateCustomDeckActivity)
            // The adapter is also stored in the activity's field, because addItem, removeItem and
            // the swipe callback reach it through that field.
            adapter = CreateCustomDeckAdapter(this@CreateCustomDeckActivity, presenter).also {
                this@CreateCustomDeckActivity.adapter = it
            }
            ItemTouchHelper(swipeToDeleteCallBack).attachToRecyclerView(this)
        }
        findViewById<ImageView>(R.id.create_deck_close).setOnClickListener { onBackPressed() }
    }

    override fun onBackPressed() {
        // Leaving with a typed name or any added word row opens a confirmation screen instead of
        // closing, and this screen stays underneath it.
        return if (presenter.hasDeckData()) startActivity(Intent(this, CancelCreateCustomDeckActivity::class.java))
        else super.onBackPressed()
    }

    override fun addItem() {
        adapter.addEmptyWord()
    }

    override fun removeItem(index: Int) {
        // Turns the presenter's word index back into an adapter position by skipping the name row.
        adapter.deleteWord(index + 1)
    }

    private fun initPresenter(deckId: Int?) {
        presenter = CreateCustomDeckPresenter(deckId, CustomDeckRepository()).apply {
            bind(this@CreateCustomDeckActivity)
        }
    }

    override fun onDeckNameUpdated(name: String) {
        presenter.updateName(name)
    }

    override fun onDeckItemUpdated(index: Int, name: String) {
        presenter.updateWord(index, name)
    }

    override fun onDeckItemDeleted(index: Int) {
        presenter.deleteWord(index)
    }

    override fun onDeckCreatePressed() {
        presenter.validateDeck()
    }

    override fun showNameAlreadyTakenError() {
        Toast.makeText(this, getString(R.string.create_deck_error_name_already_taken), Toast.LENGTH_SHORT).show()
    }

    override fun showDeckNotCompleteError() {
        Toast.makeText(this, getString(R.string.create_deck_error_not_complete), Toast.LENGTH_SHORT).show()
    }

    override fun deckCreated(deck: Deck) {
        trackDeckCreated(deck)
        showSuccessScreen(deck.id)
    }

    override fun deckUpdated(deck: Deck) {
        trackDeckUpdated(deck)
        showSuccessScreen(deck.id)
    }

    private fun showSuccessScreen(deckId: Int) {
        Intent(this, SuccessCreateCustomDeckActivity::class.java).apply {
            putExtra(SuccessCreateCustomDeckActivity.EXTRA_DECK_ID, deckId)
            // Tells the success screen whether an existing deck was edited or a new one was
            // created.
            putExtra(SuccessCreateCustomDeckActivity.EXTRA_IS_UPDATE, presenter.isEditMode())
            startActivity(this)
        }
        // Finishing keeps the editor out of the back stack once the deck is saved.
        finish()
    }

    private fun trackDeckCreated(deck: Deck) = trackDeckAction("create_custom_deck", deck)

    private fun trackDeckUpdated(deck: Deck) = trackDeckAction("update_custom_deck", deck)

    private fun trackDeckAction(eventName: String, deck: Deck) {
        trackingHelper.trackCustomDeckAction(eventName, deck)
    }
}
