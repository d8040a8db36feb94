/*
 * Shows one deck in a category row as a drawable image picked by the deck's image name, and passes
 * the deck's id to the category listener when the image is tapped.
 */
package com.caltadex.headsup.features.home.v2.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.caltadex.headsup.R
import com.caltadex.headsup.data.models.Deck

class HomeCategoryItemViewHolderFR(val view: View, val listener: HomeNewCategoryAdapter.OnCategoryDeckClickedListener) :
    RecyclerView.ViewHolder(view) {

    private val imageView = view.findViewById<SimpleDraweeView>(R.id.homeCategoryDeckImage)

    fun bind(deck: Deck) {
        try {
            // getIdentifier looks the name up within this app's package and returns 0 when no
            // drawable matches.
            val drawableName = "@drawable/" + deck.androidNameOfImage()
            val imageRequest = ImageRequestBuilder
                .newBuilderWithResourceId(view.context.resources.getIdentifier(drawableName, null, view.context.packageName))
                .build()
            imageView.setImageRequest(imageRequest)
            imageView.setOnClickListener {
                listener.onCategoryDeckClicked(deck.id)
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
