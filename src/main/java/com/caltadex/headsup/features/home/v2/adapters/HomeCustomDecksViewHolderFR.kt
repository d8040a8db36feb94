/*
 * Shows one custom deck by its name and reports that deck's id to the custom-deck listener when
 * the row is tapped.
 */
package com.caltadex.headsup.features.home.v2.adapters

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caltadex.headsup.R
import com.caltadex.headsup.data.models.Deck

class HomeCustomDecksViewHolderFR(val view: View, val listener: HomeNewCustomDecksAdapter.OnCustomDeckClickedListener) : RecyclerView.ViewHolder(view) {

    private val textView = view.findViewById<TextView>(R.id.customDeckName)

    fun bind(deck: Deck) {
        textView.text = deck.name
        // Set again on every bind, so a recycled row reports the deck it now shows.
        view.setOnClickListener {
            listener.onCustomDeckClicked(deck.id)
        }
    }

}
