/*
 * Supplies the five tutorial pages. Positions 0 to 3 are TutorialFragment instances that get their
 * index through arguments. The last page is either the free-game start page or the weekly
 * subscription offer, chosen by shouldUseFreeDeckFeature.
 */
package com.caltadex.headsup.features.tutorial

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.caltadex.headsup.features.subscription.weekly.SubscriptionWeeklyFragment

class TutorialAdapter(fm: FragmentManager, val shouldUseFreeDeckFeature: Boolean) : FragmentStatePagerAdapter(fm) {

    override fun getCount(): Int {
        return 5
    }

    override fun getItem(position: Int): Fragment {
        return when(position) {
            4 -> if(shouldUseFreeDeckFeature) TutorialStartFreeGameFragment() else SubscriptionWeeklyFragment()
            else -> {
                // For example, position 2 becomes index 2, which TutorialFragment maps to
                // fragment_tutorial_3.
                val fragment = TutorialFragment()
                val bundle = Bundle()
                bundle.putInt(TutorialFragment.EXTRA_INDEX, position)
                fragment.arguments = bundle
                fragment
            }
        }
    }
}
