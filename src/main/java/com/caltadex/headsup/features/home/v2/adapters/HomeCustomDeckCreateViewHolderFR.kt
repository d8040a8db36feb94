/*
 * The closing tile of the custom-deck list; tapping it asks the listener to start creating a new
 * deck.
 */
package com.caltadex.headsup.features.home.v2.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class HomeCustomDeckCreateViewHolderFR(val view: View, val listener: HomeNewCustomDecksAdapter.OnCustomDeckClickedListener) : RecyclerView.ViewHolder(view) {

    fun bind() {
        view.setOnClickListener {
            listener.onCreateDeckClicked()
        }
    }

}
