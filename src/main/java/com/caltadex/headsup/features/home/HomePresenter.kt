/*
 * Builds the ordered list of home sections from Realm decks, bundled JSON raw resources, billing
 * state and the custom deck repository, then pushes it to the bound view. start computes the
 * sections and records the subscription status. refresh reruns start only when that status, the
 * purchased-deck count or the stored purchased-deck list no longer match. bind must precede start.
 * Deck taps are routed either to the custom deck launch or to the rules screen.
 */
package com.caltadex.headsup.features.home

import android.content.SharedPreferences
import android.content.res.Resources
import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import com.caltadex.headsup.R
import com.caltadex.headsup.data.models.Deck
import com.caltadex.headsup.data.models.HomeCategory
import com.caltadex.headsup.data.repository.CustomDeckRepository
import com.caltadex.headsup.data.repository.FreeDeckRepository
import com.caltadex.headsup.utils.RealmHelper
import com.caltadex.headsup.utils.billing.BillingManager
import io.realm.Realm
import java.io.InputStreamReader
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class HomePresenter(
    val billingManager: BillingManager,
    val preferences: SharedPreferences,
    private val customDeckRepository: CustomDeckRepository,
    private val freeDeckRepository: FreeDeckRepository,
    private val gson: Gson,
    private val resources: Resources
) : HomeContract.Presenter {

    /**
     * Every call goes through ?., so after unbind any result is dropped instead of reaching a
     * finished activity.
     */
    var view: HomeContract.View? = null

    private var lastSubscribedStatus : Boolean = false
    private var lastNumberOfPurchasedDecks : Int = 0
    /**
     * This is set only when the purchased branch of computeSections runs and stays null otherwise,
     * which makes hasGameBeenPlayed return false.
     */
    private var purchasedOrFreeDecks: List<Deck>? = null

    override fun start() {
        if(preferences.getBoolean("shouldRestorePurchasesAfterLanguageChange", false))
            // runBlocking does not return until the launched coroutine completes, so the
            // restoration finishes before the sections are computed.
            runBlocking {
                launch {
                    restoreAfterLanguageChange(this@HomePresenter)
                }
            }

        val sections = computeSections()

        view?.showSections(sections)

        // This is recorded after the view is updated, so refresh compares against the state the
        // current sections were built from.
        lastSubscribedStatus = billingManager.hasUnlockedAllContent()
    }

    override fun bind(view: HomeContract.View) {
        this.view = view
    }

    override fun unbind() {
        view = null
    }

    override fun refresh() {
        // Example: the user subscribes on another screen, hasUnlockedAllContent turns from false
        // to true, and the rebuilt list drops the featured or limited-free section.
        if (lastSubscribedStatus != billingManager.hasUnlockedAllContent()
            || hasGameBeenPlayed()
            || lastNumberOfPurchasedDecks != billingManager.numberOfPurchasedDecks()
        ) {
            start()
        }
    }

    /**
     * Section order: limited-free or featured (only without full unlock), then most-played/free or
     * purchased, then create-your-deck, then categories, then the all-decks title and rows.
     */
    private fun computeSections(): List<HomeSection> {
        val sections = mutableListOf<HomeSection>()
        val realm = Realm.getDefaultInstance()
        val realmDecks = realm.where(Deck::class.java).findAll()

        val homeCategories = loadCategories()

        val allDecksOrderIds = loadAllDecksOrder()
        // first throws when no deck has a matching productId, so every id in home_all must exist
        // in Realm.
        val allDecks = allDecksOrderIds.map { id -> realmDecks.first { it.productId == id } }

        val customDecks = customDeckRepository.fetchCustomDecks()
        val shouldUseLimitedFreeDeckFeature = freeDeckRepository.shouldUseFreeDeckFeature()

        if (!billingManager.hasUnlockedAllContent()) {
            if (shouldUseLimitedFreeDeckFeature) {
                // A. Limited Free deck section
                sections.add(HomeSectionLimitedFreeDeck)
            } else {
                // Featured section
                val featuredDecksOrderIds = loadFeatured()
                val featuredDecks = featuredDecksOrderIds.map { id -> realmDecks.first { it.id == id } }
                // Featured decks are matched by numeric id rather than productId, and
                // home_featured needs at least two entries for these indexes.
                sections.add(HomeSectionFeatured(featuredDecks[0], featuredDecks[1]))
            }
        }

        lastNumberOfPurchasedDecks = RealmHelper.getPurchaseDecksCount()

        if (lastNumberOfPurchasedDecks == 0) {
            if (shouldUseLimitedFreeDeckFeature) {
                // B. Most played section
                val mostPlayedDeckIds = loadMostPlayed()
                val mostPlayedDecks =
                    mostPlayedDeckIds
                        .map { id -> realmDecks.first { it.productId == id } } // Find decks by productId from deck order
                        .sortedByDescending { it.maxUnlockedLevel }

                if (mostPlayedDecks.isNotEmpty())
                    sections.add(HomeSectionMostPlayed(mostPlayedDecks))
            } else {
                val freeDeckIds = loadFreeDecksOrder()
                val freeDecks =
                    freeDeckIds
                        .map { id -> realmDecks.first { it.productId == id } } // Find decks by productId from deck order
                        .sortedByDescending { it.isNew }

                if (freeDecks.any()) {
                    // Free section
                    sections.add(HomeSectionFree(freeDecks))
                }
            }
        } else {
            // Purchased section
            val purchasedDecks =
                allDecks
                    .filter { it.bought }
                    .sortedByDescending { it.isNew }
            purchasedOrFreeDecks = purchasedDecks

            if (purchasedDecks.any()) {
                sections.add(HomeSectionPurchased(purchasedDecks))
            }
        }

        if (!customDecks.isNullOrEmpty()) {
            // With the limit of 10, nine custom decks still show the add button, and ten hide it.
            val showAddButton = customDecks.size < MAX_CUSTOM_DECKS_NUMBER
            sections.add(HomeSectionCreateYourDeckNotEmpty(customDecks, showAddButton))
        } else {
            // Create your deck empty
            sections.add(HomeSectionCreateYourDeckEmpty)
        }


        homeCategories.forEach { jsonCategory ->
            val categoryDecks = jsonCategory.decks.map { id -> realmDecks.first { it.productId == id } }
            // Categories whose JSON deck list is empty get no section.
            if(categoryDecks.isNotEmpty()) {
                val category = HomeCategory(jsonCategory.label, categoryDecks)
                sections.add(HomeSectionCategory(category))
            }
        }

        // Full chunked list
        sections.add(HomeSectionAllTitle)

        // chunked(3) makes grid rows, so seven decks become rows of 3, 3 and 1.
        allDecks.chunked(3).forEach {
            sections.add(HomeSectionAllRow(it))
        }

        realm.close()

        return sections
    }

    /**
     * Restores purchases after a language change, shows an error when that fails, and clears the
     * flag that asked for it.
     */
    private suspend fun restoreAfterLanguageChange(presenter: HomePresenter) {
        if (!presenter.billingManager.restorePurchases()) {
            presenter.view?.showPurchasesRestorationError()
        }
        presenter.preferences.edit().putBoolean("shouldRestorePurchasesAfterLanguageChange", false).apply()
    }

    override fun deckClicked(id: Int) {
        // Custom deck ids open the custom launch screen; every other id opens the rules screen.
        if (customDeckRepository.isDeckCustom(id)) {
            view?.showCustomDeckLaunch(id)
        } else {
            view?.showDeckRules(id)
        }
    }

    override fun limitedFreeDeckClicked() {
        val deck = RealmHelper.getDeck(Deck.kLimitedFreeDeckId)
        // If no deck is stored under kLimitedFreeDeckId, the tap does nothing.
        deck?.let {
            view?.startLimitedFreeDeck(it)
        }
    }

    /**
     * Each loader reads one bundled raw JSON array as UTF-8 through Gson. Only loadFeatured yields
     * numeric ids; the others yield productId strings.
     */
    private fun loadCategories(): Array<JsonCategory> {
        val raw = resources.openRawResource(R.raw.home_categories)
        val reader = JsonReader(InputStreamReader(raw, "UTF-8"))
        return reader.use { gson.fromJson(it, Array<JsonCategory>::class.java) }
    }

    private fun loadFreeDecksOrder(): Array<String> {
        val raw = resources.openRawResource(R.raw.home_free)
        val reader = JsonReader(InputStreamReader(raw, "UTF-8"))
        return reader.use { gson.fromJson(it, Array<String>::class.java) }
    }

    private fun loadMostPlayed(): Array<String> {
        val raw = resources.openRawResource(R.raw.home_most_played)
        val reader = JsonReader(InputStreamReader(raw, "UTF-8"))
        return reader.use { gson.fromJson(it, Array<String>::class.java) }
    }

    private fun loadAllDecksOrder(): Array<String> {
        val raw = resources.openRawResource(R.raw.home_all)
        val reader = JsonReader(InputStreamReader(raw, "UTF-8"))
        return reader.use { gson.fromJson(it, Array<String>::class.java) }
    }

    private fun loadFeatured(): Array<Int> {
        val raw = resources.openRawResource(R.raw.home_featured)
        val reader = JsonReader(InputStreamReader(raw, "UTF-8"))
        return reader.use { gson.fromJson(it, Array<Int>::class.java) }
    }

    /**
     * Returns false when there is no stored purchased list or no fresh one. Otherwise it returns
     * true when the stored list differs from the fresh purchased decks ordered by
     * maxUnlockedLevel.
     */
    private fun hasGameBeenPlayed(): Boolean {
        val purchasedOrFreeDecks = purchasedOrFreeDecks
        if (purchasedOrFreeDecks.isNullOrEmpty()) return false

        val updatedPurchasedOrFreeDecks = RealmHelper.getPurchasedDecks()
        if (updatedPurchasedOrFreeDecks.isNullOrEmpty()) return false

        val oldOrder = purchasedOrFreeDecks
        val newOrder = updatedPurchasedOrFreeDecks.sortedByDescending { it.maxUnlockedLevel }

        return oldOrder != newOrder
    }

    companion object {
        /**
         * Caps how many custom decks can be created from home before the add button is hidden.
         */
        const val MAX_CUSTOM_DECKS_NUMBER = 10
    }

}
