package com.caltadex.headsup.subscription

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient
import com.caltadex.headsup.data.models.Manager
import com.caltadex.headsup.utils.RealmHelper
import com.caltadex.headsup.utils.billing.BillingManager
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** What the splash does before a screen sells anything: fresh decks, billing connected. */
object Shop {
    fun open(): Application {
        val app = ApplicationProvider.getApplicationContext<Application>()
        Manager.main().reloadData(app, true)
        val connected = CountDownLatch(1)
        BillingManager.getInstance().connect { connected.countDown() }
        connected.await(5, TimeUnit.SECONDS)
        return app
    }

    fun reset() {
        BillingClient.paidForTests = false
        BillingClient.ownedForTests.clear()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun unlocked(deckId: Int) = RealmHelper.getDeck(deckId)!!.bought

    /** Waits for work the app runs on other threads (restore runs in a coroutine). */
    fun eventually(check: () -> Boolean): Boolean {
        repeat(100) { idle(); if (check()) return true; Thread.sleep(50) }
        return false
    }
}
