/*
 * Robolectric tests for the settings screens: the old SettingsActivity, the smaller
 * SettingsV2Activity reached from the French new home, and the TikTok and surprise pages. The tap
 * extension clicks a view, idles the main looper and returns the next started Intent; opens turns
 * that into a class name or null. The tests cover saved choices (game duration, language), menu
 * targets, permission rows and purchase restore. Teardown clears owned test products and the
 * app-wide locale, so a language chosen in one test does not carry over.
 */
package com.caltadex.headsup.settings

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.android.billingclient.api.BillingClient
import com.caltadex.headsup.R
import com.caltadex.headsup.data.local.SharedPrefs
import com.caltadex.headsup.data.models.Manager
import com.caltadex.headsup.features.home.HomeActivity
import com.caltadex.headsup.features.home.v2.HomeNewActivity
import com.caltadex.headsup.features.settings.SettingsActivity
import com.caltadex.headsup.features.settings.SettingsSurpriseActivity
import com.caltadex.headsup.features.settings.SettingsTikTokActivity
import com.caltadex.headsup.features.settings.v2.SettingsV2Activity
import com.caltadex.headsup.features.splash.SplashActivity
import com.caltadex.headsup.features.tutorial.TutorialActivity
import com.caltadex.headsup.features.tutorial.fr.TutorialActivityFR
import com.caltadex.headsup.features.webview.WebViewActivity
import com.caltadex.headsup.utils.LocaleHelper
import com.caltadex.headsup.utils.RealmHelper
import com.caltadex.headsup.utils.billing.BillingManager
import io.realm.Realm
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
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(AndroidJUnit4::class)
class SettingsTest {
    private val app get() = ApplicationProvider.getApplicationContext<Context>()

    @After
    fun reset() {
        BillingClient.ownedForTests.clear()
        // An empty locale list makes the app follow the system locale again.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
    }

    private fun settings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /** Taps the view and returns the screen it started, if any. */
    private fun android.app.Activity.tap(id: Int): Intent? {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity pops one Intent per call, so two taps in a row read two separate
        // starts.
        return shadowOf(this).nextStartedActivity
    }

    /**
     * The null-safe chain makes a tap that starts nothing compare equal to null.
     */
    private fun Intent?.opens() = this?.component?.className

    @Test
    fun oldHomeOpensSettings() {
        // The old home builds its rows from the loaded decks, so Manager is initialised before the
        // activity.
        Manager.main().init(app)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertEquals(SettingsActivity::class.java.name, home.tap(R.id.settingsButton).opens())
    }

    @Test
    @Config(qualifiers = "fr")
    fun frenchNewHomeOpensTheSmallerV2Settings() {
        val home = Robolectric.buildActivity(HomeNewActivity::class.java).setup().get()
        val intent = home.tap(R.id.homeSettings)
        assertEquals(SettingsV2Activity::class.java.name, intent.opens())
        // The Intent from the French home is reused, so the V2 screen is built exactly as it would
        // be launched.
        val v2 = Robolectric.buildActivity(SettingsV2Activity::class.java, intent).setup().get()
        // findViewById returns null here because the V2 layout has no duration or language buttons
        // at all.
        assertNull(v2.findViewById(R.id.settingsGameDurationButton60))
        assertNull(v2.findViewById(R.id.settingsLanguageEnglishButton))
        // In French the rules entry opens the French tutorial instead of TutorialActivity.
        assertEquals(TutorialActivityFR::class.java.name, v2.tap(R.id.settingsRulesButton).opens())
        assertEquals(WebViewActivity::class.java.name, v2.tap(R.id.settingsCGU).opens())
    }

    @Test
    fun durationChoiceIsSavedForTheNextGame() {
        val activity = settings()
        // Before any choice the saved duration reads 60. Each tap writes its own value: 90, then
        // back to 60.
        assertEquals(60, SharedPrefs(app).gameDuration())
        activity.tap(R.id.settingsGameDurationButton90)
        assertEquals(90, SharedPrefs(app).gameDuration())
        activity.tap(R.id.settingsGameDurationButton60)
        assertEquals(60, SharedPrefs(app).gameDuration())
    }

