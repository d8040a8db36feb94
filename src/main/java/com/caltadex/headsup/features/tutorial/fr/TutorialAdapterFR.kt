/*
 * Supplies a two-page pager with fixed fragments; getCount and the when branches must stay in
 * step, because any other position throws.
 */
package com.caltadex.headsup.features.tutorial.fr

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class TutorialAdapterFR(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    override fun getCount(): Int {
        return 2
    }

    override fun getItem(position: Int): Fragment {
        return when(position) {
            0 -> TutorialFragmentFR1()
            1 -> TutorialFragmentFR2()
            else -> throw Exception("Wrong TutorialAdapterFR index: $position")
        }
    }

}
