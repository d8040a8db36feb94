/*
 * Exercises the custom deck flow under Robolectric. It covers the rules screen opening the editor,
 * typing into the editor's rows, validation errors, swipe to delete, the launch screen's play,
 * edit and delete, the cancel screen and the locked case. Each test starts with a weekly
 * subscription restored as owned and ends with nothing owned. Screens are chained by opening each
 * one from the intent the previous one recorded, with its class checked on the way.
 */
package com.caltadex.headsup.customdeck

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.android.billingclient.api.BillingClient
import com.caltadex.headsup.R
import com.caltadex.headsup.data.models.Manager
import com.caltadex.headsup.data.models.PlayingDeck
import com.caltadex.headsup.data.repository.CustomDeckRepository
import com.caltadex.headsup.features.custom_deck.create.CancelCreateCustomDeckActivity
import com.caltadex.headsup.features.custom_deck.create.CreateCustomDeckActivity
import com.caltadex.headsup.features.custom_deck.create.SuccessCreateCustomDeckActivity
import com.caltadex.headsup.features.custom_deck.delete.DeleteCustomDeckActivity
import com.caltadex.headsup.features.custom_deck.launch.CustomDeckLaunchActivity
import com.caltadex.headsup.features.home.HomeActivity
import com.caltadex.headsup.features.rules.RuleCreateDeckActivity
import com.caltadex.headsup.utils.RealmHelper
import com.caltadex.headsup.utils.billing.BillingManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class CustomDeckTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * All content is unlocked before each test, so play buttons start games rather than the
     * subscription screen.
     */
    @Before fun unlock() = setPaid(true)

    /**
     * After each test nothing is owned and the restore runs again, so no later test inherits the
     * subscription.
     */
    @After fun lock() = setPaid(false)

    /** As the splash does: data loaded, billing connected, purchases restored (a weekly subscription when paid). */
    private fun setPaid(paid: Boolean) {
        Manager.main().init(app)
        // Clearing empties the whole owned set, not only the weekly product.
        if (paid) BillingClient.ownedForTests.add("com.caltadex.olemainsmj.weekly.en") else BillingClient.ownedForTests.clear()
        // An empty callback is enough, because the idle below runs whatever the connection posted.
        BillingManager.getInstance().connect { }
        idle()
        // restorePurchases suspends, and runBlocking holds the test thread until it returns.
        runBlocking { BillingManager.getInstance().restorePurchases() }
        // Fails at once if the restore did not give the requested unlock state.
        assertEquals(paid, BillingManager.getInstance().hasUnlockedAllContent())
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent(app, cls)).setup().get().also { idle() }

    /**
     * Pops the latest started intent and fails unless it targets cls. With no start at all, the
     * failure shows null as the class.
     */
    private fun next(activity: Activity, cls: Class<*>): Intent {
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return intent
    }

    /**
     * The nanoTime suffix keeps deck names apart across tests that share stored decks, so the
     * taken-name error never fires by chance.
     */
    private fun unique(name: String) = "$name ${System.nanoTime()}"

    /**
     * Idles first, so rows added by earlier typing are laid out before they are looked up.
     */
    private fun CreateCustomDeckActivity.list() = findViewById<RecyclerView>(R.id.create_deck_recycler_view).also { idle() }
    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, and !! turns
     * that into a failure.
     */
    private fun CreateCustomDeckActivity.row(position: Int) = list().findViewHolderForAdapterPosition(position)!!.itemView
    private fun CreateCustomDeckActivity.input(position: Int) = row(position).findViewById<EditText>(R.id.createDeckNameInput)
    /**
     * Text i goes into row i. Row 0 is the deck name and the rest are words.
     */
    private fun CreateCustomDeckActivity.type(vararg texts: String) = texts.forEachIndexed { i, t -> input(i).setText(t) }
    /**
     * The validate button lives in the adapter's last row.
     */
    private fun CreateCustomDeckActivity.validateButton() = row(list().adapter!!.itemCount - 1).findViewById<Button>(R.id.createDeckValidate)
    /**
     * Asserts the button is enabled before clicking, so any rejection comes from the click
     * handler.
     */
    private fun CreateCustomDeckActivity.validate() = validateButton().also { assertTrue(it.isEnabled) }.performClick()

    /**
     * Collects the text of every TextView in the tree, with no visibility check. EditText and
     * Button count too, since they extend TextView.
     */
    private fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    /**
     * The game gets the deck as a PlayingDeck extra, so its name shows which deck was started.
     */
    private fun playedDeckName(intent: Intent) = intent.getParcelableExtra<PlayingDeck>("playingDeck")!!.deck.name

    @Test
    fun rulesOpenEditorAndGoodDeckIsSavedPlayedAndListedAtHome() {
        val rules = open(RuleCreateDeckActivity::class.java)
        rules.findViewById<Button>(R.id.buyButton).performClick()
        val editor = open(CreateCustomDeckActivity::class.java, next(rules, CreateCustomDeckActivity::class.java))
        val name = unique("Pets")
        editor.type(name, "Cat", "Dog")
        // name, Cat, Dog, the new blank row, validate
        assertEquals(5, editor.list().adapter!!.itemCount)
        // Text in the last word row makes the editor add a fresh empty row.
        assertEquals("", editor.input(3).text.toString())
        editor.validate()

        val success = open(SuccessCreateCustomDeckActivity::class.java, next(editor, SuccessCreateCustomDeckActivity::class.java))
        // The success text is formatted with the deck name.
        assertEquals(app.getString(R.string.create_deck_success_description, name),
            success.findViewById<TextView>(R.id.success_create_deck_description).text.toString())
        success.findViewById<Button>(R.id.success_create_deck_btn_play).performClick()
        // the game (or the permission screen before the first one) over home
        assertEquals(name, playedDeckName(shadowOf(success).nextStartedActivity))
        // The game was started last and home before it, so home is the second pop.
        next(success, HomeActivity::class.java)

        val home = open(HomeActivity::class.java)
        // The new deck's name must appear as some text in the home layout.
        assertTrue(texts(home.window.decorView).contains(name))
    }

    @Test
    fun swipedWordRowIsGone() {
        val editor = open(CreateCustomDeckActivity::class.java)
        // The rows are 0 name, 1 Kept, 2 Swiped, 3 blank and 4 validate.
        editor.type(unique("Swipe"), "Kept", "Swiped")
        val list = editor.list()
        // the action bar keeps the list below it
        assertTrue(list.top >= editor.findViewById<View>(R.id.create_deck_header).bottom)
        val row = editor.row(2)
        // The touch runs along row 2's vertical centre, in list coordinates.
        val y = row.top + row.height / 2f
        val start = SystemClock.uptimeMillis()
        // A down near the left edge, then moves out to the right edge 20 ms apart, make one
        // rightward swipe across the whole list.
        listOf(MotionEvent.ACTION_DOWN to 5f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_MOVE to 150f,
            MotionEvent.ACTION_MOVE to list.width - 5f, MotionEvent.ACTION_UP to list.width - 5f).forEachIndexed { i, (action, x) ->
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20L, action, x, y, 0))
        }
        // Two simulated seconds let the swipe and removal finish.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals(4, list.adapter!!.itemCount)
        assertEquals("Kept", editor.input(1).text.toString())
        // Row 2 is now the blank row that was row 3, so the swiped word is gone and the others
        // kept their order.
        assertEquals("", editor.input(2).text.toString())
    }

    @Test
    fun validateRejectsIncompleteDeckAndTakenName() {
        // no name; then a name whose only word is erased again
        for ((name, word) in listOf("" to "Cat", "Only a name" to "")) {
            // A fresh editor for each case, so rows added by earlier typing do not carry over.
            val editor = open(CreateCustomDeckActivity::class.java)
            editor.type(name, "Cat")
            // In the second case this empties a word row that had text.
            editor.input(1).setText(word)
            editor.validate()
            // Both cases give the incomplete error and start nothing.
            assertEquals(app.getString(R.string.create_deck_error_not_complete), ShadowToast.getTextOfLatestToast())
            assertNull(shadowOf(editor).nextStartedActivity)
        }
        val taken = unique("Taken")
        // Stored straight through the repository, so the editor finds the name taken.
        CustomDeckRepository().createCustomDeck(taken, listOf("Word"))
        val editor = open(CreateCustomDeckActivity::class.java)
        editor.type(taken, "Cat")
        editor.validate()
        assertEquals(app.getString(R.string.create_deck_error_name_already_taken), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(editor).nextStartedActivity)
    }

    /**
     * The launch screen reads its deck from the customDeckId extra.
     */
    private fun launch(id: Int) = open(CustomDeckLaunchActivity::class.java,
        Intent(app, CustomDeckLaunchActivity::class.java).putExtra("customDeckId", id))

    @Test
    fun launchScreenPlaysEditsAndDeletesTheDeck() {
        val name = unique("Fruits")
        // The returned id opens the launch screen and later reads the stored deck.
        val id = CustomDeckRepository().createCustomDeck(name, listOf("Apple", "Pear")).id
        var screen = launch(id)
        assertEquals(name, screen.findViewById<TextView>(R.id.custom_deck_title).text.toString())
        screen.findViewById<Button>(R.id.custom_deck_btn_play).performClick()
        assertEquals(name, playedDeckName(shadowOf(screen).nextStartedActivity))

        screen.findViewById<Button>(R.id.custom_deck_btn_edit).performClick()
        val editor = open(CreateCustomDeckActivity::class.java, next(screen, CreateCustomDeckActivity::class.java))
        // In edit mode the editor is filled with the name, each word and a trailing blank row, and
        // the button reads as an update.
        assertEquals(listOf(name, "Apple", "Pear", ""), (0..3).map { editor.input(it).text.toString() })
        assertEquals(app.getString(R.string.create_deck_update_button), editor.validateButton().text.toString())
        val renamed = unique("Fruit salad")
        editor.input(0).setText(renamed)
        editor.validate()
        val success = open(SuccessCreateCustomDeckActivity::class.java, next(editor, SuccessCreateCustomDeckActivity::class.java))
        assertEquals(app.getString(R.string.update_deck_success_description, renamed),
            success.findViewById<TextView>(R.id.success_create_deck_description).text.toString())
        // The rename is stored under the same id.
        assertEquals(renamed, RealmHelper.getDeck(id)!!.name)

        // delete asks first: cancel keeps the deck, confirm removes it and goes home
        for (confirm in listOf(false, true)) {
            // A new launch screen each round, since confirm ends on home.
            screen = launch(id)
            screen.findViewById<View>(R.id.custom_deck_btn_delete).performClick()
            val ask = open(DeleteCustomDeckActivity::class.java, next(screen, DeleteCustomDeckActivity::class.java))
            ask.findViewById<Button>(if (confirm) R.id.delete_deck_btn_confirm else R.id.delete_deck_btn_cancel).performClick()
            // Cancel only finishes the question screen; confirm starts home.
            if (confirm) next(ask, HomeActivity::class.java) else assertTrue(ask.isFinishing)
            // The deck still exists exactly when the delete was not confirmed.
            assertEquals(!confirm, RealmHelper.getDeck(id) != null)
        }
    }

    @Test
    fun backWithInputAsksToCancelAndConfirmReturnsHome() {
        val empty = open(CreateCustomDeckActivity::class.java)
        // With nothing typed, close leaves at once without asking.
        empty.findViewById<View>(R.id.create_deck_close).performClick()
        assertTrue(empty.isFinishing)

        val editor = open(CreateCustomDeckActivity::class.java)
        editor.type("Draft")
        // With a name typed, back keeps the editor open and starts the cancel screen.
        editor.onBackPressed()
        assertTrue(!editor.isFinishing)
        val cancel = open(CancelCreateCustomDeckActivity::class.java, next(editor, CancelCreateCustomDeckActivity::class.java))
        cancel.findViewById<Button>(R.id.cancel_create_deck_btn_confirm).performClick()
        // Confirm goes home with CLEAR_TOP, which drops the screens above home.
        assertTrue(next(cancel, HomeActivity::class.java).flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
    }

    @Test
    fun lockedLaunchPlayOpensSubscription() {
        // Overrides the unlock from the before hook; the after hook still runs.
        setPaid(false)
        val screen = launch(CustomDeckRepository().createCustomDeck(unique("Locked"), listOf("Word")).id)
        screen.findViewById<Button>(R.id.custom_deck_btn_play).performClick()
        // Only part of the class name is matched, so either subscription screen passes.
        assertTrue(shadowOf(screen).nextStartedActivity.component!!.className.contains("SubscriptionFull"))
    }
}
