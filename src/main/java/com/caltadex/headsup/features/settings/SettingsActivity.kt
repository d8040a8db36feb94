/*
 * Runs the settings screen. On creation it loads saved preferences and wires every button in
 * setupViews, then highlights the stored game duration and the current language. Duration taps
 * save to SharedPrefs and restyle the two duration buttons in place. Language taps store the new
 * code and restart the app from the splash screen. The camera and microphone permission rows are
 * rebuilt on every resume, and gift-code dialogs report back through onGiftCodeAdded.
 */
package com.caltadex.headsup.features.settings

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.facebook.drawee.backends.pipeline.Fresco
import com.caltadex.headsup.BaseActivity
import com.caltadex.headsup.R
import com.caltadex.headsup.data.local.SharedPrefs
import com.caltadex.headsup.features.gitfcode.input.GiftCodeInputDialogFragment
import com.caltadex.headsup.features.gitfcode.success.GiftCodeSuccessDialogFragment
import com.caltadex.headsup.features.splash.SplashActivity
import com.caltadex.headsup.features.tutorial.TutorialActivity
import com.caltadex.headsup.features.tutorial.fr.TutorialActivityFR
import com.caltadex.headsup.features.webview.WebViewActivity
import com.caltadex.headsup.utils.LocaleHelper
import com.caltadex.headsup.utils.PermissionUtils
import com.caltadex.headsup.utils.SoundManager
import com.caltadex.headsup.utils.TrackingHelper
import com.caltadex.headsup.utils.billing.BillingManager
import hotchemi.android.rate.AppRate
import java.util.Locale
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Implements the gift-code listener so the input dialog, shown with this activity's fragment
 * manager, can hand the redeemed product id back here.
 */
class SettingsActivity : BaseActivity(), GiftCodeInputDialogFragment.OnGiftCodeSuccessListener {

