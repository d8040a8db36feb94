/*
 * Tests the deck data layer against the default Realm under Robolectric. Each test starts from an
 * empty database that Manager.main().init fills again. Decks are read through RealmHelper,
 * purchases are changed through DeckDatabaseRepository and custom decks through
 * CustomDeckRepository. The bought() helper lists which of the seven known deck ids are flagged
 * bought, so every purchase check compares exact id lists. The tests rely on init keeping bought
 * and played flags across a reload, and on disabling a product clearing what enabling it set.
 */
package com.caltadex.headsup.data

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.caltadex.headsup.data.models.Deck
import com.caltadex.headsup.data.models.Manager
import com.caltadex.headsup.data.repository.CustomDeckRepository
import com.caltadex.headsup.data.repository.DeckDatabaseRepository
import com.caltadex.headsup.features.splash.SplashActivity
import com.caltadex.headsup.utils.RealmHelper
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(AndroidJUnit4::class)
class DeckDataTest {
    /**
     * A getter rather than a stored value, so every use reads the context Robolectric holds for
     * the running test.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The seven deck ids whose flags are compared. Their order is the order that bought() and the
     * load check return, so expected lists must follow it.
     */
    private val deckIds = listOf(1, 2, 3, 4, 5, 6, Deck.kLimitedFreeDeckId)
    /**
     * The !! throws if any of the seven decks is missing, so each call also checks that they all
     * exist.
     */
    private fun bought() = deckIds.filter { RealmHelper.getDeck(it)!!.bought }

    @Before
    fun load() {
        // Wipes everything before init, so no purchase, played card or custom deck from another
        // test leaks in.
        Realm.getDefaultInstance().executeTransaction { it.deleteAll() }
        Manager.main().init(app)
    }

    @Test
    fun theSplashLoadsTheDataAndAReloadKeepsWhatTheUserHas() {
        // Empties the database again after load(), so the splash screen has to load the data
        // itself.
        Realm.getDefaultInstance().executeTransaction { it.deleteAll() }
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Gives the splash up to 100 rounds, each of 100 ms looper time plus a 20 ms real sleep
        // for work off the main thread. The first started activity leaves through return@run, and
        // falling through all rounds fails the test.
        run {
            repeat(100) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(20)
                if (shadowOf(splash).nextStartedActivity != null) return@run
            }
            throw AssertionError("the splash did not move on")
        }
        // Each of the seven decks must hold exactly 20 cards. A missing deck gives null and drops
        // out of the filter, which makes the lists differ.
        assertEquals(deckIds, deckIds.filter { RealmHelper.getDeck(it)?.elements?.size == 20 })
        val bundles = RealmHelper.getAllBundles().map { it.productId }
        // The unsuffixed all-content product and each of the five language-suffixed ones must be
        // present.
        listOf("", ".fr", ".en", ".de", ".es", ".it").forEach { assertTrue(bundles.contains("com.caltadex.olemainsmj.all$it")) }
        // Only subscriptions with the shared product prefix are counted, and there must be exactly
        // 15.
        assertEquals(15, RealmHelper.getAllSubscriptions().count { it.productId.startsWith("com.caltadex.olemainsmj.") })
        assertTrue(bought().isEmpty())

