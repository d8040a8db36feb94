/*
 * Shows one deck's picture from a bundled drawable: bind turns the deck's image name into a
 * resource id and hands Fresco an image request for it. Any exception on the way is reported to
 * Crashlytics instead of crashing the list, and the image is left as it was.
 */
package com.caltadex.headsup.features.home.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.caltadex.headsup.R
import com.caltadex.headsup.data.models.Deck

class HomeAllItemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    private val imageView: SimpleDraweeView = view.findViewById(R.id.homeCategoryDeckImage)

    fun bind(deck: Deck) {
        try {
            val path = "@drawable/" + deck.androidNameOfImage()
            // With a null type, getIdentifier takes the type from the drawable/ part of path; it
            // returns 0 when no drawable has that name.
            val drawableResId = view.context.resources.getIdentifier(
                path,
                null,
                view.context.packageName
            )
            val request = ImageRequestBuilder.newBuilderWithResourceId(drawableResId).build()
            imageView.setImageRequest(request)
            imageView.setOnClickListener { }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
