/*
 * Holds the trailing create-deck row; bind makes a tap anywhere on the row call
 * onCreateDeckClicked.
 */
package com.caltadex.headsup.features.home.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class HomeCustomDeckCreateViewHolder(val view: View, val listener: HomeCustomDecksAdapter.OnCustomDeckClickedListener) : RecyclerView.ViewHolder(view) {

    fun bind() {
        view.setOnClickListener { listener.onCreateDeckClicked() }
    }
}
