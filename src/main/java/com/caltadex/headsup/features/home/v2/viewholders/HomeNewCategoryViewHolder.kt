/*
 * A category row of the new home: the category's title in its text colour on its own colour, over
 * a strip of the previous row's colour, and its decks in a horizontal nested list.
 */
package com.caltadex.headsup.features.home.v2.viewholders

import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.caltadex.headsup.R
import com.caltadex.headsup.features.home.v2.HomeItemCategory
import com.caltadex.headsup.features.home.v2.adapters.HomeNewCategoryAdapter

class HomeNewCategoryViewHolder(
    val view: View,
    val listener: HomeNewCategoryAdapter.OnCategoryDeckClickedListener
) : RecyclerView.ViewHolder(view) {

    private val recyclerView: RecyclerView = view.findViewById(R.id.homeCategoryRecyclerView)
    private val label: TextView = view.findViewById(R.id.homeCategoryLabel)
    private val content: View = view.findViewById(R.id.homeCategoryContent)

    private val adapter = HomeNewCategoryAdapter(listener)

    init {
        recyclerView.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = adapter
    }

    fun bind(item: HomeItemCategory) {
        label.text = item.content.title
        label.setTextColor(Color.parseColor(item.content.textColor))
        content.setBackgroundColor(Color.parseColor(item.content.color))
        // The row itself shows the previous row's colour around its own block; the first row has none.
        view.setBackgroundColor(item.previousItemColor?.let { Color.parseColor(it) } ?: Color.TRANSPARENT)
        adapter.updateDecks(item.decks)
    }
}
