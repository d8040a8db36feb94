/*
 * The create-your-deck banner of the new home, on the previous row's colour; a tap calls the
 * listener with no arguments.
 */
package com.caltadex.headsup.features.home.v2.viewholders

import android.graphics.Color
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.caltadex.headsup.R
import com.caltadex.headsup.features.home.v2.HomeItemCreateYourDeckEmpty

/**
 * Keeps one listener for its whole life, while bind may run many times as the row is recycled.
 */
class HomeNewCreateYourDeckEmptyViewHolder(
    val view: View,
    val listener: OnHomeCreateYourDeckEmptyClickListener,
) : RecyclerView.ViewHolder(view) {

    /**
     * The click passes no item data to the implementer.
     */
    interface OnHomeCreateYourDeckEmptyClickListener {
        fun onHomeCreateYourDeckEmptyClicked()
    }

    private val image: SimpleDraweeView = view.findViewById(R.id.homeCreateYourDeckBanner)

    fun bind(item: HomeItemCreateYourDeckEmpty) {
        // A colour string that Color.parseColor rejects throws. A null colour leaves the row
        // transparent.
        view.setBackgroundColor(item.previousItemColor?.let { Color.parseColor(it) } ?: Color.TRANSPARENT)
        image.setActualImageResource(R.drawable.home_create_your_deck_banner)

        // Set again on each bind, which replaces the earlier listener, so a recycled holder never
        // fires twice.
        image.setOnClickListener {
            listener.onHomeCreateYourDeckEmptyClicked()
        }
    }
}
