/*
 * Lists custom decks followed, when asked for, by one create tile at the end. updateDecks sets
 * both the decks and whether the tile shows, then redraws the whole list; getItemViewType marks
 * the slot right after the last deck as the tile, and onBindViewHolder picks the holder class from
 * that type.
 */
package com.caltadex.headsup.features.home.v2.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.caltadex.headsup.R
import com.caltadex.headsup.data.models.Deck

class HomeNewCustomDecksAdapter(private val listener: OnCustomDeckClickedListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var decks: List<Deck>? = null
    private var showCreateDeckItem: Boolean = false

    companion object {
        const val TYPE_DECK = 0
        const val TYPE_CREATE = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_DECK -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_custom_deck, parent, false)
                HomeCustomDecksViewHolderFR(view, listener)
            }
            TYPE_CREATE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_custom_deck_create, parent, false)
                HomeCustomDeckCreateViewHolderFR(view, listener)
            }
            else -> throw IllegalArgumentException("Unknown type in HomeCustomDecksAdapter")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_DECK -> (holder as HomeCustomDecksViewHolderFR).bind(decks!![position])
            TYPE_CREATE -> (holder as HomeCustomDeckCreateViewHolderFR).bind()
        }
    }

    /**
     * Decks plus one when the tile is shown: 3 decks with the tile give 4 positions with index 3
     * as the tile, an empty list with the tile gives just the tile at 0, and before updateDecks
     * the count is 0.
     */
    override fun getItemCount() = if (decks != null) decks!!.size + if (showCreateDeckItem) 1 else 0 else 0

    /**
     * Only position decks.size can be the create tile, and it is reached only when
     * showCreateDeckItem added that extra slot to the count.
     */
    override fun getItemViewType(position: Int) = if (position == decks!!.size) TYPE_CREATE else TYPE_DECK

    fun updateDecks(decks: List<Deck>, showCreateDeckItem: Boolean) {
        this.decks = decks
        this.showCreateDeckItem = showCreateDeckItem
        notifyDataSetChanged()
    }

    interface OnCustomDeckClickedListener {
        fun onCustomDeckClicked(id: Int)

        fun onCreateDeckClicked()
    }
}
