/*
 * Pairs the splash view, which navigates, shows errors and draws loader steps, with a presenter
 * that is bound, started and unbound.
 */
package com.caltadex.headsup.features.splash

interface SplashContract {
    interface View {
        fun showWelcome()
        fun showHome()
        fun showBillingInitError()
        fun showRestorePurchasesError()
        fun updateLoaderProgress(step: Int)
    }

    interface Presenter {
        fun bind(view: View)
        fun unbind()
        fun start()
    }
}
