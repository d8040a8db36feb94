/*
 * Lays out the editor list from the presenter's state. The item count is the word count plus two:
 * position 0 is the name row, the last position is the validate row, and every position between
 * them is a word. Each view holder gets a small listener that forwards its event to the activity,
 * with word positions turned into word indexes by subtracting one for the name row. The notify
 * methods only report changes, so they must be called after the presenter's list has already
 * changed.
 */
package com.caltadex.headsup.features.custom_deck.create

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.caltadex.headsup.R
import com.caltadex.headsup.features.custom_deck.create.viewholders.CreateDeckNameViewHolder
import com.caltadex.headsup.features.custom_deck.create.viewholders.CreateDeckValidationViewHolder
import com.caltadex.headsup.features.custom_deck.create.viewholders.CreateDeckWordViewHolder

class CreateCustomDeckAdapter(
    private val listener: OnCreateDeckListener,
    private val presenter: CreateCustomDeckContract.Presenter
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val VIEW_TYPE_DECK_NAME = 0
        const val VIEW_TYPE_DECK_WORD = 1
        const val VIEW_TYPE_DECK_VALIDATION = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_DECK_NAME -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_create_deck_name, parent, false)
                val listener = object : CreateDeckNameViewHolder.OnCreateDeckNameListener {
                    override fun onCreateDeckNameUpdated(name: String) {
                        this@CreateCustomDeckAdapter.listener.onDeckNameUpdated(name)
                    }
                }
                CreateDeckNameViewHolder(view, listener)
            }
            VIEW_TYPE_DECK_WORD -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_create_deck_word, parent, false)
                val listener = object : CreateDeckWordViewHolder.OnCreateDeckWordListener {
                    override fun onCreateDeckWordUpdated(index: Int, name: String) {
                        // The holder reports its bound adapter position, so position 1 becomes
                        // word 0.
                        this@CreateCustomDeckAdapter.listener.onDeckItemUpdated(index - 1, name)
                    }
                }
                CreateDeckWordViewHolder(view, listener)
            }
            VIEW_TYPE_DECK_VALIDATION -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_create_deck_validate, parent, false)
                val listener = object : CreateDeckValidationViewHolder.OnCreateDeckValidateListener {
                    override fun onCreateDeckValidate() {
                        this@CreateCustomDeckAdapter.listener.onDeckCreatePressed()
                    }
                }
                CreateDeckValidationViewHolder(view, listener)
            }
            else -> throw IllegalArgumentException("Unknown type in CreateDeckAdapter")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            VIEW_TYPE_DECK_NAME -> (holder as CreateDeckNameViewHolder).bind(presenter.name())
            VIEW_TYPE_DECK_WORD -> (holder as CreateDeckWordViewHolder).bind(position, presenter.wordAtIndex(position - 1))
            // The validate row's state comes from the edit mode, from whether any data exists and
            // from whether there is more than one word entry, so it only stays current when it is
            // rebound after word changes.
            VIEW_TYPE_DECK_VALIDATION -> (holder as CreateDeckValidationViewHolder).bind(presenter.isEditMode(), presenter.hasDeckData(), presenter.wordsCount() > 1)
        }
    }

    override fun getItemCount(): Int = presenter.wordsCount() + 2

    /**
     * Position 0 is tested first, so it is the name row even when it is also the last position;
     * the word branch covers positions 1 to itemCount - 2.
     */
    override fun getItemViewType(position: Int): Int = when (position) {
        0 -> VIEW_TYPE_DECK_NAME
        itemCount - 1 -> VIEW_TYPE_DECK_VALIDATION
        else -> VIEW_TYPE_DECK_WORD
    }

    fun addEmptyWord() {
        // Called after the presenter has appended a word, so itemCount already includes it; the
        // new row sits just before validation, which is bound again for its flags.
        notifyItemInserted(itemCount - 2)
        notifyItemChanged(itemCount - 1)
    }

    fun deleteWord(index: Int) {
        notifyItemRemoved(index)
        // Rebinding from the removed position to the end refreshes the positions stored by later
        // word holders and the validate row. Example: after going from four words to three,
        // removing position 2 rebinds 5 - 2 = 3 rows, which are positions 2, 3 and 4.
        notifyItemRangeChanged(index, presenter.wordsCount() + 2 - index)
    }

    /**
     * The activity implements this, and the indexes passed here are word indexes, not adapter
     * positions.
     */
    interface OnCreateDeckListener {
        fun onDeckNameUpdated(name: String)
        fun onDeckItemUpdated(index: Int, name: String)
        fun onDeckItemDeleted(index: Int)
        fun onDeckCreatePressed()
    }
}
