/*
 * Shows one fixed banner and calls the listener with no arguments when it is tapped.
 */
package com.caltadex.headsup.features.home.viewholders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.caltadex.headsup.R

class HomeCreateYourDeckEmptyViewHolder(
    val view: View,
    val listener: OnHomeCreateYourDeckEmptyClickListener,
) : RecyclerView.ViewHolder(view) {

    interface OnHomeCreateYourDeckEmptyClickListener {
        fun onHomeCreateYourDeckEmptyClicked()
    }

    private val image: SimpleDraweeView = view.findViewById(R.id.homeCreateYourDeckBanner)

    fun bind() {
        // The banner resource is fixed, so bind takes no data and only sets the image and the
        // click handler.
        image.setActualImageResource(R.drawable.home_create_your_deck_banner)

        image.setOnClickListener {
            listener.onHomeCreateYourDeckEmptyClicked()
        }
    }
}
