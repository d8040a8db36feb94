/*
 * Holds the validate button and the two hint texts at the end of the deck creation list. bind sets
 * their state from flags given by the adapter, and a click is forwarded to the listener.
 */
package com.caltadex.headsup.features.custom_deck.create.viewholders

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.caltadex.headsup.R

class CreateDeckValidationViewHolder(val view: View, val listener: OnCreateDeckValidateListener)
    : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {

    private val validateButton = view.findViewById<Button>(R.id.createDeckValidate)
    private val securityDescription = view.findViewById<TextView>(R.id.createDeckSecurityDescription)
    private val swipeToDeleteDescription = view.findViewById<TextView>(R.id.createDeckSwipeToDeleteDescription)

    /**
     * The click listener is set once here rather than in bind, which can run again on each rebind.
     */
    init {
        validateButton.setOnClickListener {
            listener.onCreateDeckValidate()
        }
    }

    fun bind(isEditMode: Boolean,
             hasDeckData: Boolean,
             hasAtLeastOneWord: Boolean) {
        validateButton.isEnabled = hasDeckData
        // Exactly one hint is visible: the security text until a word exists, then the
        // swipe-to-delete text.
        securityDescription.visibility =
                if (hasAtLeastOneWord) View.GONE else View.VISIBLE
        swipeToDeleteDescription.visibility =
                if (hasAtLeastOneWord) View.VISIBLE else View.GONE
        if (isEditMode) {
            validateButton.setText(R.string.create_deck_update_button)
        }
    }

    interface OnCreateDeckValidateListener {
        fun onCreateDeckValidate()
    }
}
