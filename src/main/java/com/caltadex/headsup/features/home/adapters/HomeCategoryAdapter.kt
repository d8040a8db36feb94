/*
 * Feeds a list of decks into category rows. Each row gets a holder built with the one shared click
 * listener, and updateDecks swaps the whole list and redraws every row.
 */
package com.caltadex.headsup.features.home.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.caltadex.headsup.R
import com.caltadex.headsup.data.models.Deck

class HomeCategoryAdapter(private val listener: OnCategoryDeckClickedListener) : RecyclerView.Adapter<HomeCategoryItemViewHolder>() {
    private var decks: List<Deck>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeCategoryItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_home_category_deck, parent, false)
        return HomeCategoryItemViewHolder(view, listener)
    }

    override fun onBindViewHolder(holder: HomeCategoryItemViewHolder, position: Int) {
        // decks!! cannot fail here: the list is null only before the first updateDecks, and
        // getItemCount reports zero rows until then.
        holder.bind(decks!![position])
    }

    override fun getItemCount(): Int {
        return decks?.size ?: 0
    }

    fun updateDecks(decks: List<Deck>) {
        this.decks = decks
        notifyDataSetChanged()
    }

    interface OnCategoryDeckClickedListener {
        fun onCategoryDeckClicked(id: Int)
    }
}
