/*
 * Last tutorial page in free-deck locales: its start button asks the host activity to start the
 * limited free deck.
 */
package com.caltadex.headsup.features.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.caltadex.headsup.R

class TutorialStartFreeGameFragment : Fragment() {

    interface TutorialStartFreeGameListener {
        fun onTutorialStartClicked()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_tutorial_start_free_game, container, false)
        view.findViewById<View>(R.id.tutorialStartFreeGameButton).setOnClickListener {
            (activity as? TutorialStartFreeGameListener)?.onTutorialStartClicked()
        }
        return view
    }
}