    /**
     * Created in onCreate and dereferenced there with !!, so it must be assigned before
     * showGameDuration runs.
     */
    private var sharedPrefs: SharedPrefs? = null
    /**
     * View references filled by setupViews; every use goes through ?., so a call made before
     * setupViews, or with a missing view id, silently does nothing.
     */
    private var languageFrenchButton: View? = null
    private var languageEnglishButton: View? = null
    private var languageItalianButton: View? = null
    private var languageSpanishButton: View? = null
    private var languageGermanButton: View? = null
    private var gameDuration60Button: View? = null
    private var gameDuration90Button: View? = null
    private var discoverBoardGameGroup: View? = null
    private var discoverBoardGameView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The full-screen flag and the no-title request come before setContentView, because
        // Android rejects requestWindowFeature once content has been set.
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_settings)
        overridePendingTransition(R.anim.settings_enter_animation, R.anim.settings_still_animation)

        // Order matters: showGameDuration needs sharedPrefs, and setupViews must assign the button
        // fields before the show methods style them, otherwise the styling calls hit null and do
        // nothing.
        sharedPrefs = SharedPrefs(this)
        SoundManager.playRandomOpenSound(this)
        setupViews()
        showGameDuration(sharedPrefs!!.gameDuration())
        showLocale(LocaleHelper.getCurrentLocale(this))
    }


    /**
     * Permission state is re-read on every resume because the user may have changed it in system
     * settings, reached through openAppSettings, while away.
     */
    override fun onResume() {
        super.onResume()
        updatePermissions()
    }

    /**
     * The transition is overridden after the default back handling finishes the activity, so this
     * exit animation replaces the default one; close does the same.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.settings_still_animation, R.anim.settings_exit_animation)
    }

    private fun setupViews() {
        // Read once here and reused by the rules button; it stays correct because a language
        // change restarts the app and this activity with it.
        val currentLocale = LocaleHelper.getCurrentLocale(this)
        languageFrenchButton = findViewById(R.id.settingsLanguageFrenchButton)
        languageEnglishButton = findViewById(R.id.settingsLanguageEnglishButton)
        languageItalianButton = findViewById(R.id.settingsLanguageItalianButton)
        languageSpanishButton = findViewById(R.id.settingsLanguageSpainButton)
        languageGermanButton = findViewById(R.id.settingsLanguageGermanButton)
        gameDuration60Button = findViewById(R.id.settingsGameDurationButton60)
        gameDuration90Button = findViewById(R.id.settingsGameDurationButton90)
        discoverBoardGameGroup = findViewById(R.id.settingsGroupDiscoverBoardGame)
        discoverBoardGameView = findViewById(R.id.settingsDiscoverBoardGame)
        gameDuration60Button?.setOnClickListener {
            updateGameDuration(60)
        }
        gameDuration90Button?.setOnClickListener {
            updateGameDuration(90)
        }
        // The Locale constants yield the codes fr, en, it and de, matching the cases in
        // showLocale; Spanish is passed as the literal es.
        languageFrenchButton?.setOnClickListener {
            updateLocale(Locale.FRENCH.language)
        }
        languageEnglishButton?.setOnClickListener {
            updateLocale(Locale.ENGLISH.language)
        }
        languageItalianButton?.setOnClickListener {
            updateLocale(Locale.ITALIAN.language)
        }
        languageSpanishButton?.setOnClickListener {
            updateLocale("es")
        }
        languageGermanButton?.setOnClickListener {
            updateLocale(Locale.GERMAN.language)
        }
        findViewById<View>(R.id.settingsCloseButton).setOnClickListener {
            close()
        }
        findViewById<View>(R.id.settingsShareButton).setOnClickListener {
            startSharing()
        }
        findViewById<View>(R.id.settingsRateButton).setOnClickListener {
            AppRate.with(this).showRateDialog(this)
        }
        findViewById<View>(R.id.settingsGetGift).setOnClickListener {
            startActivity(Intent(this, SettingsSurpriseActivity::class.java))
        }
        findViewById<View>(R.id.settingsRulesButton).setOnClickListener {
            // Only French gets its own tutorial screen; every other language opens the default
            // one.
            if (currentLocale == "fr") {
                startActivity(Intent(this, TutorialActivityFR::class.java))
            } else {
                startActivity(Intent(this, TutorialActivity::class.java))
            }
        }
        findViewById<View>(R.id.settingsAccount).setOnClickListener {
            GiftCodeInputDialogFragment().show(supportFragmentManager, "INPUT_GIFT_CODE")
        }
        findViewById<View>(R.id.settingsRestorePurchases).setOnClickListener {
            GlobalScope.launch {
                BillingManager.getInstance().restorePurchases()
            }
        }
        findViewById<View>(R.id.settingsContactUs).setOnClickListener {
            contactUs()
        }
        findViewById<View>(R.id.settingsCGU).setOnClickListener {
            openCGU()
        }
        // The board-game entry is shown only for French; the click handler is still attached when
        // hidden, but a gone view receives no taps.
        updateDiscoverBoardGameButtonVisibility()
        discoverBoardGameView?.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://amzn.to/3AsXVmc")))
        }



        // Italian hides the whole TikTok group; any other language keeps it and opens the TikTok
        // screen on tap.
        if (currentLocale != "it") {
            findViewById<View>(R.id.settingsTikTok).setOnClickListener {
                startActivity(Intent(this, SettingsTikTokActivity::class.java))
            }
        } else {
            findViewById<View>(R.id.settingsGroupTiktok).visibility = View.GONE
        }
    }

    /**
     * Picking the language already in use returns early so no restart happens, e.g. tapping French
     * while the locale is fr does nothing.
     */
    private fun updateLocale(newLang: String) {
        if (LocaleHelper.getCurrentLocale(this) == newLang) {
            return
        }
        LocaleHelper.setCurrentLocale(newLang)
        // Cached images are cleared so that pictures load again after the restart; any failure is
        // swallowed so the restart still happens.
        try {
            Fresco.getImagePipeline().clearCaches();
        } catch (ignored: Exception) {
        }
        // Restart from the splash screen so the new language applies everywhere
        startActivity(Intent(this, SplashActivity::class.java))
        // finishAffinity closes every activity in the task, so no screen keeps the old language
        // once the splash starts.
        finishAffinity()
    }

    /**
     * Resets all five buttons first, then highlights one; an unrecognised code such as pt falls
     * back to highlighting English.
     */
    private fun showLocale(languageCode: String) {
        unselectAllLanguageButtons()
        when (languageCode) {
            "fr" -> languageFrenchButton?.setBackgroundResource(R.drawable.bg_button_language_selected)
            "es" -> languageSpanishButton?.setBackgroundResource(R.drawable.bg_button_language_selected)
            "it" -> languageItalianButton?.setBackgroundResource(R.drawable.bg_button_language_selected)
            "de" -> languageGermanButton?.setBackgroundResource(R.drawable.bg_button_language_selected)
            else -> languageEnglishButton?.setBackgroundResource(R.drawable.bg_button_language_selected)
        }
    }

    private fun unselectAllLanguageButtons() {
        languageFrenchButton?.setBackgroundResource(R.drawable.bg_button_language_default)
        languageEnglishButton?.setBackgroundResource(R.drawable.bg_button_language_default)
        languageItalianButton?.setBackgroundResource(R.drawable.bg_button_language_default)
        languageSpanishButton?.setBackgroundResource(R.drawable.bg_button_language_default)
        languageGermanButton?.setBackgroundResource(R.drawable.bg_button_language_default)
    }

    /**
     * Saves before restyling, so the stored value and the highlighted button match.
     */
    private fun updateGameDuration(time: Int) {
        sharedPrefs?.saveGameDuration(time)
        showGameDuration(time)
    }

    /**
     * Only 60 selects the first button; any other value, e.g. 75, gets the 90 styling. The chosen
     * button takes the white-border background and the other one the blue background.
     */
    private fun showGameDuration(duration: Int) {
        if (duration == 60) {
            gameDuration60Button?.setBackgroundResource(R.drawable.bg_button_white_border)
            gameDuration90Button?.setBackgroundResource(R.drawable.bg_button_blue)
        } else {
            gameDuration60Button?.setBackgroundResource(R.drawable.bg_button_blue)
            gameDuration90Button?.setBackgroundResource(R.drawable.bg_button_white_border)
        }
    }

    /**
     * CAMERA backs the video row and RECORD_AUDIO the audio row; each call restyles one row
     * independently of the other.
     */
    private fun updatePermissions() {
        updatePermissionSwitch(
            findViewById(R.id.settingsPermissionVideoSwitch),
            findViewById(R.id.settingsPermissionVideoLabel),
            findViewById(R.id.settingsPermissionCameraNative),
            Manifest.permission.CAMERA
        )
        updatePermissionSwitch(
            findViewById(R.id.settingsPermissionAudioSwitch),
            findViewById(R.id.settingsPermissionAudioLabel),
            findViewById(R.id.settingsPermissionAudioNative),
            Manifest.permission.RECORD_AUDIO
        )
    }

    /**
     * Three outcomes: a granted permission hides the whole row; a permanent refusal shows only the
     * refused label, which opens app settings; otherwise the switch is offered so the user can
     * request the permission.
     */
    private fun updatePermissionSwitch(permissionSwitch: SwitchCompat, label: TextView, refusedLabel: TextView, permission: String) {
        val isActivated = PermissionUtils.isPermissionGranted(this, permission)
        val canUpdatePermission = PermissionUtils.canUserUpdatePermission(this, permission)
        if (isActivated) {
            permissionSwitch.visibility = View.INVISIBLE
            label.visibility = View.INVISIBLE
            refusedLabel.visibility = View.INVISIBLE
        } else if (!canUpdatePermission) {
            // Permission permanently refused: only the system settings can change it
            permissionSwitch.visibility = View.INVISIBLE
            label.visibility = View.INVISIBLE
            refusedLabel.visibility = View.VISIBLE
            refusedLabel.setOnClickListener { openAppSettings() }
        } else {
            permissionSwitch.visibility = View.VISIBLE
            label.visibility = View.VISIBLE
            // isActivated is always false in this branch, so the switch is shown unchecked.
            permissionSwitch.isChecked = isActivated
            // Both grant and denial rebuild both rows, so a newly granted permission hides its row
            // and a permanent refusal swaps in the refused label.
            permissionSwitch.setOnClickListener(PermissionUtils.getPermissionButtonOnClickListener(this, permission, object :
                PermissionUtils.FullOnPermissionGrantedListener {
                override fun onPermissionGranted(permission: String) {
                    updatePermissions()
                }

                override fun onPermissionDenied(permission: String) {
                    updatePermissions()
                }
            }))
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        updatePermissions()
    }

    fun contactUs() {
        // The chooser lets the user pick any mail app; the subject comes from string resources, so
        // it follows the current language.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "contact@app.example", null))
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_email_subject))
        startActivity(Intent.createChooser(intent, getString(R.string.contact_send_email)))
    }

    private fun openCGU() {
        val intent = Intent(this, WebViewActivity::class.java)
        // WebViewActivity receives the terms address under the url extra, taken from string
        // resources so it can differ per language.
        intent.putExtra(WebViewActivity.EXTRA_URL, getString(R.string.tos))
        startActivity(intent)
    }

    /**
     * Called by the gift-code input dialog after a successful redemption; the success dialog is
     * built for that product id.
     */
    override fun onGiftCodeAdded(productId: String) {
        GiftCodeSuccessDialogFragment.newInstance(productId)
            .show(supportFragmentManager, "SUCCESS_GIFT_CODE")
    }

    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // A package URI for this app makes the system open this app's own details page rather than
        // a general list.
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivity(intent)
    }

    private fun startSharing() {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.settings_share_text))
        intent.type = "text/plain"
        // The share is tracked as the share sheet is launched, so it counts even if the user backs
        // out without sending.
        TrackingHelper.getInstance(this).trackAppShared()
        startActivity(intent)
    }


    /**
     * Plays the close sound, finishes, then applies the same exit animation as the back button.
     */
    private fun close() {
        SoundManager.playCloseSound(this)
        finish()
        overridePendingTransition(R.anim.settings_still_animation, R.anim.settings_exit_animation)
    }

    /**
     * Visibility is set on the whole group, so the label and the button disappear together for
     * non-French locales.
     */
    private fun updateDiscoverBoardGameButtonVisibility() {
        discoverBoardGameGroup?.visibility = if (LocaleHelper.getCurrentLocale(this) == "fr") View.VISIBLE else View.GONE
    }
}
