/*
 * Binds the featured block: a subscription tile and two deck tiles. The deck tiles show fixed
 * drawables rather than images from the decks, and each deck only decides what a tap on its tile
 * reports. The subscription tile always calls onHomeFeaturedSubscriptionClicked. Errors while
 * setting up a deck tile are recorded to Crashlytics instead of being thrown.
 */
package com.caltadex.headsup.features.home.viewholders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.caltadex.headsup.R
import com.caltadex.headsup.data.models.Deck

class HomeFeaturedViewHolder(
    val view: View,
    val listener: OnHomeFeaturedClickListener
) : RecyclerView.ViewHolder(view) {

    interface OnHomeFeaturedClickListener {
        fun onHomeFeaturedSubscriptionClicked()
        fun onHomeFeaturedDeckClicked(id: Int)
        fun onHomeFeaturedCreateDeckClicked()
    }

    private val imageIntegral = view.findViewById<SimpleDraweeView>(R.id.homeFeaturedIntegral)
    private val imageBundle1 = view.findViewById<SimpleDraweeView>(R.id.homeFeaturedBundle1)
    private val imageBundle2 = view.findViewById<SimpleDraweeView>(R.id.homeFeaturedBundle2)

    fun bind(deck1: Deck, deck2: Deck) {
        displayImage(R.drawable.home_featured_item_deck_1, deck1, imageBundle1)
        displayImage(R.drawable.home_featured_item_deck_2, deck2, imageBundle2)

        imageIntegral.setActualImageResource(R.drawable.home_featured_item_integral)

        imageIntegral.setOnClickListener {
            listener.onHomeFeaturedSubscriptionClicked()
        }
    }

    /**
     * A non-null deck makes a tap report its id, and a null deck makes the tap call
     * onHomeFeaturedCreateDeckClicked. bind always passes non-null decks, so from there a tap
     * reports a deck id.
     */
    private fun displayImage(imageResId: Int, deck: Deck?, imageView: SimpleDraweeView) {
        try {
            imageView.setImageRequest(
                ImageRequestBuilder.newBuilderWithResourceId(imageResId).build()
            )

            imageView.setOnClickListener {
                // The null check runs when the tile is tapped, against the deck captured by this
                // call.
                if (deck != null) {
                    listener.onHomeFeaturedDeckClicked(deck.id)
                } else {
                    listener.onHomeFeaturedCreateDeckClicked()
                }
            }
        } catch (e: Exception) {
            // The listener is set after the image request, so if building the request throws, the
            // tile keeps any click listener an earlier bind gave it.
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
