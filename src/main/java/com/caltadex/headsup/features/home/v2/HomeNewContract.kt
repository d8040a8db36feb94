/*
 * Contract between the home screen and its presenter: the presenter pushes rows and subscription
 * state to a bound View, and the View forwards deck taps and subscribe requests.
 */
package com.caltadex.headsup.features.home.v2

import android.app.Activity

interface HomeNewContract {

    interface View {
        fun showItems(items: List<HomeItem>)
        fun showSubscriptionView(visible: Boolean, animate: Boolean)
        fun showCustomDeckLaunch(id: Int)
        fun showDeckRules(id: Int)
        fun showSubscriptionError()
    }

    interface Presenter {
        fun start()
        fun refresh()
        fun bind(view: HomeNewContract.View)
        fun unbind()
        fun deckClicked(id: Int)
        fun subscribe(activity: Activity)
    }

}
