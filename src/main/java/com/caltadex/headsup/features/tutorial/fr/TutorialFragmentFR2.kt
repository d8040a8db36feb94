/*
 * Second and last page of the French tutorial: its start button calls the host activity.
 */
package com.caltadex.headsup.features.tutorial.fr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.caltadex.headsup.R

class TutorialFragmentFR2 : Fragment() {

    /**
     * The host activity implements this, and the fragment keeps no reference to it.
     */
    interface OnTutorialStartButtonClickListener {
        fun onStartButtonClick()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_tutorial_fr_2, container, false)
        // The activity is looked up at click time with as?. A host that does not implement the
        // interface, or no host at all, makes the tap do nothing.
        view.findViewById<View>(R.id.tutorialStartButton).setOnClickListener {
            (activity as? OnTutorialStartButtonClickListener)?.onStartButtonClick()
        }
        return view
    }
}
