/*
 * Runs BillingManager against the test BillingClient and checks what the splash screen restores
 * into Realm. The client's paidForTests and ownedForTests switches decide how a purchase answers
 * and what counts as owned. Each test starts from an empty Realm with the data manager reloaded.
 * Afterwards the switches and the gift code flag are reset so no purchase leaks into the next
 * test.
 */
package com.caltadex.headsup.billing

import android.app.Activity
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.android.billingclient.api.BillingClient
import com.caltadex.headsup.data.local.EncryptedSharedPrefs
import com.caltadex.headsup.data.models.Manager
import com.caltadex.headsup.features.splash.SplashActivity
import com.caltadex.headsup.utils.RealmHelper
import com.caltadex.headsup.utils.billing.BillingManager
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(AndroidJUnit4::class)
class BillingRestoreTest {
    /**
     * These are getters, not stored values, so each use reads the current application and billing
     * singleton.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Context>()
    private val billing get() = BillingManager.getInstance()
    private val giftSku = "com.caltadex.olemainsmj.deck.jobs"

    @Before
    fun load() {
        Realm.getDefaultInstance().executeTransaction { it.deleteAll() }
        Manager.main().init(app)
    }

    @After
    fun reset() {
        BillingClient.paidForTests = false
        BillingClient.ownedForTests.clear()
        EncryptedSharedPrefs(app).saveGiftCodeEnabled(giftSku, false)
    }

    /**
     * Advances the main looper in 100 ms steps, with short real sleeps for background threads. It
     * returns once the splash starts another activity, and fails after 100 rounds, about 10
     * simulated seconds.
     */
    private fun runSplash() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
            if (shadowOf(splash).nextStartedActivity != null) return
        }
        throw AssertionError("the splash did not move on")
    }

    /**
     * Waits up to 10 seconds for the connect callback, then buys from a throwaway activity and
     * drains the looper. The result is null if the purchase callback has not run by then.
     */
    private fun subscribeWeekly(): Int? {
        val connected = CountDownLatch(1)
        billing.connect { connected.countDown() }
        assertTrue(connected.await(10, TimeUnit.SECONDS))
        var code: Int? = null
        billing.subscribeWeekly(Robolectric.buildActivity(Activity::class.java).setup().get(), true) { code = it }
        shadowOf(Looper.getMainLooper()).idle()
        return code
    }

    @Test
    fun aPaidWeeklySubscriptionIsRestoredAtTheSplashAndUnlocksEveryDeck() {
        BillingClient.paidForTests = true
        assertEquals(BillingManager.RESPONSE_CODE_OK, subscribeWeekly())
        // With Realm wiped after the purchase, the unlocked state can only come back from the
        // splash restore.
        Realm.getDefaultInstance().executeTransaction { it.deleteAll() } // as on a new install
        runSplash()
        assertEquals(listOf("com.caltadex.olemainsmj.weekly.en"),
            RealmHelper.getAllSubscriptions().filter { it.subscribed }.map { it.productId })
        assertEquals(7, RealmHelper.getPurchaseDecksCount())
        assertTrue(billing.hasUnlockedAllContent())
    }

    @Test
    fun unpaidASubscribeAttemptIsCancelledAndUnlocksNothing() {
        // Without paidForTests, the test client answers the purchase as cancelled.
        assertEquals(BillingManager.RESPONSE_CODE_ERROR_CANCELED, subscribeWeekly())
        assertEquals(0, RealmHelper.getPurchaseDecksCount())
        assertFalse(billing.hasUnlockedAllContent())
    }

    @Test
    fun giftCodeProductsAreUnlockedAgainAtTheSplash() {
        // Only the local gift code flag is set and nothing is owned, so the splash restores deck 3
        // from this flag alone.
        EncryptedSharedPrefs(app).saveGiftCodeEnabled(giftSku, true)
        runSplash()
        assertTrue(RealmHelper.getDeck(3)!!.bought)
        assertEquals(1, RealmHelper.getPurchaseDecksCount())
        assertFalse(billing.hasUnlockedAllContent())
    }
}
