/*
 * Sells locale-specific weekly, monthly and yearly subscriptions through the Play Billing client
 * and mirrors what the user owns into the deck repository. A shared instance is created once
 * through initInstance, after which connect must run so that the client exists and the product
 * details list is loaded. Purchase, price and offer lookups all read that cached list. subscribe
 * remembers a completion callback and the chosen id, and onPurchasesUpdated later uses both to
 * unlock content and report a result code. restorePurchases re-reads owned subscriptions and
 * one-time items, then re-applies stored gift codes.
 */
package com.caltadex.headsup.utils.billing

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.caltadex.headsup.data.local.EncryptedSharedPrefs
import com.caltadex.headsup.data.repository.DeckDatabaseRepository
import com.caltadex.headsup.utils.LocaleHelper
import com.caltadex.headsup.utils.TrackingHelper
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BillingManager(
    private val context: Context,
    private val deckDatabaseRepository: DeckDatabaseRepository,
) : PurchasesUpdatedListener {
    /**
     * Null until connect runs; when it is null, every billing call is skipped through the safe
     * calls.
     */
    private var billingClient: BillingClient? = null
    /**
     * Set by the connection callbacks; subscribe refuses to start a flow while it is false.
     */
    private var serviceConnected = false
    private var serviceConnectionErrorCode: Int? = null
    /**
     * Cached product details from the last successful query; null until then and again after
     * reset.
     */
    private var skuDetails: List<ProductDetails>? = null
    /**
     * Written only after a billing flow is launched; onPurchasesUpdated throws while it is still
     * null.
     */
    private var currentSkuSubscription: String? = null
    /**
     * Caller callback from the latest subscribe; onPurchasesUpdated reports one of the response
     * codes below through it.
     */
    private var onComplete: ((Int) -> Unit)? = null

    companion object {
        private const val SKU_WEEKLY_BASE_ID = "com.caltadex.olemainsmj.weekly."
        private const val SKU_MONTHLY_BASE_ID = "com.caltadex.olemainsmj.monthly."
        private const val SKU_YEARLY_BASE_ID = "com.caltadex.olemainsmj.yearly."

        /**
         * These app-level codes are what the onComplete callbacks receive, not raw billing
         * response codes.
         */
        const val RESPONSE_CODE_OK = 0
        const val RESPONSE_CODE_ERROR_CANCELED = 1
        const val RESPONSE_CODE_ERROR_SERVICE_UNAVAILABLE = 2
        const val RESPONSE_CODE_ERROR_GENERIC = 3
        const val RESPONSE_CODE_ERROR_ALREADY_OWNED = 9

        @Volatile
        private var sharedInstance: BillingManager? = null

        /**
         * Uses double-checked locking, so only the first call builds the manager; later calls get
         * that instance back and their arguments are ignored.
         */
        fun initInstance(context: Context, deckRepository: DeckDatabaseRepository): BillingManager {
            return sharedInstance ?: synchronized(this) {
                sharedInstance ?: build(context, deckRepository).also { sharedInstance = it }
            }
        }

        /**
         * Throws Error rather than an Exception if initInstance has not run yet.
         */
        fun getInstance(): BillingManager {
            return sharedInstance ?: throw Error("Billing Manager not initialized")
        }

        private fun build(context: Context, deckRepository: DeckDatabaseRepository): BillingManager {
            return BillingManager(context, deckRepository)
        }
    }

    /**
     * Needs both a live connection and a non-empty product list; a setup that succeeded but whose
     * product query failed still reads as not connected.
     */
    fun isConnected(): Boolean {
        return serviceConnected && skuDetails.isNullOrEmpty().not()
    }

    /**
     * Every call builds a new client and replaces the previous reference. completed can fire more
     * than once, for example true after setup and then false on a later disconnect.
     */
    fun connect(completed: (Boolean) -> Unit) {
        billingClient = BillingClient.newBuilder(context)
            .setListener(this)
            .enablePendingPurchases()
            .build()

        billingClient?.startConnection(
            object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        serviceConnected = true
                        // Runs the suspend product query off the callback. completed gets true
                        // even when the query fails, because only serviceConnected is passed.
                        GlobalScope.launch {
                            queryAvailableProducts()
                            completed(serviceConnected)
                        }
                    } else {
                        this@BillingManager.serviceConnected = false
                        serviceConnectionErrorCode = billingResult.responseCode
                        completed(serviceConnected)
                    }
                }

                // Only clears the flag and reports false; nothing here reconnects.
                override fun onBillingServiceDisconnected() {
                    serviceConnected = false
                    completed(serviceConnected)
                }
            },
        )
    }

    /**
     * Clearing the cache makes isConnected false and makes the next restoreAvailableProducts query
     * again.
     */
    fun reset() {
        skuDetails = null
    }

    /**
     * Returns true at once when details are already cached; otherwise the result of a fresh query.
     */
    suspend fun restoreAvailableProducts(): Boolean {
        if (skuDetails.isNullOrEmpty().not()) {
            return true
        }
        return queryAvailableProducts()
    }

    /**
     * Both restores run before the && is evaluated, so a failed subscription restore does not skip
     * the in-app restore. Gift codes are applied last, after the restores have updated the
     * repository.
     */
    suspend fun restorePurchases(): Boolean {
        val subscriptionSuccess = restoreSubscriptions()
        val purchasesSuccess = restoreOneTimePurchasedItems()
        updateBurnedGiftCodes()
        return subscriptionSuccess && purchasesSuccess
    }

    /**
     * Re-enables every deck or bundle code stored in encrypted preferences; nothing happens when
     * the stored list is null or empty.
     */
    private fun updateBurnedGiftCodes() {
        val codes = EncryptedSharedPrefs(context).getGiftCodeDecksEnabled()
        if (codes.isNullOrEmpty().not()) {
            codes?.forEach {
                enableDeckOrBundle(it)
            }
        }
    }

    /**
     * Product ids are a base id followed by the current locale code, so each locale maps to its
     * own product.
     */
    fun subscribeWeekly(activity: Activity, hasFreeTrial: Boolean, onComplete: (Int) -> Unit) {
        subscribe("$SKU_WEEKLY_BASE_ID${LocaleHelper.getCurrentLocale(context)}", activity, onComplete, hasFreeTrial)
    }

    fun subscribeMonthly(activity: Activity, onComplete: (Int) -> Unit) {
        subscribe("$SKU_MONTHLY_BASE_ID${LocaleHelper.getCurrentLocale(context)}", activity, onComplete)
    }

    fun subscribeYearly(activity: Activity, onComplete: (Int) -> Unit) {
        subscribe("$SKU_YEARLY_BASE_ID${LocaleHelper.getCurrentLocale(context)}", activity, onComplete)
    }

    /**
     * Handles every purchase update from the client, so it can only report through the callback
     * stored by the latest subscribe.
     */
    override fun onPurchasesUpdated(
        result: BillingResult,
        purchases: MutableList<Purchase>?,
    ) {
        if (currentSkuSubscription == null) {
            throw IllegalArgumentException("this should not happened")
        }
        // Pending purchases are filtered out, so a flow that returns OK with only pending
        // purchases takes the plain OK branch below.
        val completedPurchases = purchases?.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        // Only the first product of the first completed purchase is unlocked, and the same id is
        // tried as a deck, a bundle and a subscription. Every completed purchase is still
        // acknowledged.
        if ((result.responseCode == BillingClient.BillingResponseCode.OK || result.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) && completedPurchases.isNullOrEmpty().not()) {
            val purchase = completedPurchases!!.first()
            val sku = purchase.products.first()
            deckDatabaseRepository.enableDeck(sku)
            deckDatabaseRepository.enableDeckBundle(sku)
            deckDatabaseRepository.enableSubscription(sku)
            trackItem(context, sku, 0F, "")
            acknowledgePurchases(completedPurchases)
            onComplete?.invoke(RESPONSE_CODE_OK)
        } else if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            onComplete?.invoke(RESPONSE_CODE_OK)
        } else if (result.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            TrackingHelper.getInstance(context).trackSubscriptionError("user_cancel")
            onComplete?.invoke(RESPONSE_CODE_ERROR_CANCELED)
        } else if (result.responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
            TrackingHelper.getInstance(context).trackSubscriptionError("service_unavailable")
            onComplete?.invoke(RESPONSE_CODE_ERROR_SERVICE_UNAVAILABLE)
        } else if (result.responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            TrackingHelper.getInstance(context).trackSubscriptionError("billing_unavailable")
            onComplete?.invoke(RESPONSE_CODE_ERROR_SERVICE_UNAVAILABLE)
        } else {
            onComplete?.invoke(RESPONSE_CODE_ERROR_GENERIC)
        }
    }

    fun hasUnlockedAllContent() = deckDatabaseRepository.hasUnlockedAllContent()

    fun enableDeckOrBundle(sku: String) = deckDatabaseRepository.enableDeckOrBundle(sku)

    fun disableDeckOrBundle(sku: String) = deckDatabaseRepository.disableDeckOrBundle(sku)

    fun numberOfPurchasedDecks() = deckDatabaseRepository.getNumberOfPurchasedDecks()

    fun getWeeklySubscriptionDetails(): ProductDetails? =
        getSubscriptionDetails("$SKU_WEEKLY_BASE_ID${LocaleHelper.getCurrentLocale(context)}")

    fun getWeeklySubscriptionFormattedPrice(hasFreeTrial: Boolean): String? {
        // The free-trial offer starts with a free phase, so its price is the last (paid) phase.
        return getWeeklyOffer(hasFreeTrial)?.pricingPhases?.pricingPhaseList?.lastOrNull()?.formattedPrice
    }

    fun getMonthlySubscriptionDetails(): ProductDetails? =
        getSubscriptionDetails("$SKU_MONTHLY_BASE_ID${LocaleHelper.getCurrentLocale(context)}")

    /**
     * The elvis return gives null when the product is not in the cache.
     */
    fun getMonthlySubscriptionFormattedPrice(): String? {
        return getSubscriptionFormattedPrice(getMonthlySubscriptionDetails() ?: return null)
    }

    fun getYearlySubscriptionDetails(): ProductDetails? =
        getSubscriptionDetails("$SKU_YEARLY_BASE_ID${LocaleHelper.getCurrentLocale(context)}")

    fun getYearlySubscriptionFormattedPrice(): String? {
        return getSubscriptionFormattedPrice(getYearlySubscriptionDetails() ?: return null)
    }

    /**
     * Needs the caller's flag and more than one weekly offer. The offer ids are concatenated and
     * searched for the substring; for example, ids "a" and "x-freetrial" become "ax-freetrial",
     * which matches.
     */
    fun eligibleToWeeklyFreeTrial(hasFreeTrial: Boolean): Boolean {
        val weeklySub = getWeeklySubscriptionDetails()
        val offerDetails = weeklySub?.subscriptionOfferDetails
        if (hasFreeTrial && offerDetails != null && offerDetails.size > 1) {
            return offerDetails.mapNotNull { it.offerId }.reduce { acc, s -> acc + s }.contains("freetrial")
        }
        return false
    }

    /**
     * Null when the weekly product is missing or has no offer list.
     */
    private fun getWeeklyOffer(hasFreeTrial: Boolean): ProductDetails.SubscriptionOfferDetails? =
        getWeeklySubscriptionDetails()?.subscriptionOfferDetails?.let { pickOffer(it, hasFreeTrial) }

    // The free-trial offer (or the plain one when hasFreeTrial is false), else the first offer.
    private fun pickOffer(offers: List<ProductDetails.SubscriptionOfferDetails>, hasFreeTrial: Boolean) =
        offers.firstOrNull { (it.offerId?.contains("freetrial") == true) == hasFreeTrial } ?: offers.firstOrNull()

    /**
     * Returns null both when nothing is cached and when no cached product has this id.
     */
    private fun getSubscriptionDetails(id: String): ProductDetails? {
        if (skuDetails.isNullOrEmpty()) {
            return null
        }
        return skuDetails!!.firstOrNull { it.productId == id }
    }

    /**
     * Takes the first pricing phase of the last offer; null when there are no offers or phases.
     */
    private fun getSubscriptionFormattedPrice(details: ProductDetails): String? {
        val pricingPhases = details.subscriptionOfferDetails?.lastOrNull()?.pricingPhases?.pricingPhaseList
        return pricingPhases?.firstOrNull()?.formattedPrice
    }

    /**
     * Returns false and logs to Crashlytics when the query is not OK, and also when the client is
     * null, because the null result's code is not OK.
     */
    private suspend fun restoreSubscriptions(): Boolean {
        val subscriptions = billingClient?.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build(),
        )
        if (subscriptions?.billingResult?.responseCode != BillingClient.BillingResponseCode.OK) {
            FirebaseCrashlytics.getInstance().recordException(Exception("Restore Subscriptions Failed, code=${subscriptions?.billingResult?.responseCode}"))
            return false
        }
        // Pending subscriptions are ignored, just as in onPurchasesUpdated.
        val completedSubscriptions = subscriptions.purchasesList.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        var hasActiveSubscription = false
        // Only ids for the current locale are checked. A subscription owned under another locale's
        // id does not match, so the else branch below disables subscriptions.
        getProductListIds().filter {
            it.endsWith(LocaleHelper.getCurrentLocale(context))
        }.filter {
            completedSubscriptions.map { purchase -> purchase.products.contains(it) }.contains(true)
        }.forEach {
            deckDatabaseRepository.enableSubscription(it)
            hasActiveSubscription = true
        }
        // Acknowledgement covers all completed subscriptions, but only when at least one matched.
        if (hasActiveSubscription) {
            acknowledgePurchases(completedSubscriptions)
        } else {
            deckDatabaseRepository.disableAllSubscription() // disable subscription if there is no active one.
        }
        return true
    }

    /**
     * Enables every product of each purchased in-app item. Nothing is acknowledged here, unlike
     * the subscription path.
     */
    private suspend fun restoreOneTimePurchasedItems(): Boolean {
        val inAppPurchases = billingClient?.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build(),
        )
        if (inAppPurchases?.billingResult?.responseCode != BillingClient.BillingResponseCode.OK) {
            FirebaseCrashlytics.getInstance().recordException(Exception("Restore InApp Failed, code=${inAppPurchases?.billingResult?.responseCode}"))
            return false
        }
        inAppPurchases?.purchasesList?.filter {
            it?.purchaseState == Purchase.PurchaseState.PURCHASED
        }?.forEach { purchase ->
            purchase?.products?.forEach { productId ->
                deckDatabaseRepository.enableDeckOrBundle(productId)
            }
        }
        return true
    }

    /**
     * hasFreeTrial defaults to true, so monthly and yearly pick the free-trial offer first when
     * one exists.
     */
    private fun subscribe(
        subscriptionId: String,
        activity: Activity,
        onComplete: (Int) -> Unit,
        hasFreeTrial: Boolean = true, // monthly and yearly keep the free-trial offer first, if any
    ) {
        // Add-to-cart is tracked before any check, so it is also recorded for attempts that fail
        // below.
        TrackingHelper.getInstance(context).trackAddToCart(subscriptionId)
        if (serviceConnected.not()) {
            TrackingHelper.getInstance(context).trackSubscriptionError("service_not_connected")
            onComplete(RESPONSE_CODE_ERROR_SERVICE_UNAVAILABLE)
            return
        }
        var skuDetails: ProductDetails?
        try {
            // first throws when no cached product has this id, and that lands in the sku_unknown
            // branch. A null cache yields null instead and reaches the sku_null check.
            skuDetails = this@BillingManager.skuDetails?.first { it.productId == subscriptionId }
        } catch (e: Exception) {
            TrackingHelper.getInstance(context).trackSubscriptionError("sku_unknown")
            onComplete(RESPONSE_CODE_ERROR_GENERIC)
            return
        }
        if (skuDetails == null) {
            TrackingHelper.getInstance(context).trackSubscriptionError("sku_null")
            onComplete(RESPONSE_CODE_ERROR_GENERIC)
            return
        }
        // Stored before the offer checks, so a later purchase update reports to this callback even
        // if this attempt returns early.
        this.onComplete = onComplete
        val subscriptionOfferDetails = skuDetails.subscriptionOfferDetails
        if (subscriptionOfferDetails == null) {
            onComplete(RESPONSE_CODE_ERROR_SERVICE_UNAVAILABLE)
            return
        }
        // pickOffer selects the offer whose token the billing flow needs; null here means the
        // product has no offers to pick from.
        val hashCode = pickOffer(subscriptionOfferDetails, hasFreeTrial)?.offerToken
        if (hashCode == null) {
            onComplete(RESPONSE_CODE_ERROR_GENERIC)
            return
        }
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(
                listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(skuDetails)
                        .setOfferToken(hashCode)
                        .build(),
                ),
            ).build()
        billingClient?.launchBillingFlow(activity, billingFlowParams)
        // Set only after the launch call, so early returns above leave the previous value
        // unchanged.
        currentSkuSubscription = subscriptionId
    }

    /**
     * Asks for all 15 subscription ids: 5 locales times 3 periods.
     */
    private suspend fun queryAvailableProducts(): Boolean {
        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(getProductList())
                .build()

        val skuDetailsResult = billingClient?.queryProductDetails(queryProductDetailsParams)
        // A failed or empty query keeps the old cache, so a previously loaded list survives the
        // failure.
        if ((skuDetailsResult?.billingResult?.responseCode == BillingClient.BillingResponseCode.OK).not() ||
            skuDetailsResult?.productDetailsList.isNullOrEmpty()
        ) {
            TrackingHelper.getInstance(context).trackSubscriptionError("query_sku_failed")
            return false
        }
        this.skuDetails = skuDetailsResult?.productDetailsList ?: return false
        // Each fetched product is also pushed into the repository.
        this.skuDetails?.forEach { deckDatabaseRepository.updateSubscription(it) }
        return true
    }

    /**
     * Already acknowledged purchases are skipped. A failing acknowledgement is queued once for a
     * single retry whose result is ignored.
     */
    private fun acknowledgePurchases(purchases: List<Purchase>) {
        val shouldRetryAcknowledgePurchases = mutableListOf<Purchase>()
        purchases.forEach {
            if (it.isAcknowledged.not()) {
                acknowledgePurchase(it) { billingResult ->
                    if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                        TrackingHelper.getInstance(context).trackSubscriptionError("acknowledge_failed")
                        shouldRetryAcknowledgePurchases.add(it)
                    }
                }
            }
        }
        // Retry 1 time
        if (shouldRetryAcknowledgePurchases.isNotEmpty()) {
            shouldRetryAcknowledgePurchases.forEach {
                acknowledgePurchase(it) {}
            }
        }
    }

    /**
     * Does nothing, and never calls back, when the client is null.
     */
    private fun acknowledgePurchase(
        purchase: Purchase,
        callback: AcknowledgePurchaseResponseListener,
    ) {
        billingClient?.acknowledgePurchase(
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build(),
        ) { callback.onAcknowledgePurchaseResponse(it) }
    }

    private fun getProductList(): List<QueryProductDetailsParams.Product> {
        return getProductListIds().map {
            getProduct(it)
        }
    }

    /**
     * Order is locale by locale, each with weekly, monthly and yearly; restoreSubscriptions
     * filters these by locale suffix.
     */
    private fun getProductListIds(): List<String> {
        val subscriptionsIdsByLocale = mutableListOf<String>()
        listOf("fr", "en", "de", "es", "it").forEach {
            subscriptionsIdsByLocale.add("$SKU_WEEKLY_BASE_ID$it")
            subscriptionsIdsByLocale.add("$SKU_MONTHLY_BASE_ID$it")
            subscriptionsIdsByLocale.add("$SKU_YEARLY_BASE_ID$it")
        }
        return subscriptionsIdsByLocale
    }

    /**
     * Every product is queried as a subscription type, so one-time items never appear in the
     * cached details.
     */
    private fun getProduct(id: String): QueryProductDetailsParams.Product {
        return QueryProductDetailsParams.Product.newBuilder()
            .setProductId(id)
            .setProductType(BillingClient.ProductType.SUBS)
            .build()!!
    }

    /**
     * Reports the purchase with whatever price and currency are passed; onPurchasesUpdated passes
     * 0 and an empty currency.
     */
    private fun trackItem(
        context: Context,
        sku: String,
        price: Float,
        currency: String,
    ) {
        TrackingHelper.getInstance(context).trackPurchase(sku, price, currency)
    }
}