        // Unlocks the party bundle and plays one card of deck 1, so the reload below must keep
        // both the purchase and the played flag.
        DeckDatabaseRepository(app).enableDeckOrBundle("com.caltadex.olemainsmj.bundle.party")
        val played = RealmHelper.getDeck(1)!!.playingDeck().popCard()!!.id
        Manager.main().init(app)
        // The party bundle maps to decks 3 and 4.
        assertEquals(listOf(3, 4), bought())
        assertTrue(RealmHelper.getDeck(1)!!.elements.single { it.id == played }.played)
    }

    @Test
    fun aDeckGivesEachCardOnceThenStartsOverButTheLimitedFreeDeckRunsOut() {
        // The set of card ids is the target that each full pass must cover.
        val cards = RealmHelper.getDeck(1)!!.elements.map { it.id }.toSet()
        val playing = RealmHelper.getDeck(1)!!.playingDeck()
        // Each of the two passes draws as many cards as the deck holds and must cover all of them.
        // The second pass shows that the deck refills after every card was drawn once.
        repeat(2) {
            val drawn = cards.map { playing.popCard()!!.id }
            assertEquals(cards, drawn.toSet())
        }
        val free = RealmHelper.getDeck(Deck.kLimitedFreeDeckId)!!
        val freePlaying = free.playingDeck()
        // The limited free deck gives exactly as many cards as it holds and then null, instead of
        // starting over.
        repeat(free.elements.size) { assertNotNull(freePlaying.popCard()) }
        assertNull(freePlaying.popCard())
        // A deck without cards gives none.
        assertNull(CustomDeckRepository().createCustomDeck("Empty", emptyList()).playingDeck().popCard())
    }

    @Test
    fun bundlesAndSubscriptionsUnlockTheirDecksAndDisablingLocksThemAgain() {
        val repo = DeckDatabaseRepository(app)
        // Enables the product, checks its exact decks and the all-content flag, then disables it.
        // Disabling must leave no deck bought and the flag off, so each check starts from a clean
        // state.
        fun check(sku: String, decks: List<Int>, all: Boolean) {
            assertTrue(sku, repo.enableDeckOrBundle(sku))
            assertEquals(sku, decks, bought())
            assertEquals(sku, all, repo.hasUnlockedAllContent())
            repo.disableDeckOrBundle(sku)
            assertEquals(sku, emptyList<Int>(), bought())
            assertFalse(sku, repo.hasUnlockedAllContent())
        }
        check("com.caltadex.olemainsmj.deck.sports", listOf(4), false)
        check("com.caltadex.olemainsmj.bundle.world", listOf(5, 6), false)
        // Both the plain all-content product and a language variant unlock all seven decks and set
        // the all-content flag.
        check("com.caltadex.olemainsmj.all", deckIds, true)
        check("com.caltadex.olemainsmj.all.en", deckIds, true)
        // An unknown product id is refused with false.
        assertFalse(repo.enableDeckOrBundle("com.caltadex.olemainsmj.unknown"))

        // A subscription unlocks every deck, and disableAllSubscription takes all of them back.
        repo.enableSubscription("com.caltadex.olemainsmj.weekly.en")
        assertEquals(deckIds, bought())
        assertTrue(repo.hasUnlockedAllContent())
        repo.disableAllSubscription()
        assertEquals(emptyList<Int>(), bought())
        assertFalse(repo.hasUnlockedAllContent())
    }

    @Test
    fun aCustomDeckIsSavedRenamedAndDeleted() {
        val repo = CustomDeckRepository()
        val id = repo.createCustomDeck("Family", listOf("Grandma", "Uncle")).id
        assertTrue(repo.isDeckCustom(id))
        assertFalse(repo.isDeckCustom(1))
        // A name in use by a custom deck is not available.
        assertFalse(repo.nameAvailable("Family"))
        assertEquals(listOf("Family"), repo.fetchCustomDecks().map { it.name })

        // Renaming frees the old name and takes the new one, and the card list is replaced rather
        // than extended.
        repo.updateCustomDeck(id, "Relatives", listOf("Aunt"))
        assertTrue(repo.nameAvailable("Family"))
        assertFalse(repo.nameAvailable("Relatives"))
        assertEquals(listOf("Aunt"), repo.fetchCustomDeck(id)!!.elements.map { it.name })
        // A reload with true must keep custom decks, which is checked by the new name still being
        // listed.
        Manager.main().reloadData(app, true)
        assertEquals(listOf("Relatives"), repo.fetchCustomDecks().map { it.name })

        // After deletion the deck can't be fetched, the list is empty and the name is free again.
        repo.deleteCustomDeck(id)
        assertNull(repo.fetchCustomDeck(id))
        assertTrue(repo.fetchCustomDecks().isEmpty())
        assertTrue(repo.nameAvailable("Relatives"))
    }
}
