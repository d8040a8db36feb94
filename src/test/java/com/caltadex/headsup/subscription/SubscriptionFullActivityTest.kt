/*
 * Robolectric tests of the older full subscription screen, driven through BillingClient's static
 * test hooks. One test follows a locked deck from RuleActivity into the screen, switches plans
 * with their buttons and subscribes twice, first unpaid and then paid. The others cover the legal
 * links into WebViewActivity, restoring an owned subscription, the after-free-game layout, and the
 * error toast when BillingManager knows no products. Each test gets its context from Shop.open()
 * and Shop.reset() runs after every test. paidForTests and ownedForTests are static, so whatever a
 * test puts there lasts until something clears it.
 */
package com.caltadex.headsup.subscription

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.android.billingclient.api.BillingClient
import com.caltadex.headsup.R
import com.caltadex.headsup.features.rules.RuleActivity
import com.caltadex.headsup.features.subscription.full.SubscriptionFullActivity
import com.caltadex.headsup.features.webview.WebViewActivity
import com.caltadex.headsup.utils.billing.BillingManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "es")
class SubscriptionFullActivityTest {

    @After
    fun tearDown() = Shop.reset()

    /**
     * Builds the screen through create, start and resume with the given intent, so the extras it
     * was launched with are the ones under test.
     */
    private fun screen(intent: Intent) = Robolectric.buildActivity(SubscriptionFullActivity::class.java, intent).setup().get()

    @Test
    fun lockedDeckOpensTheScreenWherePlansShowTheirPricesAndOnlyPayingUnlocks() {
        val app = Shop.open()
        val rules = Robolectric.buildActivity(RuleActivity::class.java,
            Intent(app, RuleActivity::class.java).putExtra("deck_id", 3)).setup().get()
        rules.findViewById<View>(R.id.buyButton).performClick()
        // RuleActivity starts the screen for a result; reading the for-result queue checks that,
        // and the same intent, with RuleActivity's extras, then builds the screen.
        val started = shadowOf(rules).nextStartedActivityForResult.intent
        assertEquals(SubscriptionFullActivity::class.java.name, started.component!!.className)

        val screen = screen(started)
        val conditions = screen.findViewById<TextView>(R.id.subscriptionConditions)
        // Weekly with a trial is the plan shown before any plan button is pressed.
        assertEquals("3 days free, then 2,99 € per week. Cancel any time.", conditions.text.toString())
        screen.findViewById<View>(R.id.subscriptionMonthlyButton).performClick()
        assertEquals("6,99 € per month. Cancel any time.", conditions.text.toString())
        screen.findViewById<View>(R.id.subscriptionYearlyButton).performClick()
        assertEquals("29,99 € per year. Cancel any time.", conditions.text.toString())

        val subscribe = screen.findViewById<View>(R.id.subscriptionTryButton)
        subscribe.performClick()
        // launchBillingFlow posts its answer to the main looper rather than calling back at once,
        // so the outcome is checked only after Shop.idle().
        Shop.idle()
        // Unpaid: billing answers "cancelled", which leaves the screen open and silent.
        assertFalse(screen.isFinishing)
        assertNull(ShadowToast.getLatestToast())
        assertFalse(Shop.unlocked(3))

        // With paidForTests on, launchBillingFlow adds the product to ownedForTests and posts OK
        // with one unacknowledged Purchase instead of USER_CANCELED.
        BillingClient.paidForTests = true
        subscribe.performClick()
        Shop.idle()
        // Paying closes the screen with RESULT_OK and unlocks deck 3, the deck_id RuleActivity was
        // opened with.
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(Shop.unlocked(3))
    }

    @Test
    fun termsPrivacyAndRestoreWork() {
        val app = Shop.open()
        val screen = screen(Intent(app, SubscriptionFullActivity::class.java))
        // Each pair is a link view and the string resource holding the address it must load;
        // nextStartedActivity removes the intent it returns, so every pass sees only the page its
        // own click opened.
        for ((link, address) in listOf(R.id.subscriptionTos to R.string.tos, R.id.subscriptionPrivacy to R.string.privacy_policy)) {
            screen.findViewById<View>(link).performClick()
            val page = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
            assertEquals(app.getString(address), shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
            // The page's back control finishes it and leaves the subscription screen behind.
            page.findViewById<View>(R.id.back).performClick()
            assertTrue(page.isFinishing)
        }

        // queryPurchasesAsync answers each id put here as a purchased Purchase when its product
        // type matches the query, so restore finds this yearly product without any billing flow.
        BillingClient.ownedForTests.add("com.caltadex.olemainsmj.yearly.es")
        screen.findViewById<View>(R.id.subscriptionRestore).performClick()
        // Restore's outcome is checked through Shop.eventually instead of once, right after the
        // click.
        assertTrue(Shop.eventually { Shop.unlocked(3) })
    }

    @Test
    fun afterTheFreeDeckTheScreenShowsItsAfterFreeGameText() {
        val app = Shop.open()
        // As GameActivity starts it when the limited free deck is used up.
        val screen = screen(Intent(app, SubscriptionFullActivity::class.java).putExtra("is_after_free_game", true))
        // With is_after_free_game set, the free-game benefits block shows and the usual benefits
        // block is gone.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.subscriptionBenefitsFreeGame).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.subscriptionBenefits).visibility)
    }

    @Test
    fun purchaseThatCannotStartShowsTheErrorToast() {
        val app = Shop.open()
        val screen = screen(Intent(app, SubscriptionFullActivity::class.java))
        BillingManager.getInstance().reset() // no products known: the purchase cannot start
        screen.findViewById<View>(R.id.subscriptionTryButton).performClick()
        Shop.idle()
        // The purchase fails before any billing flow starts, so the toast appears and the screen
        // stays open instead of finishing.
        assertEquals(app.getString(R.string.purchase_error_message), ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
    }
}
