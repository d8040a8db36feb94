/*
 * First page of the French tutorial.
 */
package com.caltadex.headsup.features.tutorial.fr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.caltadex.headsup.R

/**
 * Has no state and sets no listeners, so recreating it loses nothing.
 */
class TutorialFragmentFR1 : Fragment() {

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_tutorial_fr_1, container, false)
}
