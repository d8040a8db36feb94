/*
 * Defines the view and presenter roles for showing which product a redeemed gift code unlocked.
 */
package com.caltadex.headsup.features.gitfcode.success

interface GiftCodeSuccessContract {

    interface View {

        fun showGiftCodeProductName(name: String)
    }

    interface Presenter {

        fun bind(view: View)

        fun unbind()

        fun fetchGiftCodeProductName(sku: String)
    }

}
