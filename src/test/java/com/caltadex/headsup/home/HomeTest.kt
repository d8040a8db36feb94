/*
 * Robolectric tests that drive both home screens, HomeNewActivity and HomeActivity, under locale
 * and tall-screen qualifiers. They check the order of row view types, the row labels, and which
 * screen each tap starts. Before each test the Realm is emptied and the decks are loaded again,
 * billing is connected and available products are restored. After each test the static
 * BillingClient test flags are cleared. The helpers always click first, then idle the main looper,
 * and only then read the next started Intent, because starts and adapter updates are posted to the
 * looper.
 */
package com.caltadex.headsup.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient
import com.caltadex.headsup.R
import com.caltadex.headsup.data.models.Manager
import com.caltadex.headsup.data.models.PlayingDeck
import com.caltadex.headsup.data.repository.CustomDeckRepository
import com.caltadex.headsup.features.custom_deck.launch.CustomDeckLaunchActivity
import com.caltadex.headsup.features.game.GameActivity
import com.caltadex.headsup.features.home.HomeActivity
import com.caltadex.headsup.features.home.adapters.HomeAdapter
import com.caltadex.headsup.features.home.v2.HomeNewActivity
import com.caltadex.headsup.features.home.viewholders.HomeAllRowViewHolder
import com.caltadex.headsup.features.home.v2.adapters.HomeNewAdapter
import com.caltadex.headsup.features.rules.RuleActivity
import com.caltadex.headsup.features.rules.RuleCreateDeckActivity
import com.caltadex.headsup.features.settings.SettingsActivity
import com.caltadex.headsup.features.subscription.full.SubscriptionFullActivity
import com.caltadex.headsup.utils.RealmHelper
import com.caltadex.headsup.utils.billing.BillingManager
import io.realm.Realm
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Tall screens so that every home row is laid out and can be tapped. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * A getter rather than a stored value, so each access returns the Application Robolectric set
     * up for the running test.
     */
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * Re-read on every access, so the tests always use whatever BillingManager instance is
     * current.
     */
    private val billing get() = BillingManager.getInstance()

    @Before
    fun setUp() {
        // Deleting every Realm object before init means that decks bought in an earlier test start
        // locked again once Manager reloads them.
        Realm.getDefaultInstance().executeTransaction { it.deleteAll() }
        Manager.main().init(app)
        // connect reports back through a callback, so a latch holds setup until it fires. The
        // await result is ignored, so after 5 seconds the test goes on even if billing never
        // connected.
        val latch = CountDownLatch(1)
        billing.connect { latch.countDown() }
        latch.await(5, TimeUnit.SECONDS)
        // runBlocking makes the product restore finish before any screen is built, so the rows are
        // built from the restored state.
        runBlocking { billing.restoreAvailableProducts() }
    }

    @After
    fun tearDown() {
        // These flags are static and shared by every test in the process. Without this reset, a
        // payment or owned product from one test would unlock content in the next.
        BillingClient.paidForTests = false
        BillingClient.ownedForTests.clear()
    }

    /**
     * Runs every task queued on the main looper, so posted clicks, adapter refreshes and activity
     * starts have happened before any assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup takes the activity through create, start and resume. The idle afterwards lets the rows
     * posted during resume be bound.
     */
    private fun <T : Activity> open(cls: Class<T>): ActivityController<T> =
        Robolectric.buildActivity(cls).setup().also { idle() }

    private fun list(a: Activity) = a.findViewById<RecyclerView>(R.id.homeRecyclerView)

    /**
     * Reads the view type of every adapter position, including rows that are not on screen. This
     * lets the whole row order be compared as one list.
     */
    private fun types(a: Activity) = list(a).adapter!!.let { ad -> (0 until ad.itemCount).map { ad.getItemViewType(it) } }

    /**
     * findViewHolderForAdapterPosition gives null for rows that are not laid out, which is why the
     * tests use a 3000dp-high screen and `!!` here.
     */
    private fun row(a: Activity, position: Int): View = list(a).findViewHolderForAdapterPosition(position)!!.itemView

    private fun label(a: Activity, position: Int) = row(a, position).findViewById<TextView>(R.id.homeCategoryLabel).text.toString()

    /** Taps the index-th tile of the horizontal list in the row at position; returns the screen it opens. */
    private fun tapTile(a: Activity, position: Int, index: Int = 0): Intent? {
        // getChildAt counts laid-out children of the horizontal list, not adapter positions. Index
        // 1 is the second visible tile.
        row(a, position).findViewById<RecyclerView>(R.id.homeCategoryRecyclerView).getChildAt(index).performClick()
        // Passing null clicks nothing more; tap only idles and returns what the tile click
        // started.
        return tap(a, null)
    }

    private fun tap(a: Activity, id: Int?): Intent? {
        id?.let { a.findViewById<View>(it).performClick() }
        idle()
        // nextStartedActivity removes the oldest recorded start, so each call consumes one Intent.
        // It returns null when nothing was started.
        return shadowOf(a).nextStartedActivity
    }

    @Test
    @Config(qualifiers = "it-w400dp-h3000dp")
    fun italianNewHomeShowsRowsAndOpensDecksSettingsAndBack() {
        val home = open(HomeNewActivity::class.java).get()
        val (free, category, empty) = Triple(HomeNewAdapter.VIEW_TYPE_FREE, HomeNewAdapter.VIEW_TYPE_CATEGORY, HomeNewAdapter.VIEW_TYPE_CREATE_YOUR_DECK_EMPTY)
        // With no custom deck saved, position 5 is the empty create-your-deck row. The free row
        // comes first because nothing is paid.
        assertEquals(listOf(free, category, category, category, category, empty, category, category), types(home))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.homeSubscribeBackground).visibility)
        assertEquals("At work", label(home, 3))

        // The first tile of row 3 opens the rules screen for deck 3 rather than starting a game.
        val rules = tapTile(home, 3)!!
        assertEquals(RuleActivity::class.java.name, rules.component!!.className)
        assertEquals(3, rules.getIntExtra("deck_id", 0))
        // The free deck buttons skip the rules screen and start GameActivity directly, with the
        // deck wrapped in a PlayingDeck parcelable.
        val game = tap(home, R.id.homeFreeDeck2)!!
        assertEquals(GameActivity::class.java.name, game.component!!.className)
        assertEquals(2, game.getParcelableExtra<PlayingDeck>("playingDeck")!!.deck.id)
        assertEquals(SettingsActivity::class.java.name, tap(home, R.id.homeSettings)!!.component!!.className)
        // The banner sits inside row 5, so it is clicked here. tap(home, null) then only idles and
        // collects the started Intent.
        row(home, 5).findViewById<View>(R.id.homeCreateYourDeckBanner).performClick()
        assertEquals(RuleCreateDeckActivity::class.java.name, tap(home, null)!!.component!!.className)
        // Back starts nothing; it only finishes the home activity.
        tap(home, R.id.homeBack)
        assertTrue(home.isFinishing)
    }

    @Test
    @Config(qualifiers = "it-w400dp-h3000dp")
    fun subscribeBannerUnlocksOnlyWhenPaid() {
        val home = open(HomeNewActivity::class.java).get()
        val banner = home.findViewById<View>(R.id.homeSubscribeBackground)
        // With paidForTests false the purchase does not complete. Nothing is started, content
        // stays locked, the banner stays visible and no toast is shown.
        assertNull(tap(home, R.id.homeSubscribeBackground))
        assertFalse(billing.hasUnlockedAllContent())
        assertEquals(View.VISIBLE, banner.visibility)
        assertNull(ShadowToast.getLatestToast())

        // Once the flag is set, the next tap's purchase succeeds. That hides the banner and drops
        // the free row, so position 0 becomes a category row.
        BillingClient.paidForTests = true
        tap(home, R.id.homeSubscribeBackground)
        assertTrue(billing.hasUnlockedAllContent())
        assertEquals(View.GONE, banner.visibility)
        assertEquals(HomeNewAdapter.VIEW_TYPE_CATEGORY, types(home)[0])
    }

    @Test
    @Config(qualifiers = "it-w400dp-h3000dp")
    fun newHomeCustomDeckRowOpensTheDeckOrCreation() {
        // The deck is saved before the activity opens, so the home sees it when it builds its
        // rows.
        val custom = CustomDeckRepository().createCustomDeck("Party words", listOf("one", "two"))
        val home = open(HomeNewActivity::class.java).get()
        // The same slot that was the empty variant in the first test becomes the NOT_EMPTY variant
        // once one custom deck exists.
        assertEquals(HomeNewAdapter.VIEW_TYPE_CREATE_YOUR_DECK_NOT_EMPTY, types(home)[5])
        assertEquals(home.getString(R.string.home_page_custom), label(home, 5))
        // Tile 0 carries the saved deck's id as customDeckId. Tile 1, after the deck, opens deck
        // creation.
        assertEquals(custom.id, tapTile(home, 5)!!.getIntExtra("customDeckId", 0))
        assertEquals(RuleCreateDeckActivity::class.java.name, tapTile(home, 5, 1)!!.component!!.className)
    }

    @Test
    @Config(qualifiers = "es-w400dp-h3000dp")
    fun spanishOldHomeShowsSectionsAndOpensDecksCustomDeckAndSettings() {
        val custom = CustomDeckRepository().createCustomDeck("Party words", listOf("one", "two"))
        val home = open(HomeActivity::class.java).get()
        val t = HomeAdapter
        // The Spanish old home has nine rows: limited free, most played, custom decks, three
        // categories, the all-decks title and two all-decks rows.
        assertEquals(
            listOf(t.VIEW_TYPE_LIMITED_FREE, t.VIEW_TYPE_MOST_PLAYED, t.VIEW_TYPE_CREATE_YOUR_DECK_NOT_EMPTY,
                t.VIEW_TYPE_CATEGORY, t.VIEW_TYPE_CATEGORY, t.VIEW_TYPE_CATEGORY, t.VIEW_TYPE_ALL_TITLE,
                t.VIEW_TYPE_ALL_ROW, t.VIEW_TYPE_ALL_ROW),
            types(home)
        )
        // Most played comes ordered by progress: Animals (level 3) first.
        assertEquals(home.getString(R.string.home_page_most_played), label(home, 1))
        assertEquals(1, tapTile(home, 1)!!.getIntExtra("deck_id", 0))

        // Row 5 is the third category row; its second tile opens the rules screen for deck 5.
        val rules = tapTile(home, 5, 1)!!
        assertEquals(RuleActivity::class.java.name, rules.component!!.className)
        assertEquals(5, rules.getIntExtra("deck_id", 0))

        assertEquals(home.getString(R.string.home_page_custom), label(home, 2))
        // On the old home a custom tile goes through CustomDeckLaunchActivity instead of the rules
        // screen.
        val launch = tapTile(home, 2)!!
        assertEquals(CustomDeckLaunchActivity::class.java.name, launch.component!!.className)
        assertEquals(custom.id, launch.getIntExtra("customDeckId", 0))
        assertEquals(RuleCreateDeckActivity::class.java.name, tapTile(home, 2, 1)!!.component!!.className)

        val game = tap(home, R.id.homeLimitedFreeDeck)!!
        assertEquals(GameActivity::class.java.name, game.component!!.className)
        // The limited free deck's PlayingDeck carries deck id 9999, checked as-is.
        assertEquals(9999, game.getParcelableExtra<PlayingDeck>("playingDeck")!!.deck.id)
        assertEquals(SettingsActivity::class.java.name, tap(home, R.id.settingsButton)!!.component!!.className)
        tap(home, R.id.backButton)
        assertTrue(home.isFinishing)
    }

    @Test
    @Config(qualifiers = "es-w400dp-h3000dp")
    fun allDecksRowReboundWithFewerDecksLeavesItsEmptySlotSilent() {
        val home = open(HomeActivity::class.java).get()
        // Position 7 is the first all-decks row; it is cast so that bind can be called on it
        // directly.
        val row = list(home).findViewHolderForAdapterPosition(7) as HomeAllRowViewHolder
        row.itemView.findViewById<View>(R.id.homeAllRowImage3).performClick()
        // This consumes the Intent from the first click, so the next read only sees what the
        // second click starts.
        assertTrue(shadowOf(home).nextStartedActivity != null)
        // Binding the row again with a single deck leaves its third image without a deck. Clicking
        // that image afterwards must start nothing.
        row.bind(listOf(RealmHelper.getDeck(1)!!))
        row.itemView.findViewById<View>(R.id.homeAllRowImage3).performClick()
        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    @Config(qualifiers = "it-w400dp-h3000dp")
    fun oldHomeWithoutFreeDeckFeatureShowsFeaturedAndFreeDecks() {
        val home = open(HomeActivity::class.java).get()
        // In Italian the old home opens with a featured row and then a free row. Only the first
        // two types are checked.
        assertEquals(listOf(HomeAdapter.VIEW_TYPE_FEATURED, HomeAdapter.VIEW_TYPE_FREE), types(home).take(2))
        assertEquals(View.GONE, home.findViewById<View>(R.id.backButton).visibility)
        assertEquals(3, tap(home, R.id.homeFeaturedBundle1)!!.getIntExtra("deck_id", 0))
        assertEquals(SubscriptionFullActivity::class.java.name, tap(home, R.id.homeFeaturedIntegral)!!.component!!.className)
    }

    @Test
    @Config(qualifiers = "es-w400dp-h3000dp")
    fun unlockedDeckShowsInPurchasedRowOnResume() {
        val controller = open(HomeActivity::class.java)
        // The deck is unlocked after the screen is built. The pause and resume make the screen
        // rebuild, so the purchased row appears at position 1.
        billing.enableDeckOrBundle("com.caltadex.olemainsmj.deck.sports")
        controller.pause().resume()
        idle()
        assertEquals(HomeAdapter.VIEW_TYPE_PURCHASED, types(controller.get())[1])
        // The sports product unlocks deck 4, which is the first tile of the purchased row.
        assertEquals(4, tapTile(controller.get(), 1)!!.getIntExtra("deck_id", 0))

        // The new home puts the purchased row right after the free row.
        val newHome = open(HomeNewActivity::class.java).get()
        // The new home has no separate purchased type. Its purchased row is a category row at
        // position 1.
        assertEquals(HomeNewAdapter.VIEW_TYPE_CATEGORY, types(newHome)[1])
        assertEquals(4, tapTile(newHome, 1)!!.getIntExtra("deck_id", 0))
    }

    @Test
    @Config(qualifiers = "es-w400dp-h3000dp")
    fun languageChangeRestoresPurchasesAtStartAndClearsItsFlag() {
        // The preferences file name and key must match what the home reads at start, or the
        // restore will not run.
        val prefs = app.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        prefs.edit().putBoolean("shouldRestorePurchasesAfterLanguageChange", true).commit()
        // The owned product is registered before the activity opens, so the restore run at start
        // finds it and unlocks deck 3.
        BillingClient.ownedForTests.add("com.caltadex.olemainsmj.deck.jobs")
        val home = open(HomeActivity::class.java).get()
        assertEquals(HomeAdapter.VIEW_TYPE_PURCHASED, types(home)[1])
        assertEquals(3, tapTile(home, 1)!!.getIntExtra("deck_id", 0))
        // The default here is true, so reading false proves the home wrote the flag back as false
        // rather than leaving it unset.
        assertFalse(prefs.getBoolean("shouldRestorePurchasesAfterLanguageChange", true))
        assertNull(ShadowToast.getLatestToast())
    }
}
