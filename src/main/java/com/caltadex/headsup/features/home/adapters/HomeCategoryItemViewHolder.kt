/*
 * Shows one category deck as an image that Fresco loads from a drawable looked up by name, and
 * reports taps on the image with the deck's id.
 */
package com.caltadex.headsup.features.home.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.caltadex.headsup.R
import com.caltadex.headsup.data.models.Deck

class HomeCategoryItemViewHolder(val view: View, val listener: HomeCategoryAdapter.OnCategoryDeckClickedListener) : RecyclerView.ViewHolder(view) {

    private val imageView: SimpleDraweeView = view.findViewById(R.id.homeCategoryDeckImage)

    fun bind(deck: Deck) {
        try {
            // The drawable is resolved by name at runtime in the app's package, so the name from
            // androidNameOfImage has to match an existing drawable resource.
            val imageResource = "@drawable/${deck.androidNameOfImage()}"
            val request = ImageRequestBuilder.newBuilderWithResourceId(
                view.context.resources.getIdentifier(imageResource, null, view.context.packageName)
            ).build()
            imageView.setImageRequest(request)

            imageView.setOnClickListener { listener.onCategoryDeckClicked(deck.id) }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
