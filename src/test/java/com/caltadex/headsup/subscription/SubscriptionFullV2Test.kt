/*
 * Tests the Compose version of the subscription screen under a French configuration. Activities
 * are launched through ActivityScenario, so the empty compose rule works on whatever Compose
 * content the running activity shows. Options are found by their visible text. The tap helper
 * clicks, waits for Compose to settle and then calls Shop.idle(), after which the billing answer
 * posted by launchBillingFlow is expected to have arrived. The tests cover the path from a locked
 * deck to paying, the error toast when no products are known, and the offer sheet in
 * ReviewV2Activity.
 */
package com.caltadex.headsup.subscription

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.android.billingclient.api.BillingClient
import com.caltadex.headsup.R
import com.caltadex.headsup.features.game.v2.ReviewV2Activity
import com.caltadex.headsup.features.rules.RuleActivity
import com.caltadex.headsup.features.subscription.full.v2.SubscriptionFullV2Activity
import com.caltadex.headsup.utils.RealmHelper
import com.caltadex.headsup.utils.billing.BillingManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "fr")
class SubscriptionFullV2Test {

    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun tearDown() = Shop.reset()

    private fun tap(text: String) {
        compose.onNodeWithText(text).performClick()
        compose.waitForIdle()
        Shop.idle()
    }

    @Test
    fun lockedDeckOpensTheNewScreenWherePlansAreChosenAndOnlyPayingUnlocks() {
        val app = Shop.open()
        val rules = Robolectric.buildActivity(RuleActivity::class.java,
            Intent(app, RuleActivity::class.java).putExtra("deck_id", 3)).setup().get()
        rules.findViewById<View>(R.id.buyButton).performClick()
        val started = shadowOf(rules).nextStartedActivityForResult.intent
        assertEquals(SubscriptionFullV2Activity::class.java.name, started.component!!.className)

        // Launched for a result so that scenario.result can be read once payment has gone through.
        val scenario = ActivityScenario.launchActivityForResult<SubscriptionFullV2Activity>(started)
        // Weekly with a trial starts selected and monthly does not; the yearly option is only
        // checked to exist.
        compose.onNodeWithText("3 days free, then 2,99 € per week. Cancel any time.").assertIsSelected()
        compose.onNodeWithText("6,99 € per month. Cancel any time.").assertIsNotSelected()
        compose.onNodeWithText("29,99 € per year. Cancel any time.").assertExists()
        // Selecting Monthly moves the selection off the weekly option.
        tap("Monthly")
        compose.onNodeWithText("Monthly").assertIsSelected()
        compose.onNodeWithText("Weekly, 3 days free").assertIsNotSelected()

        // Unpaid, launchBillingFlow answers USER_CANCELED: no toast, the screen stays resumed and
        // deck 3 stays locked.
        tap("Subscribe")
        assertNull(ShadowToast.getLatestToast())
        assertEquals(Lifecycle.State.RESUMED, scenario.state)
        assertFalse(Shop.unlocked(3))

        BillingClient.paidForTests = true
        tap("Subscribe")
        // Reading scenario.result waits for the activity to finish, so this also shows that paying
        // closed the screen.
        assertEquals(Activity.RESULT_OK, scenario.result.resultCode)
        assertTrue(Shop.unlocked(3))
    }

    @Test
    fun purchaseThatCannotStartShowsTheErrorToast() {
        val app = Shop.open()
        ActivityScenario.launch<SubscriptionFullV2Activity>(Intent(app, SubscriptionFullV2Activity::class.java))
        BillingManager.getInstance().reset() // no products known: the purchase cannot start
        tap("Subscribe")
        // The toast is checked right after the tap helper has idled, as the failure needs no
        // billing answer.
        assertEquals(app.getString(R.string.purchase_error_message), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun reviewSheetOpensAndCloses() {
        val app = Shop.open()
        val played = RealmHelper.getDeck(1)!!.playingDeck()
        // ReviewV2Activity gets the playing deck built from deck 1 as its playingDeck extra.
        ActivityScenario.launch<ReviewV2Activity>(Intent(app, ReviewV2Activity::class.java).putExtra("playingDeck", played))
        // Advances the main looper by two seconds so work posted with a delay runs; the Best offer
        // sheet is expected only after that.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
        compose.waitForIdle()
        compose.onNodeWithText("Best offer").assertExists()
        // The Close control is matched only when one of its ancestors also contains the Best offer
        // text, which ties the click to the sheet rather than to any other node described as
        // Close.
        compose.onNode(hasContentDescription("Close") and hasAnyAncestor(hasAnyDescendant(hasText("Best offer")))).performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Best offer").assertDoesNotExist()
    }
}
