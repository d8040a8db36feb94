/*
 * Inflates one of four tutorial layouts, chosen by the integer index that TutorialAdapter stores
 * under EXTRA_INDEX in the arguments.
 */
package com.caltadex.headsup.features.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.caltadex.headsup.R

class TutorialFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Arguments must be set before the view is created; the layout names count from one, so
        // index 0 gives fragment_tutorial_1.
        val layoutId = when (arguments!!.getInt(EXTRA_INDEX, 0)) {
            0 -> R.layout.fragment_tutorial_1
            1 -> R.layout.fragment_tutorial_2
            2 -> R.layout.fragment_tutorial_3
            3 -> R.layout.fragment_tutorial_4
            else -> -1
        }
        return inflater.inflate(layoutId, container, false)
    }

    companion object {
        const val EXTRA_INDEX = "index"
    }
}
