/*
 * Tests the path from a deck's rules screen into a game. On a free deck, buyButton leads through
 * VideoAuthActivity on the first game and straight to GameActivity once a game has been counted.
 * On a locked deck, and on the create-deck rules, it opens SubscriptionFullActivity and goes on
 * only after RESULT_OK. Each test loads deck data first, and start() builds each next screen from
 * the intent the previous one started.
 */
package com.caltadex.headsup.game

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.caltadex.headsup.R
import com.caltadex.headsup.data.local.SharedPrefs
import com.caltadex.headsup.data.models.Manager
import com.caltadex.headsup.data.models.PlayingDeck
import com.caltadex.headsup.features.custom_deck.create.CreateCustomDeckActivity
import com.caltadex.headsup.features.game.GameActivity
import com.caltadex.headsup.features.rules.RuleActivity
import com.caltadex.headsup.features.rules.RuleCreateDeckActivity
import com.caltadex.headsup.features.rules.VideoAuthActivity
import com.caltadex.headsup.features.subscription.full.SubscriptionFullActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
class RulesTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun loadDecks() = Manager.main().init(app)

    /**
     * Builds the screen from the given intent, runs it through setup to resumed, and returns it.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent) = Robolectric.buildActivity(cls, intent).setup().get()

    /**
     * The rules screen for the deck id given under the deck_id extra.
     */
    private fun rules(deckId: Int) = start(RuleActivity::class.java, Intent(app, RuleActivity::class.java).putExtra("deck_id", deckId))

    /**
     * Clicks the button and returns the intent it started, or null if it started none.
     */
    private fun play(activity: Activity): Intent {
        activity.findViewById<View>(R.id.buyButton).performClick()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    @Config(qualifiers = "it")
    fun freeDeckPlaysThroughThePermissionScreenOnlyOnTheFirstGame() {
        val auth = play(rules(1))
        assertEquals(VideoAuthActivity::class.java.name, auth.component!!.className)
        val authScreen = start(VideoAuthActivity::class.java, auth)
        // Later on the permission screen must start the game on the same deck 1.
        authScreen.findViewById<View>(R.id.later).performClick()
        val game = shadowOf(authScreen).nextStartedActivity
        assertEquals(GameActivity::class.java.name, game.component!!.className)
        assertEquals(1, game.getParcelableExtra<PlayingDeck>("playingDeck")!!.deck.id)

        // With one game counted, the rules screen skips the permission screen and goes straight to
        // the game.
        SharedPrefs(app).addGamePlayed()
        assertEquals(GameActivity::class.java.name, play(rules(1)).component!!.className)
    }

    @Test
    @Config(qualifiers = "it")
    fun cameraButtonStartsThePermissionRequestScreen() {
        val authScreen = start(VideoAuthActivity::class.java, play(rules(1)))
        authScreen.findViewById<View>(R.id.cameraButton).performClick()
        // The request is started from the application context, and a matching activity must exist
        // for it.
        val request = shadowOf(app).nextStartedActivity
        assertNotNull(app.packageManager.resolveActivity(request, 0))
    }

    @Test
    @Config(qualifiers = "it")
    fun permissionScreenStartsTheGameOnceBothPermissionsAreHeld() {
        // With both permissions held beforehand, the permission screen moves straight to the game
        // when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val auth = play(rules(1))
        val game = shadowOf(start(VideoAuthActivity::class.java, auth)).nextStartedActivity
        assertEquals(GameActivity::class.java.name, game.component!!.className)
    }

    @Test
    fun lockedDeckOpensTheSubscriptionAndPlaysOnceSubscribed() {
        // With nothing bought, deck 3 is locked, so the button opens the subscription screen
        // instead of the game.
        val rules = rules(3)
        val subscription = play(rules)
        assertEquals(SubscriptionFullActivity::class.java.name, subscription.component!!.className)
        // A RESULT_OK from the subscription screen makes the rules screen go on to the permission
        // screen.
        shadowOf(rules).receiveResult(subscription, Activity.RESULT_OK, null)
        assertEquals(VideoAuthActivity::class.java.name, shadowOf(rules).nextStartedActivity.component!!.className)
    }

    @Test
    fun lockedCreateDeckRulesOpenTheSubscriptionThenTheEditor() {
        val rules = start(RuleCreateDeckActivity::class.java, Intent(app, RuleCreateDeckActivity::class.java))
        val subscription = play(rules)
        assertEquals(SubscriptionFullActivity::class.java.name, subscription.component!!.className)
        // A cancelled subscription starts nothing. Only RESULT_OK opens the deck editor.
        shadowOf(rules).receiveResult(subscription, Activity.RESULT_CANCELED, null)
        assertEquals(null, shadowOf(rules).nextStartedActivity)
        shadowOf(rules).receiveResult(subscription, Activity.RESULT_OK, null)
        assertEquals(CreateCustomDeckActivity::class.java.name, shadowOf(rules).nextStartedActivity.component!!.className)
    }
}
