/*
 * Turns store SKUs and billing product details into deck, bundle and subscription state, handing
 * all storage to RealmHelper. The Context is used only to build the locale-suffixed all-decks SKU.
 * Together with the fixed unsuffixed SKU, it marks the full bundle both when enabling bundles and
 * when checking full unlock, which an active subscription grants first.
 */
package com.caltadex.headsup.data.repository

import android.content.Context

import com.android.billingclient.api.ProductDetails
import com.caltadex.headsup.utils.LocaleHelper
import com.caltadex.headsup.utils.RealmHelper

@Suppress("BooleanMethodIsAlwaysInverted")
class DeckDatabaseRepository(private val context: Context) {

    fun enableAllDecks(enabled: Boolean) {
        RealmHelper.enableAllDecks(enabled)
    }

    fun enableDeck(sku: String, enabled: Boolean = true): Boolean {
        return RealmHelper.enableDeck(sku, enabled)
    }

    fun enableDeckBundle(sku: String, enabled: Boolean = true): Boolean {
        // Either full-bundle SKU, locale-suffixed or not, sets the mega flag.
        val isMegaBundle = sku == getAllDecksSKU(context) || sku == getAllDecksSKUMulti()
        return RealmHelper.enableDeckBundle(sku, isMegaBundle, enabled)
    }

    fun enableSubscription(sku: String) {
        RealmHelper.enableSubscription(sku)
    }

    fun disableAllSubscription() {
        RealmHelper.disableAllSubscriptions()
    }

    fun updateSubscription(skuDetails: ProductDetails) {
        try {
            skuDetails.subscriptionOfferDetails?.forEach {
                // Free-trial offers are skipped; a null offerId compares as not true, so its offer
                // is stored.
                if (it.offerId?.contains("freetrial") != true) {
                    // An empty phase list makes first() throw, which the catch below absorbs,
                    // stopping any remaining offers.
                    val price = it.pricingPhases.pricingPhaseList.first()
                    val productId = skuDetails.productId.toString()
                    // For example, 4_990_000 micros becomes 4.99.
                    val priceAmount = price.priceAmountMicros.toFloat() / 1_000_000 // micros to currency units
                    val priceCurrency = price.priceCurrencyCode.toString()
                    val priceFormatted = price.formattedPrice.toString()
                    RealmHelper.updateSubscription(
                        productId,
                        priceAmount,
                        priceCurrency,
                        priceFormatted
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun hasUnlockedAllContent(): Boolean {
        val hasSubscriptionActive = RealmHelper.isSubscriptionActive()
        if (hasSubscriptionActive) {
            return true
        }
        return RealmHelper.fullBundleUnlock(getAllDecksSKU(context), getAllDecksSKUMulti())
    }

    fun enableDeckOrBundle(sku: String): Boolean {
        // Both calls always run, so one SKU can enable a deck and a bundle at once.
        val enabledDeck = enableDeck(sku)
        val enabledBundle = enableDeckBundle(sku)
        return enabledDeck || enabledBundle
    }

    fun disableDeckOrBundle(sku: String) {
        enableDeck(sku, false)
        enableDeckBundle(sku, false)
    }

    fun getNumberOfPurchasedDecks(): Int {
        return RealmHelper.getPurchaseDecksCount()
    }

    private fun getAllDecksSKU(context: Context): String {
        // If the locale helper returned fr, this would give the unsuffixed SKU plus .fr.
        return "com.caltadex.olemainsmj.all." + LocaleHelper.getCurrentLocale(context)
    }

    private fun getAllDecksSKUMulti(): String {
        return "com.caltadex.olemainsmj.all"
    }
}
