/*
 * Flat list adapter showing one image cell per deck, using the category deck layout and
 * HomeAllItemViewHolder for every position under a single view type.
 */
package com.caltadex.headsup.features.home.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.caltadex.headsup.R
import com.caltadex.headsup.data.models.Deck

class HomeAllAdapter : RecyclerView.Adapter<HomeAllItemViewHolder>() {
    private var decks: List<Deck>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeAllItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_home_category_deck,
            parent,
            false
        )
        return HomeAllItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: HomeAllItemViewHolder, position: Int) {
        holder.bind(decks!![position])
    }

    override fun getItemCount(): Int = decks?.size ?: 0

    /**
     * Replaces the whole list and redraws every cell; until first called, getItemCount is 0, so
     * the !! in onBindViewHolder is not reached.
     */
    fun updateDecks(decks: List<Deck>) {
        this.decks = decks
        notifyDataSetChanged()
    }
}
