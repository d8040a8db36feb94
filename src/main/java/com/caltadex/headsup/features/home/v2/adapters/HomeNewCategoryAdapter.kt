/*
 * Lists one category's decks as image tiles bound by HomeCategoryItemViewHolderFR; every tile
 * shares the listener given to this adapter, so a tap reports the deck id straight to it.
 */
package com.caltadex.headsup.features.home.v2.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.caltadex.headsup.R
import com.caltadex.headsup.data.models.Deck

class HomeNewCategoryAdapter(
    private val listener: OnCategoryDeckClickedListener
) : RecyclerView.Adapter<HomeCategoryItemViewHolderFR>() {

    /**
     * Null before updateDecks; getItemCount reports 0 then, so the !! in onBindViewHolder is not
     * reached.
     */
    private var decks: List<Deck>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeCategoryItemViewHolderFR {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_category_deck, parent, false)
        return HomeCategoryItemViewHolderFR(view, listener)
    }

    override fun onBindViewHolder(holder: HomeCategoryItemViewHolderFR, position: Int) {
        holder.bind(decks!![position])
    }

    override fun getItemCount() = decks?.size ?: 0

    fun updateDecks(decks: List<Deck>) {
        this.decks = decks
        notifyDataSetChanged()
    }

    interface OnCategoryDeckClickedListener {
        fun onCategoryDeckClicked(id: Int)
    }
}
