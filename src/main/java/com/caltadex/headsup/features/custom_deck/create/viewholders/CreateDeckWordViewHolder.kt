/*
 * Binds one word row of the deck creation list and reports each edit to the listener together with
 * the row's index, so the receiver can tell which word changed.
 */
package com.caltadex.headsup.features.custom_deck.create.viewholders

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.caltadex.headsup.R

class CreateDeckWordViewHolder(val view: View, val listener: OnCreateDeckWordListener)
    : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {

    /**
     * The watcher reads this when it fires, so edits go out under the index from the latest bind;
     * it is -1 before any bind.
     */
    var index: Int = -1
    private val indexLabel = view.findViewById<TextView>(R.id.createDeckWordIndex)
    private val nameInput = view.findViewById<EditText>(R.id.createDeckNameInput)

    private var textWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

        override fun afterTextChanged(s: Editable?) {
            val text = s?.toString() ?: ""
            listener.onCreateDeckWordUpdated(index, text)
        }
    }

    fun bind(index: Int, currentWord: String) {
        this.index = index
        // The label shows the index unchanged, so index 3 is displayed as 3.
        indexLabel.text = index.toString()
        nameInput.removeTextChangedListener(textWatcher)
        nameInput.setText(currentWord)
        nameInput.addTextChangedListener(textWatcher)
    }

    interface OnCreateDeckWordListener {
        fun onCreateDeckWordUpdated(index: Int, name: String)
    }
}
