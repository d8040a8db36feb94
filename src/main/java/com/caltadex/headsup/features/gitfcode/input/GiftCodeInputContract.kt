/*
 * Pairs a view, which shows loading and each redemption outcome, with a presenter that is bound to
 * it, redeems a code, then is unbound.
 */
package com.caltadex.headsup.features.gitfcode.input

interface GiftCodeInputContract {
    interface View {
        fun showLoading()
        fun hideLoading()
        fun showInvalidError()
        fun showAlreadyBurnedError()
        fun showGiftCodeNotFoundInApp()
        fun handleGiftCodeBurned(productId: String)
    }
    interface Presenter {
        fun bind(view: View)
        fun unbind()
        fun burnGiftCode(code: String)
    }
}