    @Test
    fun languageButtonRestartsAtTheSplashInThatLanguage() {
        val activity = settings()
        // Tapping the language already in use starts nothing. Another language saves "fr",
        // restarts at the splash and finishes settings.
        assertNull(activity.tap(R.id.settingsLanguageEnglishButton)) // already English
        assertEquals(SplashActivity::class.java.name, activity.tap(R.id.settingsLanguageFrenchButton).opens())
        assertEquals("fr", LocaleHelper.getCurrentLocale(app))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun menuEntriesOpenTheirTargets() {
        val activity = settings()
        val share = activity.tap(R.id.settingsShareButton)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(activity.getString(R.string.settings_share_text), share.getStringExtra(Intent.EXTRA_TEXT))
        val contact = activity.tap(R.id.settingsContactUs)!!
        // The contact Intent wraps a mailto Intent under EXTRA_INTENT, so the scheme is read from
        // the inner one.
        assertEquals("mailto", contact.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data!!.scheme)
        val terms = activity.tap(R.id.settingsCGU)
        assertEquals(WebViewActivity::class.java.name, terms.opens())
        assertEquals(activity.getString(R.string.tos), terms!!.getStringExtra("url"))
        assertEquals(TutorialActivity::class.java.name, activity.tap(R.id.settingsRulesButton).opens())
        assertEquals(SettingsSurpriseActivity::class.java.name, activity.tap(R.id.settingsGetGift).opens())
        assertEquals(SettingsTikTokActivity::class.java.name, activity.tap(R.id.settingsTikTok).opens())
        // Rating shows a dialog instead of starting a screen, so the latest dialog is checked.
        activity.tap(R.id.settingsRateButton)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    @Config(qualifiers = "it")
    fun italianHidesTheTikTokAndBoardGameRows() {
        val activity = settings()
        // isShown is false when the view or any parent is not visible, so either way of hiding
        // these rows passes.
        assertFalse(activity.findViewById<View>(R.id.settingsTikTok).isShown)
        assertFalse(activity.findViewById<View>(R.id.settingsDiscoverBoardGame).isShown)
    }

    @Test
    fun freshInstallOffersEachPermissionSwitchWithoutTheRefusedLabel() {
        // Both settings screens are checked. Each pair is a permission switch and the label shown
        // once that permission was refused.
        for (screen in listOf(SettingsActivity::class.java, SettingsV2Activity::class.java)) {
            val activity = Robolectric.buildActivity(screen).setup().get()
            for ((switch, refused) in listOf(R.id.settingsPermissionVideoSwitch to R.id.settingsPermissionCameraNative,
                R.id.settingsPermissionAudioSwitch to R.id.settingsPermissionAudioNative)) {
                assertTrue(activity.findViewById<View>(switch).isShown)
                assertFalse(activity.findViewById<View>(refused).isShown)
            }
        }
    }

    @Test
    fun aPermissionAnswerRefreshesTheRowsAndOpensNothing() {
        val host = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
        for (screen in listOf(SettingsActivity::class.java, SettingsV2Activity::class.java)) {
            val activity = Robolectric.buildActivity(screen).setup().get()
            // The permission is granted before the result is delivered, so the screen's recheck
            // sees it and hides the video switch.
            host.grantPermissions(Manifest.permission.CAMERA)
            activity.onRequestPermissionsResult(0, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
            assertNull(shadowOf(activity).nextStartedActivity)
            assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.settingsPermissionVideoSwitch).visibility)
            // Camera is denied again, so the next screen in the loop starts without it.
            host.denyPermissions(Manifest.permission.CAMERA)
        }
    }

    @Test
    fun permissionRowsFollowGrantedAndRefusedStates() {
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
            .grantPermissions(Manifest.permission.CAMERA)
        // Audio is marked as already asked but not granted. Its switch is hidden and its refused
        // label sends the user to the app's system details page.
        SharedPrefs(app).savePermissionDialogDisplayed(Manifest.permission.RECORD_AUDIO, true)
        val activity = settings()
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.settingsPermissionVideoSwitch).visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.settingsPermissionCameraNative).visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.settingsPermissionAudioSwitch).visibility)
        val appSettings = activity.tap(R.id.settingsPermissionAudioNative)!!
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.action)
    }

    @Test
    fun restoreRunsThroughBilling() {
        Realm.getDefaultInstance().executeTransaction { it.deleteAll() }
        Manager.main().init(app)
        // The sports product maps to deck 4, the deck polled below.
        BillingClient.ownedForTests.add("com.caltadex.olemainsmj.deck.sports")
        val connected = CountDownLatch(1)
        BillingManager.getInstance().connect { connected.countDown() }
        // Unlike the home setup, this wait is asserted, so a billing connection that never arrives
        // fails here.
        assertTrue(connected.await(10, TimeUnit.SECONDS))
        settings().tap(R.id.settingsRestorePurchases)
        // The restore finishes off the main thread, so the test polls up to 100 times every 50 ms,
        // about 5 seconds. It returns as soon as deck 4 is bought.
        repeat(100) { if (RealmHelper.getDeck(4)!!.bought) return else Thread.sleep(50) }
        throw AssertionError("restore did not unlock the owned deck")
    }

    @Test
    @Config(qualifiers = "fr")
    fun frenchContestTextStylesItsHashtag() {
        val tikTok = Robolectric.buildActivity(SettingsTikTokActivity::class.java).setup().get()
        val text = tikTok.findViewById<TextView>(R.id.tiktokDescription).text as Spanned
        val start = text.indexOf("#olémains")
        // Exactly one color span must cover the hashtag's first character, and it must be the
        // TikTok red.
        assertEquals(tikTok.getColor(R.color.settingsTikTokRed), text.getSpans(start, start + 1, ForegroundColorSpan::class.java).single().foregroundColor)
        assertEquals(1, text.getSpans(start, start + 1, StyleSpan::class.java).size)
    }

    @Test
    fun tikTokAndSurprisePagesShowAndClose() {
        val tikTok = Robolectric.buildActivity(SettingsTikTokActivity::class.java).setup().get()
        val title = tikTok.findViewById<TextView>(R.id.tiktokTitle).text as Spanned
        val priceSpan = title.getSpans(0, title.length, ForegroundColorSpan::class.java).single()
        // The title has a single color span, and it must start at the last "500" in the text.
        assertEquals(title.lastIndexOf("500"), title.getSpanStart(priceSpan))
        val text = tikTok.findViewById<TextView>(R.id.tiktokDescription).text as Spanned
        // The description carries 3 color spans and 5 style spans in all.
        assertEquals(3, text.getSpans(0, text.length, ForegroundColorSpan::class.java).size)
        assertEquals(5, text.getSpans(0, text.length, StyleSpan::class.java).size)
        tikTok.tap(R.id.settingsTikTokBack)
        assertTrue(tikTok.isFinishing)
        val surprise = Robolectric.buildActivity(SettingsSurpriseActivity::class.java).setup().get()
        surprise.tap(R.id.settingsSurpriseBack)
        assertTrue(surprise.isFinishing)
    }
}
