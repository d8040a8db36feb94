/*
 * Declares the home screen's view and presenter roles. The presenter reacts to start, refresh and
 * deck taps, and the view shows the resulting sections, rules, deck launches and restoration
 * errors.
 */
package com.caltadex.headsup.features.home

import com.caltadex.headsup.data.models.Deck

interface HomeContract {

    interface View {

        fun showSections(sections: List<HomeSection>)

        fun showDeckRules(id: Int)

        fun showCustomDeckLaunch(id: Int)

        fun startLimitedFreeDeck(deck: Deck)

        fun showPurchasesRestorationError()

    }

    interface Presenter {

        fun bind(view: View)

        fun unbind()

        fun start()

        fun refresh()

        fun deckClicked(id: Int)

        fun limitedFreeDeckClicked()
    }

}
