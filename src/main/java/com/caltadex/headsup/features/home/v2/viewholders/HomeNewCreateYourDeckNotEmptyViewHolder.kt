/*
 * The custom decks row of the new home: a fixed label over the user's decks in a horizontal
 * nested list, ending with the create tile when the item asks for it.
 */
package com.caltadex.headsup.features.home.v2.viewholders

import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.caltadex.headsup.R
import com.caltadex.headsup.features.home.adapters.HomeCustomDecksAdapter
import com.caltadex.headsup.features.home.v2.HomeItemCreateYourDeck

class HomeNewCreateYourDeckNotEmptyViewHolder(
    val view: View,
    val listener: HomeCustomDecksAdapter.OnCustomDeckClickedListener,
) : RecyclerView.ViewHolder(view) {

    private val recyclerView: RecyclerView = view.findViewById(R.id.homeCategoryRecyclerView)
    private val label: TextView = view.findViewById(R.id.homeCategoryLabel)
    private val content: View = view.findViewById(R.id.homeCategoryContent)

    private val adapter = HomeCustomDecksAdapter(listener)

    init {
        recyclerView.layoutManager =
            LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)

        recyclerView.adapter = adapter
    }

    fun bind(item: HomeItemCreateYourDeck) {
        label.text = view.context.getString(R.string.home_page_custom)
        label.setTextColor(Color.WHITE)
        // The same colour the presenter gives the row after this one.
        content.setBackgroundColor(Color.parseColor("#3E5BAB"))
        view.setBackgroundColor(item.previousItemColor?.let { Color.parseColor(it) } ?: Color.TRANSPARENT)
        adapter.updateDecks(item.decks, item.showCreateDeckItem)
    }
}
