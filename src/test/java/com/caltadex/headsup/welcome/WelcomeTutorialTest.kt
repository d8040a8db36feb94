/*
 * Robolectric tests of the welcome screens, the mobile tutorials and the weekly offer, each test
 * under its own locale qualifier. setUp empties the default Realm, initialises Manager, waits for
 * BillingManager to connect and calls restoreAvailableProducts, so every test starts from the same
 * data. tearDown turns BillingClient's static test hooks back off. The helpers build an activity
 * to the resumed state, click a view and return the intent it started, or move a tutorial pager.
 * Each helper idles the main looper afterwards, so posted work such as the billing answer has run
 * before the checks. Old and new welcome screens are both exercised where they should behave
 * alike.
 */
package com.caltadex.headsup.welcome

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.BillingClient
import com.caltadex.headsup.R
import com.caltadex.headsup.data.local.SharedPrefs
import com.caltadex.headsup.data.models.Deck
import com.caltadex.headsup.data.models.Manager
import com.caltadex.headsup.data.models.PlayingDeck
import com.caltadex.headsup.features.boardgame.countdown.BoardGameCountdownActivity
import com.caltadex.headsup.features.boardgame.introduction.BoardGameIntroductionActivity
import com.caltadex.headsup.features.game.GameActivity
import com.caltadex.headsup.features.home.HomeActivity
import com.caltadex.headsup.features.home.v2.HomeNewActivity
import com.caltadex.headsup.features.subscription.weekly.SubscriptionWeeklyActivity
import com.caltadex.headsup.features.subscription.weekly.SubscriptionWeeklyFragment
import com.caltadex.headsup.features.tutorial.TutorialActivity
import com.caltadex.headsup.features.tutorial.TutorialStartFreeGameFragment
import com.caltadex.headsup.features.tutorial.fr.TutorialActivityFR
import com.caltadex.headsup.features.welcome.WelcomeActivity
import com.caltadex.headsup.features.welcome.v2.WelcomeNewActivity
import com.caltadex.headsup.utils.billing.BillingManager
import com.robohorse.pagerbullet.PagerBullet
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WelcomeTutorialTest {
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * Either home screen counts, since these tests don't pin which one a flow opens.
     */
    private val homes = setOf(HomeActivity::class.java.name, HomeNewActivity::class.java.name)

    @Before
    fun setUp() {
        // Deleting everything inside one transaction clears Realm data left by an earlier test
        // before Manager.main() is initialised.
        Realm.getDefaultInstance().executeTransaction { it.deleteAll() }
        Manager.main().init(app)
        val latch = CountDownLatch(1)
        // The callback counts the latch down; the wait is capped at five seconds and its result is
        // not checked, so a connection that never answers only delays setUp.
        BillingManager.getInstance().connect { latch.countDown() }
        latch.await(5, TimeUnit.SECONDS)
        // runBlocking keeps setUp from returning before restoreAvailableProducts has completed.
        runBlocking { BillingManager.getInstance().restoreAvailableProducts() }
    }

    @After
    fun tearDown() {
        // Both hooks are static, so a test that paid for or owned a product would otherwise leak
        // into the next test.
        BillingClient.paidForTests = false
        BillingClient.ownedForTests.clear()
    }

    /**
     * Runs the tasks due now on the main looper, such as the answer launchBillingFlow posts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * With no intent given, a plain one targeting cls is used.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent(app, cls)).setup().get().also { idle() }

    /**
     * Returns null when the click started nothing; a returned intent is removed from the queue, so
     * a later call sees only newer starts.
     */
    private fun click(activity: Activity, id: Int): Intent? {
        activity.findViewById<View>(id).performClick()
        idle()
        return shadowOf(activity).nextStartedActivity
    }

    private fun page(activity: Activity, index: Int) {
        (activity.findViewById<PagerBullet>(R.id.viewpager).getChildAt(0) as ViewPager).setCurrentItem(index, false)
        idle()
    }

    @Test
    @Config(qualifiers = "en")
    fun englishMobileOpensFrenchTutorialWhoseStartOrSkipGoesHome() {
        // Even under an English configuration, the new welcome screen opens the French tutorial.
        val tutorial = click(start(WelcomeNewActivity::class.java), R.id.welcomeItemMobile)!!
        assertEquals(TutorialActivityFR::class.java.name, tutorial.component!!.className)

        // The same intent builds two tutorial instances, one for each way out.
        val viaStart = start(TutorialActivityFR::class.java, tutorial)
        page(viaStart, 1)
        assertTrue(click(viaStart, R.id.tutorialStartButton)!!.component!!.className in homes)
        assertTrue(viaStart.isFinishing)

        val viaSkip = start(TutorialActivityFR::class.java, tutorial)
        assertTrue(click(viaSkip, R.id.tutorialSkip)!!.component!!.className in homes)
        assertTrue(viaSkip.isFinishing)
        // Once the tutorial has been left, the mobile tutorial is no longer due.
        assertFalse(SharedPrefs(app).shouldDisplayMobileTutorial())
    }

    @Test
    @Config(qualifiers = "es")
    fun spanishTutorialLastPageStartsFreeDeckGame() {
        val tutorial = click(start(WelcomeActivity::class.java), R.id.welcomeItemMobile)!!
        assertEquals(TutorialActivity::class.java.name, tutorial.component!!.className)

        val activity = start(TutorialActivity::class.java, tutorial)
        // Page 4 is where the Spanish tutorial offers a free game.
        page(activity, 4)
        assertTrue(activity.supportFragmentManager.fragments.any { it is TutorialStartFreeGameFragment })
        activity.findViewById<View>(R.id.tutorialStartFreeGameButton).performClick()
        idle()
        val game = shadowOf(activity).nextStartedActivity // the latest first: the game, over home
        assertEquals(GameActivity::class.java.name, game.component!!.className)
        // The game gets a PlayingDeck of the limited free deck.
        assertEquals(Deck.kLimitedFreeDeckId, game.getParcelableExtra<PlayingDeck>("playingDeck")!!.deck.id)
        assertTrue(shadowOf(activity).nextStartedActivity.component!!.className in homes)
        assertTrue(activity.isFinishing)
    }

    @Test
    @Config(qualifiers = "it")
    fun nonFreeDeckLocaleEndsTutorialWithWeeklyOfferAndCloseWithoutExtraOnlyFinishes() {
        val activity = start(TutorialActivity::class.java)
        page(activity, 4)
        // In Italian, the same page holds the weekly offer instead of the free-game start.
        assertTrue(activity.supportFragmentManager.fragments.any { it is SubscriptionWeeklyFragment })
        // Closing this offer, opened without a welcome screen, starts nothing and only finishes.
        assertNull(click(activity, R.id.onboardingClose))
        assertTrue(activity.isFinishing)
    }

    @Test
    @Config(qualifiers = "es")
    fun secondMobileTapShowsWeeklyOfferOnceThenHome() {
        // With the tutorial already seen, a mobile tap goes to the offer rather than to the
        // tutorial.
        SharedPrefs(app).saveMobileTutorialSeen()
        val welcome = start(WelcomeActivity::class.java)
        welcome.findViewById<View>(R.id.welcomeItemMobile).performClick()
        val offer = shadowOf(welcome).nextStartedActivityForResult
        assertEquals(SubscriptionWeeklyActivity::class.java.name, offer.intent.component!!.className)
        // The offer reports back to WelcomeActivity under REQUEST_CODE_SUBSCRIPTION.
        assertEquals(WelcomeActivity.REQUEST_CODE_SUBSCRIPTION, offer.requestCode)
        // A second tap on the same screen skips the offer and goes home.
        assertTrue(click(welcome, R.id.welcomeItemMobile)!!.component!!.className in homes)

        val weekly = start(SubscriptionWeeklyActivity::class.java, offer.intent)
        // The conditions are the weekly free-trial string filled with the price 2,99 €.
        assertEquals(
            weekly.getString(R.string.subscription_conditions_weekly_free_trial, "2,99 \u20ac"),
            weekly.findViewById<TextView>(R.id.subscriptionConditions).text.toString()
        )
        assertTrue(click(weekly, R.id.subscriptionClose)!!.component!!.className in homes)
        assertTrue(weekly.isFinishing)
    }

    @Test
    @Config(qualifiers = "es")
    fun weeklySubscribeFinishesWithOkOnlyWhenPaid() {
        val weekly = start(SubscriptionWeeklyActivity::class.java)
        // Unpaid, the flow ends with USER_CANCELED: the offer stays open and shows no toast.
        weekly.findViewById<View>(R.id.subscriptionStartButton).performClick()
        idle()
        assertFalse(weekly.isFinishing)
        assertNull(ShadowToast.getLatestToast())

        // Paid, launchBillingFlow posts OK with a purchase, and the offer finishes with RESULT_OK.
        BillingClient.paidForTests = true
        weekly.findViewById<View>(R.id.subscriptionStartButton).performClick()
        idle()
        assertEquals(Activity.RESULT_OK, shadowOf(weekly).resultCode)
        assertTrue(weekly.isFinishing)
    }

    @Test
    @Config(qualifiers = "en")
    fun boardGameOpensIntroductionFirstThenCountdown() {
        for (cls in listOf(WelcomeNewActivity::class.java, WelcomeActivity::class.java)) {
            // Each pass clears the default preferences first, because the pass before marked the
            // board-game tutorial as seen.
            PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit()
            val welcome = start(cls)
            // The introduction comes first; once saveBoardGameTutorialSeen has run, the countdown
            // opens instead.
            assertEquals(BoardGameIntroductionActivity::class.java.name, click(welcome, R.id.welcomeItemBoardGame)!!.component!!.className)
            SharedPrefs(app).saveBoardGameTutorialSeen()
            assertEquals(BoardGameCountdownActivity::class.java.name, click(welcome, R.id.welcomeItemBoardGame)!!.component!!.className)
        }
    }

    @Test
    @Config(qualifiers = "en")
    fun billingNotConnectedShowsErrorToastAndStaysOnWelcome() {
        // After reset, a mobile tap starts nothing and shows the billing error toast on both
        // welcome screens.
        BillingManager.getInstance().reset()
        for (cls in listOf(WelcomeNewActivity::class.java, WelcomeActivity::class.java)) {
            val welcome = start(cls)
            assertNull(click(welcome, R.id.welcomeItemMobile))
            assertEquals(app.getString(R.string.billing_init_error_message), ShadowToast.getTextOfLatestToast())
        }
    }
}
