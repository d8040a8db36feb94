/*
 * Shows one fixed promotional image and tells the listener it was tapped, without passing any deck
 * data.
 */
package com.caltadex.headsup.features.home.viewholders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.caltadex.headsup.R

class HomeLimitedFreeDeckViewHolder(
    val view: View,
    val listener: OnHomeLimitedFreeDeckClickListener,
) : RecyclerView.ViewHolder(view) {

    interface OnHomeLimitedFreeDeckClickListener {
        fun onHomeLimitedFreeDeckClicked()
    }

    private val image: SimpleDraweeView = view.findViewById(R.id.homeLimitedFreeDeck)

    fun bind() {
        // The image and listener do not depend on any data, yet both are set again on every bind.
        image.setActualImageResource(R.drawable.home_free_deck)

        image.setOnClickListener {
            listener.onHomeLimitedFreeDeckClicked()
        }
    }
}
