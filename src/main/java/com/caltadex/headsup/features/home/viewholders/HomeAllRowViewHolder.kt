/*
 * Shows up to three decks side by side in one row, each in a Fresco drawee loaded from a drawable
 * named by the deck. bind picks decks by position, and tapping a filled slot passes that deck's id
 * to the listener. Errors while building an image request are sent to Crashlytics instead of
 * crashing the list.
 */
package com.caltadex.headsup.features.home.viewholders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.caltadex.headsup.R
import com.caltadex.headsup.data.models.Deck

class HomeAllRowViewHolder(
    val view: View,
    val listener: OnHomeAllRowClickListener
) : RecyclerView.ViewHolder(view) {

    interface OnHomeAllRowClickListener {
        fun onHomeAllRowClicked(id: Int)
    }

    private val imageView1: SimpleDraweeView = view.findViewById(R.id.homeAllRowImage1)
    private val imageView2: SimpleDraweeView = view.findViewById(R.id.homeAllRowImage2)
    private val imageView3: SimpleDraweeView = view.findViewById(R.id.homeAllRowImage3)

    fun bind(decks: List<Deck>) {
        // Positions past the end of the list get null instead of an index error. For example, a
        // list of two decks fills slots 1 and 2 and clears slot 3.
        displayImage(if (decks.isNotEmpty()) decks[0] else null, imageView1)
        displayImage(if (decks.size > 1) decks[1] else null, imageView2)
        displayImage(if (decks.size > 2) decks[2] else null, imageView3)
    }

    private fun displayImage(deck: Deck?, imageView: SimpleDraweeView) {
        if (deck == null) {
            // The cast selects the String overload of setImageURI, so null empties the slot, and
            // its tap no longer reports the deck of an earlier bind.
            imageView.setImageURI(null as String?)
            imageView.setOnClickListener(null)
        } else {
            try {
                // The deck image is a drawable looked up by name
                imageView.setImageRequest(
                    ImageRequestBuilder.newBuilderWithResourceId(
                        view.context.resources
                            .getIdentifier("@drawable/" + deck.androidNameOfImage(),
                                null, view.context.packageName)
                    ).build()
                )

                imageView.setOnClickListener {
                    listener.onHomeAllRowClicked(deck.id)
                }
            } catch (e: Exception) {
                // The exception is recorded and swallowed. Because the listener is set after the
                // request, a failed slot keeps whatever click listener an earlier bind gave it.
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }
}
