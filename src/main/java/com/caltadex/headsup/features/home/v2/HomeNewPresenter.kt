/*
 * Builds the home screen's rows from stored Realm decks and two bundled JSON resources, and
 * handles deck taps and weekly subscription purchases. start() computes the rows, pushes them to
 * the view, records the subscription status and shows or hides the subscription view. refresh()
 * reruns start() only when the subscription status or the purchased-deck count has changed. bind()
 * must come before start(), because every view call is skipped while the view is null.
 */
package com.caltadex.headsup.features.home.v2

import android.app.Activity
import android.content.res.Resources
import android.os.Handler
import android.os.Looper

import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import com.caltadex.headsup.R
import com.caltadex.headsup.data.models.Deck
import com.caltadex.headsup.data.repository.CustomDeckRepository
import com.caltadex.headsup.utils.RealmHelper
import com.caltadex.headsup.utils.RemoteConfigHelper
import com.caltadex.headsup.utils.billing.BillingManager

import io.realm.Realm

import java.io.InputStreamReader

class HomeNewPresenter(private val billingManager: BillingManager,
                       private val customDeckRepository: CustomDeckRepository,
                       private val gson: Gson,
                       private val resources: Resources) : HomeNewContract.Presenter {


    /**
     * Set by bind() and cleared by unbind(); while it is null, view updates are silently dropped.
     */
    private var view: HomeNewContract.View? = null

    /**
     * Stays false until the first start() has finished, so only that first call animates the
     * subscription view.
     */
    private var isStarted = false

    /**
     * Written by computeItems() and compared in refresh() to detect new purchases.
     */
    private var lastNumberOfPurchasedDecks: Int = 0

    private var lastSubscribedStatus: Boolean = false

    /**
     * A custom-deck row is built with true only while the number of custom decks is below this.
     */
    private var maxCustomDecks: Int = 10

    /**
     * This is an exact list index, checked only before each category is added. For example, with
     * the free row at 0 and one row per category, the custom row lands at index 5.
     */
    private var customDeckPositionWithinCategories: Int = 5

    /**
     * If the free row exists, purchased decks follow it at index 1. Without it, they follow the
     * first category.
     */
    private var purchaseDeckPositionWithinCategories: Int = 1

    private var purchasedOrFreeDecks: List<Deck>? = null

    override fun start() {
        val items = computeItems()
        view?.showItems(items)
        lastSubscribedStatus = billingManager.hasUnlockedAllContent()
        handleSubscriptionView()
        // This is set after handleSubscriptionView() so that the first call still sees false and
        // animates.
        isStarted = true
    }

    override fun refresh() {
        if (lastSubscribedStatus != billingManager.hasUnlockedAllContent() || lastNumberOfPurchasedDecks != billingManager.numberOfPurchasedDecks()) {
            start()
        }
    }

    override fun bind(view: HomeNewContract.View) {
        this.view = view
    }

    override fun unbind() {
        view = null
    }

    override fun deckClicked(id: Int) {
        if (customDeckRepository.isDeckCustom(id)) {
            view?.showCustomDeckLaunch(id)
        } else {
            view?.showDeckRules(id)
        }
    }

    override fun subscribe(activity: Activity) {
        billingManager.subscribeWeekly(
                activity,
                RemoteConfigHelper.getInstance().subscriptionWeeklyHasFreeTrial(activity)
        ) { result ->
            Handler(Looper.getMainLooper()).post {
                // Posted to the main looper so that refresh() and the view calls run on the main
                // thread. Result 0 re-checks state, result 1 does nothing, and any other code
                // shows an error.
                when (result) {
                    0 -> refresh()
                    1 -> {
                    }
                    else -> view?.showSubscriptionError()
                }
            }
        }
    }

    private fun computeItems(): List<HomeItem> {
        val items = mutableListOf<HomeItem>()
        // The instance stays open until every deck lookup below is done, and it is closed before
        // returning.
        val realm = Realm.getDefaultInstance()
        val decks = realm.where(Deck::class.java).findAll()

        val categories = loadCategories()
        val frees = loadFreeDecks()
        val customDecks = customDeckRepository.fetchCustomDecks()
        lastNumberOfPurchasedDecks = RealmHelper.getPurchaseDecksCount()

        // 0. Handle free decks
        if (!billingManager.hasUnlockedAllContent() && frees.size >= 2) {
            // Both free decks must be found by product id. Otherwise no free row is added and
            // every later index shifts down by one.
            val freeDeck1 = decks.firstOrNull { it.productId == frees[0].deck }
            val freeDeck2 = decks.firstOrNull { it.productId == frees[1].deck }
            if (freeDeck1 != null && freeDeck2 != null) {
                val freeItem = HomeItemFree(freeDeck1, frees[0].image, freeDeck2, frees[1].image)
                items.add(freeItem)
            }
        }

        // 1. Populate categories
        for (category in categories) {
            // Each row takes its background from the color of the row before it; the first row
            // gets null.
            var backgroundColor = computeItemBackgroundColor(items)

            // 2. "Add custom decks" or "New custom deck"
            if (items.size == customDeckPositionWithinCategories) {
                if (customDecks.isEmpty()) {
                    items.add(HomeItemCreateYourDeckEmpty(backgroundColor))
                } else {
                    items.add(HomeItemCreateYourDeck(customDecks, customDecks.size < maxCustomDecks, backgroundColor))
                }
                // Recomputed so that the next row picks up the custom row's fixed color.
                backgroundColor = computeItemBackgroundColor(items)
            }

            // 3. Purchased decks line
            if (items.size == purchaseDeckPositionWithinCategories && !billingManager.hasUnlockedAllContent() && lastNumberOfPurchasedDecks > 0) {
                // Purchased decks
                val purchased = mutableListOf<Deck>().apply {
                    // Comparing with true also skips decks whose bought value is null.
                    decks.forEach { if (it.bought == true) add(it) }
                }
                // Most recently played decks come first.
                val purchasedSorted = purchased.sortedByDescending { it.lastPlayedDate }

                // Insert it only if you have items
                if (purchasedSorted.isNotEmpty()) {
                    // A fixed category with an empty decks list, because the purchased decks are
                    // passed to the item directly.
                    val category = HomeNewCategory(
                            "Mes thèmes",
                            null,
                            "#58B0D0",
                            "#FFFFFF",
                            null,
                            emptyList())
                    val item = HomeItemCategory(category, purchasedSorted, backgroundColor)
                    items.add(item)
                    backgroundColor = computeItemBackgroundColor(items)
                }
            }

            // 4. Normal item for each category
            val categoryDecks = mutableListOf<Deck>()
            // Decks keep the JSON order; product ids with no stored deck are skipped.
            category.decks.forEach { product ->
                val deck = decks.firstOrNull { it.productId == product }
                if (deck != null) {
                    categoryDecks.add(deck)
                }
            }
            // A category with no matching decks adds no row, so the position checks are tried
            // again on the next category.
            if (categoryDecks.isNotEmpty()) {
                val item = HomeItemCategory(category, categoryDecks, backgroundColor)
                items.add(item)
            }
        }

        realm.close()

        return items
    }

    private fun handleSubscriptionView() {
        view?.showSubscriptionView(!billingManager.hasUnlockedAllContent(), !isStarted)
    }

    private fun computeItemBackgroundColor(items: List<HomeItem>): String? {
        if (items.isEmpty()) {
            return null
        }

        // With no else branch, this when is exhaustive over HomeItem, so a new item type needs a
        // branch here.
        return when (val item = items[items.size - 1]) {
            is HomeItemCategory -> item.content.color
            is HomeItemFree -> null
            is HomeItemCreateYourDeck, is HomeItemCreateYourDeckEmpty -> "#3E5BAB"
        }
    }

    private fun loadCategories(): Array<HomeNewCategory> {
        val ins = resources.openRawResource(R.raw.home_categories_new)
        val reader = JsonReader(InputStreamReader(ins, "UTF-8"))

        // The whole resource is parsed as one JSON array.
        return reader.use { gson.fromJson(it, Array<HomeNewCategory>::class.java) }
    }

    private fun loadFreeDecks(): Array<HomeNewCategoryFree> {
        val ins = resources.openRawResource(R.raw.home_free_new)
        val reader = JsonReader(InputStreamReader(ins, "UTF-8"))

        return reader.use { gson.fromJson(it, Array<HomeNewCategoryFree>::class.java) }
    }

}
