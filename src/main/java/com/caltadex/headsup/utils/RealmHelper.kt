/*
 * Stores and queries the app's decks, deck bundles and subscriptions in the default Realm through
 * static companion methods. setDefaultConfiguration must run first, since every method opens the
 * default instance through safeRealm, which wraps writes in a transaction, runs reads directly,
 * discards any exception and always closes the instance. Reads copy results out of Realm so
 * callers get detached objects that outlive the closed instance. Purchase changes cascade onto the
 * decks' bought flags, and popDeckCard tracks per-card play state, resetting it once a deck runs
 * out.
 */
package com.caltadex.headsup.utils

import android.content.Context
import com.caltadex.headsup.data.models.Deck
import com.caltadex.headsup.data.models.DeckBundle
import com.caltadex.headsup.data.models.DeckElement
import com.caltadex.headsup.data.models.Subscription
import io.realm.Realm
import io.realm.RealmConfiguration
import java.io.InputStream
import java.util.Date

class RealmHelper {
    companion object {

        /**
         * Realm must be initialised with a context before any default instance can be opened. The
         * configuration deletes the database instead of migrating on a schema change, so seeded
         * JSON data and purchase flags have to be loaded again afterwards.
         */
        fun setDefaultConfiguration(context: Context) {
            Realm.init(context)
            val config = RealmConfiguration.Builder()
                    .deleteRealmIfMigrationNeeded()
                    .allowWritesOnUiThread(true).build()
            Realm.setDefaultConfiguration(config)
        }

        //region JSON management

        fun saveJsonDecks(json: InputStream) {
            // Reads the stream as a JSON array and upserts every deck by primary key in one
            // transaction; if parsing fails, the whole batch is cancelled and the error is
            // discarded.
            safeRealm(true) { realm ->
                realm.createOrUpdateAllFromJson(Deck::class.java, json)
            }
        }

        fun saveJsonSubscriptions(json: InputStream) {
            safeRealm(true) { realm ->
                realm.createOrUpdateAllFromJson(Subscription::class.java, json)
            }
        }

        fun saveJsonBundles(json: InputStream) {
            safeRealm(true) { realm ->
                realm.createOrUpdateAllFromJson(DeckBundle::class.java, json)
            }
        }

        //endregion

        //region Get data

        fun getDeck(id: Int): Deck? {
            // The lambda returns Unit, so the result is captured in this variable and stays null
            // if the query throws.
            var deck: Deck? = null
            safeRealm(false) { realm ->
                deck = realm.copyFromRealm(realm.where(Deck::class.java)
                        .equalTo("id", id)
                        .findFirst())
            }
            return deck
        }

        /**
         * Returns a random card from the deck and adds it to played cards.
         */
        fun popDeckCard(deckId: Int): DeckElement? {
            var deckElement: DeckElement? = null
            val deck = getDeck(deckId) ?: return deckElement
            // Works on the detached copy from getDeck: a deck with three cards, two of them
            // played, leaves one candidate here.
            var elements = deck.elements.filter { !it.played }
            if (elements.isEmpty()) {
                // The limited free deck never recycles its cards; once every card is played it
                // yields no more.
                if (deckId == Deck.kLimitedFreeDeckId) return null
                resetDeckPlayed(deckId)
                // Other decks are reset in storage and then drawn from the full card list.
                elements = deck.elements
            }
            // Shuffling the index list and taking its first entry picks one candidate uniformly at
            // random; a deck with no cards yields none.
            val indices = elements.indices.toMutableList()
            indices.shuffle()

            deckElement = elements[indices.firstOrNull() ?: return null]
            // Marks the drawn card as played in its own write transaction, separate from the read
            // above.
            deckCardPlayed(deckId, deckElement.id)
            return deckElement
        }

        /**
         * Returns true if either the single or the multi all-SKU bundle exists and is marked
         * bought.
         */
        fun fullBundleUnlock(allSkusBundleId: String?, allSkusMultiBundleId: String?): Boolean {
            var isFullBundleUnlocked = false
            safeRealm(false) {
                val allSkusMonoBundle = it.where(DeckBundle::class.java)
                        .equalTo("productId", allSkusBundleId)
                        .findFirst()
                if (allSkusMonoBundle != null && allSkusMonoBundle.bought) {
                    isFullBundleUnlocked = true
                }

                val allSkusMultiBundle = it.where(DeckBundle::class.java)
                        .equalTo("productId", allSkusMultiBundleId)
                        .findFirst()
                if (allSkusMultiBundle != null && allSkusMultiBundle.bought) {
                    isFullBundleUnlocked = true
                }
            }
            return isFullBundleUnlocked
        }
        //endregion

        //region Update data

        fun enableDeck(sku: String, enabled: Boolean = true): Boolean {
            // Becomes true only when a deck with this productId exists, and that deck is then
            // marked bought (or locked again when enabled is false).
            var deckEnabled = false
            safeRealm(true) { realm ->
                realm.where(Deck::class.java)
                        .equalTo("productId", sku)
                        .findFirst()?.apply {
                            bought = enabled
                            deckEnabled = true
                        }
            }

            return deckEnabled
        }

        fun enableDeck(id: Int, enabled: Boolean = true) {
            safeRealm(true) { realm ->
                realm.where(Deck::class.java)
                        .equalTo("id", id)
                        .findFirst()?.bought = enabled
            }
        }

        /**
         * Sets every deck's bought flag; revoking also clears every bundle's bought flag, while
         * granting leaves bundles untouched.
         */
        fun enableAllDecks(enabled: Boolean) {
            safeRealm(true) { realm ->
                val decks = realm.where(Deck::class.java).findAll()
                for (d in decks) {
                    d.bought = enabled
                }
                if (!enabled) {
                    val bundles = realm.where(DeckBundle::class.java).findAll()
                    for (b in bundles) {
                        b.bought = false
                    }
                }
            }
        }

        fun enableSubscription(sku: String) {
            safeRealm(true) { realm ->
                realm.where(Subscription::class.java)
                        .equalTo("productId", sku)
                        .findFirst()?.subscribed = true
            }
            // Runs after the subscription transaction has committed, because safeRealm opens a
            // separate transaction for each call.
            enableAllDecks(true)
        }

        fun disableAllSubscriptions() {
            safeRealm(true) { realm ->
                for (s in realm.where(Subscription::class.java).findAll()) {
                    s?.subscribed = false
                }
            }
            enableAllDecks(false)
        }

        /**
         * Does nothing when no subscription has this productId.
         */
        fun updateSubscription(sku: String, price: Float, currency: String, formattedPrice: String) {
            safeRealm(true) { realm ->
                val purchase = realm.where(Subscription::class.java)
                        .equalTo("productId", sku)
                        .findFirst()
                purchase?.price = price
                purchase?.currency = currency
                purchase?.formattedPrice = formattedPrice
            }
        }

        fun enableDeckBundle(sku: String, isForAllDecks: Boolean, enabled: Boolean = true): Boolean {
            var deckEnabled = false
            // Deck ids are gathered inside the transaction so that the decks can be unlocked
            // afterwards in their own transactions.
            var allDecksIds = mutableListOf<Int>()
            // contains matches any bundle whose productId includes sku as a substring, and the
            // first such bundle is used.
            safeRealm(true) { realm ->
                realm.where(DeckBundle::class.java)
                        .contains("productId", sku)
                        .findFirst()?.apply {
                            bought = enabled
                            for (deckId in decks) {
                                allDecksIds.add(deckId)
                            }
                            deckEnabled = true
                        }
            }

            // An all-decks bundle switches every deck to the new state; otherwise only the
            // bundle's listed decks are marked bought.
            if (isForAllDecks) {
                enableAllDecks(enabled)
            }
            else {
                for (deckId in allDecksIds) {
                    enableDeck(deckId, enabled)
                }
            }

            return deckEnabled
        }

        /**
         * Replaces any stored deck that has the same primary key, so saving an edited custom deck
         * overwrites it.
         */
        fun insertOrUpdateCustomDeck(deck: Deck) {
            safeRealm(true) { realm ->
                realm.insertOrUpdate(deck)
            }
        }

        fun deleteCustomDeck(id: Int) {
            safeRealm(true) { realm ->
                realm.where(Deck::class.java)
                        .equalTo("id", id)
                        .findFirst()?.deleteFromRealm()
            }
        }

        fun getCustomDecks(): List<Deck> {
            var customDecks: List<Deck> = emptyList()
            safeRealm(false) { it ->
                customDecks = it.copyFromRealm(it.where(Deck::class.java)
                        .equalTo("isCreatedByUser", true)
                        .findAll())
            }
            return customDecks
        }

        /**
         * Only user-created decks are checked, with equalTo's default case-sensitive exact match.
         */
        fun customDeckNameAvailable(name: String): Boolean {
            var isNameAvailable = true
            safeRealm(false) {
                isNameAvailable = it.where(Deck::class.java)
                        .equalTo("isCreatedByUser", true)
                        .equalTo("name", name)
                        .findFirst() == null
            }

            return isNameAvailable
        }

        /**
         * A deck is included only when it is flagged both bought and free.
         */
        fun getPurchasedDecks(): List<Deck> {
            var purchasedDecks: List<Deck> = emptyList()
            safeRealm(false) { it ->
                purchasedDecks = it.copyFromRealm(it.where(Deck::class.java)
                                                    .equalTo("bought", true)
                                                    .equalTo("free", true)
                                                    .findAll())
            }
            return purchasedDecks
        }

        /**
         * Counts every bought deck, whatever its free flag.
         */
        fun getPurchaseDecksCount(): Int {
            var purchasedDeckCount = 0
            safeRealm(false) { it ->
                purchasedDeckCount = it.where(Deck::class.java)
                        .equalTo("bought", true)
                        .findAll().size
            }
            return purchasedDeckCount
        }

        /**
         * Return all deck bundles
         */
        fun getAllBundles(): List<DeckBundle> {
            var bundles: List<DeckBundle> = emptyList()
            safeRealm(false) { it ->
                bundles = it.copyFromRealm(it.where(DeckBundle::class.java)
                        .findAll())
            }
            return bundles
        }

        /**
         * Return all subscriptions
         */
        fun getAllSubscriptions(): List<Subscription> {
            var subs: List<Subscription> = emptyList()
            safeRealm(false) { it ->
                subs = it.copyFromRealm(it.where(Subscription::class.java)
                        .findAll())
            }
            return subs
        }

        /**
         * True as soon as at least one stored subscription is flagged subscribed.
         */
        fun isSubscriptionActive(): Boolean {
            var active = false
            safeRealm(false) { it ->
                val results = it.where(Subscription::class.java)
                        .equalTo("subscribed", true)
                        .findAll()

                active = results.isNotEmpty()
            }
            return active
        }

        fun updateDeckLastPlayedDate(id: Int, date: Date) {
            safeRealm(true) {
                it.where(Deck::class.java)
                        .equalTo("id", id)
                        .findFirst()?.lastPlayedDate = date
            }
        }

        /**
         * Clears every card's played flag so that popDeckCard can draw from the whole deck again.
         */
        fun resetDeckPlayed(id: Int) {
            safeRealm(true) { realm ->
                realm.where(Deck::class.java)
                        .equalTo("id", id)
                        .findFirst()?.apply {
                    for (e in elements) {
                        e.played = false
                    }
                }
            }
        }

        fun deckCardPlayed(id: Int, cardId: Int) {
            safeRealm(true) { realm ->
                realm.where(Deck::class.java)
                        .equalTo("id", id)
                        .findFirst()?.apply {
                    // first throws when no card has cardId, which cancels the transaction, and
                    // safeRealm discards the exception.
                    elements?.first { cardId == it.id }?.played = true
                }
            }
        }

        fun clear() {
            // The custom decks are copied out before deleteAll so that they can be inserted again
            // in the same transaction.
            val customDecks = getCustomDecks()
            safeRealm(true) {
                it.deleteAll()
                it.insertOrUpdate(customDecks)
            }
        }

        //endregion

        //region Tools

        private fun safeRealm(writeOperation: Boolean, function: (realm: Realm) -> Unit) {
            // Each call gets its own instance and closes it in finally, so managed objects must
            // not escape the lambda.
            val realm = Realm.getDefaultInstance()
            try {
                if (writeOperation) {
                    // executeTransaction commits when the block returns and cancels if it throws,
                    // before the exception reaches the catch below.
                    realm.executeTransaction {
                        function(it)
                    }
                }
                else {
                    function(realm)
                }
            } catch (e: Exception) {
                // do nothing
            } finally {
                realm.close()
            }
        }
        //endregion
    }
}
