/*
 * Robolectric tests for the gift-code dialog opened from SettingsActivity. Each test writes code
 * documents into the Firestore "gift-codes" collection, types a code, presses validate, and reads
 * either the error label or the success dialog. Setup replaces the BillingManager singleton,
 * reloads the decks into an empty Realm, opens settings and taps the account row to show the input
 * dialog. Teardown clears the remembered gift-code flag for the jobs product, so a redeemed code
 * does not unlock deck 3 in later tests.
 */
package com.caltadex.headsup.settings

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.caltadex.headsup.R
import com.caltadex.headsup.data.local.EncryptedSharedPrefs
import com.caltadex.headsup.data.models.GiftCode
import com.caltadex.headsup.data.models.Manager
import com.caltadex.headsup.data.repository.DeckDatabaseRepository
import com.caltadex.headsup.features.settings.SettingsActivity
import com.caltadex.headsup.utils.RealmHelper
import com.caltadex.headsup.utils.billing.BillingManager
import com.google.firebase.firestore.FirebaseFirestore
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
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class GiftCodeTest {
    private val app get() = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The product id for the deck the tests check as deck 3.
     */
    private val jobs = "com.caltadex.olemainsmj.deck.jobs"
    /**
     * A getter, so each use asks the current FirebaseFirestore instance for the collection.
     */
    private val codes get() = FirebaseFirestore.getInstance().collection("gift-codes")
    private lateinit var settings: SettingsActivity

    @Before
    fun openTheGiftCodeDialog() {
        // BillingManager is a process-wide singleton holding the first test's Application (whose
        // prefs Robolectric drops): give it this test's Application, as OleMains does at start.
        BillingManager::class.java.getDeclaredField("sharedInstance").apply { isAccessible = true }.set(null, null)
        // This must follow the reflective reset; otherwise initInstance would find an instance
        // already set.
        BillingManager.initInstance(app, DeckDatabaseRepository(app))
        Realm.getDefaultInstance().executeTransaction { it.deleteAll() }
        Manager.main().init(app)
        settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The account row opens the gift-code input dialog. The idle lets the fragment transaction
        // commit, so findFragmentByTag can see it.
        settings.findViewById<View>(R.id.settingsAccount).performClick()
        idle()
    }

    @After
    fun forget() = EncryptedSharedPrefs(app).saveGiftCodeEnabled(jobs, false)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The safe cast gives null when no fragment has that tag, which the success test uses to check
     * the input dialog was closed.
     */
    private fun dialog(tag: String) = settings.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    /** Types the code, validates, and returns the error shown (null when none). */
    private fun redeem(code: String): String? {
        val view = dialog("INPUT_GIFT_CODE")!!.requireView()
        view.findViewById<EditText>(R.id.inputGiftCode).setText(code)
        view.findViewById<View>(R.id.giftCodeValidateBtn).performClick()
        idle()
        val error = view.findViewById<TextView>(R.id.giftCodeError)
        // A hidden error label counts as no error, even if it still holds earlier text.
        return if (error.visibility == View.VISIBLE) error.text.toString() else null
    }

    private fun store(id: String, code: String, quantity: Int, productId: String) {
        // The returned Firestore task is not waited on; the document is written as a plain map of
        // code, quantity and productId.
        codes.document(id).set(mapOf("code" to code, "quantity" to quantity, "productId" to productId))
    }

    @Test
    fun badCodesShowTheirErrors() {
        // Quantity 0 is the burned case. The second code belongs to a product id this app does not
        // sell.
        store("test-used", "USED-CODE", 0, jobs)
        store("test-elsewhere", "OTHER-APP", 3, "com.example.other.deck")
        val invalid = settings.getString(R.string.gift_code_invalid_error)
        // An empty code and an unknown code both show the same invalid-code message.
        assertEquals(invalid, redeem(""))
        assertEquals(invalid, redeem("NO-SUCH-CODE"))
        assertEquals(settings.getString(R.string.gift_code_already_burned_error), redeem("USED-CODE"))
        assertEquals(settings.getString(R.string.gift_code_not_found_in_app_error), redeem("OTHER-APP"))
        // None of the failed codes may unlock the jobs deck.
        assertFalse(RealmHelper.getDeck(3)!!.bought)
    }

    @Test
    fun goodCodeUnlocksBurnsIsRememberedAndShowsTheProduct() {
        // Stored with quantity 2. One redemption must leave 1 and unlock deck 3.
        store("test-good", "JOBS-GIFT", 2, jobs)
        assertNull(redeem("JOBS-GIFT"))
        assertTrue(RealmHelper.getDeck(3)!!.bought)
        // Task.result throws if the query task has not completed, so this also checks that the
        // query has finished by now.
        val left = codes.whereEqualTo("code", "JOBS-GIFT").get().result.documents.first()
        assertEquals(1, left.toObject(GiftCode::class.java)!!.quantity)
        // On success the input dialog is dismissed and replaced by the success dialog. That dialog
        // quotes the deck's name.
        assertNull(dialog("INPUT_GIFT_CODE"))
        val success = dialog("SUCCESS_GIFT_CODE")!!.requireView()
        val text = success.findViewById<TextView>(R.id.giftCodeSuccessDescription).text.toString()
        assertTrue(text, text.contains("\"Jobs\""))

        // Next start: the database is loaded afresh, and the splash's restore unlocks it again.
        Realm.getDefaultInstance().executeTransaction { it.deleteAll() }
        Manager.main().init(app)
        assertFalse(RealmHelper.getDeck(3)!!.bought)
        // The decks are fresh and locked again. restorePurchases must read the remembered gift
        // code and unlock deck 3 without billing.
        runBlocking { BillingManager.getInstance().restorePurchases() }
        assertTrue(RealmHelper.getDeck(3)!!.bought)
    }
}
