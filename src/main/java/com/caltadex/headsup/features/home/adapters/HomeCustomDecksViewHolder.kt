/*
 * Shows a custom deck's name and, on every bind, points the row's click at that deck's id, so a
 * recycled row never reports the previous deck.
 */
package com.caltadex.headsup.features.home.adapters

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caltadex.headsup.R
import com.caltadex.headsup.data.models.Deck

class HomeCustomDecksViewHolder(val view: View, val listener: HomeCustomDecksAdapter.OnCustomDeckClickedListener) : RecyclerView.ViewHolder(view) {

    private val textView: TextView = view.findViewById(R.id.customDeckName)

    fun bind(deck: Deck) {
        textView.text = deck.name
        view.setOnClickListener { listener.onCustomDeckClicked(deck.id) }
    }
}
