/*
 * Binds the deck-name field of the creation list and reports every edit to the listener as a plain
 * string, with a null editable reported as empty text.
 */
package com.caltadex.headsup.features.custom_deck.create.viewholders

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.caltadex.headsup.R

class CreateDeckNameViewHolder(val view: View, val listener: OnCreateDeckNameListener)
    : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {

    private val nameInput = view.findViewById<EditText>(R.id.createDeckNameInput)
    private var textWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

        override fun afterTextChanged(s: Editable?) {
            val text = s?.toString() ?: ""
            listener.onCreateDeckNameUpdated(text)
        }
    }

    fun bind(currentName: String) {
        // The watcher is detached while setText runs, so filling in the bound name is not sent
        // back to the listener as a user edit.
        nameInput.removeTextChangedListener(textWatcher)
        nameInput.setText(currentName)
        nameInput.addTextChangedListener(textWatcher)
    }

    interface OnCreateDeckNameListener {
        fun onCreateDeckNameUpdated(name: String)
    }
}
