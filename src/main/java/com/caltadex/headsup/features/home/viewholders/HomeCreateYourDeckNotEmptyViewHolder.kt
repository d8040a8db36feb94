/*
 * Shows the user's custom decks in a horizontal nested list under a fixed string label. The layout
 * manager and adapter are set up once in init, and each bind only updates the label and the
 * adapter's decks.
 */
package com.caltadex.headsup.features.home.viewholders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.caltadex.headsup.R
import com.caltadex.headsup.data.models.Deck
import com.caltadex.headsup.features.home.adapters.HomeCustomDecksAdapter

class HomeCreateYourDeckNotEmptyViewHolder(
    val view: View,
    val listener: HomeCustomDecksAdapter.OnCustomDeckClickedListener,
) : RecyclerView.ViewHolder(view) {

    /**
     * These are the same ids HomeCategoryViewHolder looks up, so the view given here must contain
     * both of them.
     */
    private val recyclerView: RecyclerView = view.findViewById(R.id.homeCategoryRecyclerView)
    private val label: TextView = view.findViewById(R.id.homeCategoryLabel)

    private val adapter = HomeCustomDecksAdapter(listener)

    init {
        recyclerView.layoutManager =
            LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)

        recyclerView.adapter = adapter
    }

    fun bind(decks: List<Deck>, showCreateDeckItem: Boolean) {
        label.text = view.context.getString(R.string.home_page_custom)
        // showCreateDeckItem is handed to the adapter unchanged; this holder does not act on it
        // itself.
        adapter.updateDecks(decks, showCreateDeckItem)
    }
}
