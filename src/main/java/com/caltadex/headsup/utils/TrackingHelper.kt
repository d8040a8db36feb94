/*
 * Sends app analytics events to three SDKs at once: Firebase Analytics, the Facebook app events
 * logger and AppsFlyer. getInstance creates one shared TrackingHelper and fills in the three SDK
 * handles and the application context. Most public track methods build a Bundle of event-specific
 * keys and hand it to trackEvent. trackEvent copies the bundle with fullParams, sends it to all
 * three SDKs, and converts it to a map with mapParams for AppsFlyer. Purchase and add-to-cart
 * events skip trackEvent because each SDK expects its own parameter shape there, and every send
 * path swallows exceptions so that callers never see analytics failures.
 */
package com.caltadex.headsup.utils

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import com.appsflyer.AppsFlyerLib
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.caltadex.headsup.data.models.Deck
import com.caltadex.headsup.data.models.PlayCard
import com.caltadex.headsup.data.models.PlayingDeck
import java.math.BigDecimal
import java.util.Currency
import java.util.HashMap

class TrackingHelper {

    /**
     * These lateinit handles are set only in buildHelper. On a helper made with the plain
     * constructor, a track call hits UninitializedPropertyAccessException, which the catch blocks
     * swallow.
     */
    lateinit var firebaseAnalytics: FirebaseAnalytics
    lateinit var fbLogger: AppEventsLogger
    lateinit var appsFlyerLib: AppsFlyerLib
    /**
     * Holds the application context rather than the caller's context, so the shared helper does
     * not keep an Activity alive. trackEvent skips AppsFlyer while this is null.
     */
    var context: Context? = null

    companion object {
        @Volatile private var instance: TrackingHelper? = null

        /**
         * This is double-checked locking. The fast path returns an existing instance without
         * locking, and the second check inside synchronized stops two racing threads from each
         * building a helper. The context argument is used only by the first successful call.
         */
        fun getInstance(context: Context) =
            instance ?: synchronized(this) {
                instance ?: buildHelper(context).also { instance = it }
            }

        private fun buildHelper(context: Context) = TrackingHelper().apply {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            fbLogger = AppEventsLogger.newLogger(context)
            appsFlyerLib = AppsFlyerLib.getInstance()
            this.context = context.applicationContext
        }
    }

