/*
 * Lists custom decks with an optional create-deck row at the end, using two view types.
 * onCreateViewHolder inflates a layout for each type, and onBindViewHolder asks getItemViewType
 * again to pick the cast and the bind. Both holder kinds share one listener. The list starts null
 * and counts as empty until updateDecks is called.
 */
package com.caltadex.headsup.features.home.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.caltadex.headsup.R
import com.caltadex.headsup.data.models.Deck

class HomeCustomDecksAdapter(private val listener: OnCustomDeckClickedListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var decks: List<Deck>? = null
    private var showCreateDeckItem = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_DECK -> HomeCustomDecksViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_home_custom_deck, parent, false),
                listener
            )
            TYPE_CREATE -> HomeCustomDeckCreateViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_home_custom_deck_create, parent, false),
                listener
            )
            else -> throw IllegalArgumentException("Unknown type in HomeCustomDecksAdapter")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The view type is worked out again from the position, so each cast matches the holder
        // that was built for that type.
        when (getItemViewType(position)) {
            TYPE_DECK -> (holder as HomeCustomDecksViewHolder).bind(decks!![position])
            TYPE_CREATE -> (holder as HomeCustomDeckCreateViewHolder).bind()
        }
    }

    override fun getItemCount(): Int {
         if (decks != null) {
            // With three decks and the create item on, the count is 4: positions 0–2 are decks and
            // 3 is the create row. With the create item off, position 3 never exists.
            return if (showCreateDeckItem) decks!!.size + 1 else decks!!.size
         }
        return 0
    }

    // The position right after the last deck holds the "create deck" item
    override fun getItemViewType(position: Int): Int {
        // decks!! holds here because this runs only for positions below a count above zero, and
        // that needs a non-null list.
        if (position == decks!!.size) {
            return TYPE_CREATE
        } else {
            return TYPE_DECK
        }
    }

    fun updateDecks(decks: List<Deck>, showCreateDeckItem: Boolean) {
        this.decks = decks
        this.showCreateDeckItem = showCreateDeckItem
        notifyDataSetChanged()
    }

    companion object {
        const val TYPE_DECK = 0
        const val TYPE_CREATE = 1
    }

    interface OnCustomDeckClickedListener {
        fun onCustomDeckClicked(id: Int)
        fun onCreateDeckClicked()
    }
}
