/*
 * Shows one labelled category as a horizontally scrolling nested list of its decks. Taps on those
 * decks go to the listener handed down from the outer adapter.
 */
package com.caltadex.headsup.features.home.viewholders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.caltadex.headsup.R
import com.caltadex.headsup.data.models.HomeCategory
import com.caltadex.headsup.features.home.adapters.HomeCategoryAdapter

class HomeCategoryViewHolder(
    val view: View,
    val listener: HomeCategoryAdapter.OnCategoryDeckClickedListener
) : RecyclerView.ViewHolder(view) {

    private val recyclerView: RecyclerView = view.findViewById(R.id.homeCategoryRecyclerView)
    private val label: TextView = view.findViewById(R.id.homeCategoryLabel)

    /**
     * One adapter is created per holder and kept for its lifetime. bind only swaps the adapter's
     * decks, so the nested list is reused when the holder is recycled.
     */
    private val adapter = HomeCategoryAdapter(listener)

    init {
        // The layout manager and adapter are attached once here rather than in bind, so rebinding
        // never rebuilds them.
        recyclerView.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)

        recyclerView.adapter = adapter
    }

    fun bind(category: HomeCategory) {
        label.text = category.label
        adapter.updateDecks(category.decks)
    }
}