    fun trackDeckPlayed(deck: Deck) {
        val params = Bundle()
        params.putInt("id", deck.id)
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, deck.name)
        trackEvent("deck_played", params)
    }

    fun trackPlayedOnce(deckId: Int) {
        val params = Bundle()
        params.putInt("id", deckId)
        trackEvent("Played Once", params)
    }

    /**
     * result is passed through as given, and score is read from playingDeck at the moment of the
     * call.
     */
    fun trackCuePlayed(playingDeck: PlayingDeck, card: PlayCard, result: String) {
        val params = Bundle()
        params.putInt("deck_id", playingDeck.deck.id)
        params.putString("deck", playingDeck.deck.name)
        params.putInt("score", playingDeck.score)
        params.putString("clue", card.name)
        params.putInt("clue_id", card.id)
        params.putString("result", result)
        trackEvent("clue_played", params)
    }

    fun trackDeckQuit(playingDeck: PlayingDeck) {
        val params = Bundle()
        params.putInt("id", playingDeck.deck.id)
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, playingDeck.deck.name)
        params.putInt("score", playingDeck.score)
        trackEvent("deck_quitted", params)
    }

    fun trackSubscriptionWeeklyClicked() {
        trackEvent("subscribe_app_launched", null)
    }

    fun trackSubscriptionFullClicked(subscriptionName: String) {
        val params = Bundle()
        params.putString("subscription_type", subscriptionName)
        trackEvent("subscribe_full", params)
    }

    /**
     * The caller supplies the event name, so one method covers several custom deck actions.
     * number_of_elements is deck.elements.size, for example 0 for an empty deck.
     */
    fun trackCustomDeckAction(eventName: String, deck: Deck) {
        val params = Bundle()
        params.putString("name", deck.name)
        params.putInt("number_of_elements", deck.elements.size)
        trackEvent(eventName, params)
    }

    fun trackCustomDeckDeleted(deckName: String) {
        val params = Bundle()
        params.putString("name", deckName)
        trackEvent("delete_custom_deck", params)
    }

    fun trackAppShared() {
        trackEvent("app_shared", null)
    }

    /**
     * The params are copied first, so the SDKs never share the caller's bundle, and a null params
     * becomes an empty bundle. Firebase and Facebook get the same copy. An exception from one SDK
     * stops the SDKs after it for that event and is ignored.
     */
    private fun trackEvent(eventName: String, params: Bundle?) {
        try {
            val fullParams = fullParams(params)

            firebaseAnalytics.logEvent(eventName, fullParams)
            fbLogger.logEvent(eventName, fullParams)

            // AppsFlyer's logEvent needs a context, so without one only Firebase and Facebook
            // receive the event.
            if (context != null) {
                appsFlyerLib.logEvent(context as Context, eventName, mapParams(fullParams))
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Logs one purchase to each SDK in that SDK's own format. Currency.getInstance throws for a
     * code that is not an ISO 4217 currency before anything is sent, and the catch then drops the
     * whole purchase.
     */
    fun trackPurchase(sku: String, price: Float, currency: String) {
        val dPrice = price.toDouble()
        try {
            // Firebase's purchase event lists items as an array of bundles. Here there is a single
            // item carrying only the sku.
            val ecoParams = Bundle().apply { putString(FirebaseAnalytics.Param.ITEM_ID, sku) }

            val firebaseParams = Bundle()
            firebaseParams.putString("currency", Currency.getInstance(currency).currencyCode)
            firebaseParams.putDouble("value", dPrice)
            firebaseParams.putParcelableArray(
                    FirebaseAnalytics.Param.ITEMS,
                    arrayOf<Parcelable>(ecoParams)
            )

            firebaseAnalytics.logEvent(
                    FirebaseAnalytics.Event.PURCHASE,
                    fullParams(firebaseParams)
            )

            // Facebook takes a BigDecimal amount, and the price goes from Float to Double first.
            // For example, 4.99f becomes 4.989999771118164 here rather than exactly 4.99.
            val value = BigDecimal.valueOf(dPrice)

            val fbParams = Bundle()
            fbParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, sku)
            fbParams.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency)
            fbParams.putString(
                    AppEventsConstants.EVENT_PARAM_CONTENT_TYPE,
                    "subscription"
            )

            fbLogger.logPurchase(value, Currency.getInstance(currency), fullParams(fbParams))

            appsFlyerLib.logEvent(
                    context,
                    "af_purchase",
                    mapOf(
                            "af_revenue" to price,
                            "af_content_type" to "subscription,",
                            "af_content_id" to sku,
                            "af_currency" to currency
                    )
            )
        } catch (ignored: Exception) {
        }
    }

    /**
     * Only Facebook receives add-to-cart; Firebase and AppsFlyer are not called.
     */
    fun trackAddToCart(sku: String) {
        try {
            val fbParams = Bundle()
            fbParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, sku)
            fbParams.putString(
                    AppEventsConstants.EVENT_PARAM_CONTENT_TYPE,
                    "subscription"
            )

            fbLogger.logEvent(
                    AppEventsConstants.EVENT_NAME_ADDED_TO_CART,
                    fullParams(fbParams)
            )
        } catch (ignored: Exception) {
        }
    }

    fun trackSubscriptionError(type: String) {
        val params = Bundle()
        params.putString("type", type)
        trackEvent("subscription_error", params)
    }

    /**
     * Always returns a new bundle: a shallow copy of params, or an empty bundle when params is
     * null.
     */
    private fun fullParams(params: Bundle?) = Bundle().also { full ->
        params?.also { f -> full.putAll(f) }
    }

    // Copies the bundle into a map, skipping null values
    private fun mapParams(params: Bundle?): HashMap<String, Any>? {
        // Returns null only for a null bundle. trackEvent always passes the bundle from
        // fullParams, so AppsFlyer always gets a map, which is empty when no params were given.
        if (params != null) {
            val map = HashMap<String, Any>()
            for (key in params.keySet()) {
                params[key]?.let { map[key] = it }
            }
            return map
        }
        return null
    }
}
