/*
 * Runs the settings screen: onCreate goes full screen, inflates the layout with an enter
 * animation, plays an open sound and wires every menu entry in setupViews. The camera and
 * microphone rows are rebuilt in onResume and again from the permission callbacks, so they follow
 * whatever the user chose in the system dialog or on the app-details page. The activity implements
 * the gift-code input listener so a successful code opens the success dialog. Both ways of leaving
 * (close button and back) pair finishing with the same exit animation.
 */
package com.caltadex.headsup.features.settings.v2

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

import com.caltadex.headsup.BaseActivity
import com.caltadex.headsup.R
import com.caltadex.headsup.data.local.SharedPrefs
import com.caltadex.headsup.features.gitfcode.input.GiftCodeInputDialogFragment
import com.caltadex.headsup.features.gitfcode.success.GiftCodeSuccessDialogFragment
import com.caltadex.headsup.features.tutorial.TutorialActivity
import com.caltadex.headsup.features.tutorial.fr.TutorialActivityFR
import com.caltadex.headsup.features.webview.WebViewActivity
import com.caltadex.headsup.utils.LocaleHelper
import com.caltadex.headsup.utils.PermissionUtils
import com.caltadex.headsup.utils.SoundManager
import com.caltadex.headsup.utils.TrackingHelper
import com.caltadex.headsup.utils.billing.BillingManager

import hotchemi.android.rate.AppRate

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SettingsV2Activity : BaseActivity(), GiftCodeInputDialogFragment.OnGiftCodeSuccessListener {
    //region members
    private var discoverBoardGameView: View? = null

    private var sharedPrefs: SharedPrefs? = null
    //endregion

    //region lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Full screen
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // requestWindowFeature has to run before setContentView; Android throws if a window
        // feature is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // Set layout and animation
        setContentView(R.layout.activity_settings_v2)
        // The incoming screen uses the enter animation while the screen underneath stays still.
        overridePendingTransition(R.anim.settings_enter_animation, R.anim.settings_still_animation)

        // Init vars
        sharedPrefs = SharedPrefs(this)

        // Init UI
        SoundManager.playRandomOpenSound(this)
        setupViews()
    }

    override fun onResume() {
        super.onResume()

        // Refreshing here catches changes the user made on the app-details page opened by
        // openAppSettings, once they come back.
        updatePermissions()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // super.onBackPressed finishes the activity, and the exit animation set afterwards
        // replaces the default one.
        overridePendingTransition(R.anim.settings_still_animation, R.anim.settings_exit_animation)
    }
    //endregion

    //region private methods

    private fun setupViews() {
        // --------- Main menu ---------//

        discoverBoardGameView = findViewById(R.id.settingsDiscoverBoardGame)

        findViewById<View>(R.id.settingsCloseButton).setOnClickListener { close() }

        findViewById<View>(R.id.settingsShareButton).setOnClickListener { startSharing() }

        findViewById<View>(R.id.settingsRateButton).setOnClickListener { AppRate.with(this).showRateDialog(this) }

        findViewById<View>(R.id.settingsRulesButton).setOnClickListener {
            // Only the French locale gets the dedicated tutorial; every other locale opens the
            // generic one.
            if (LocaleHelper.getCurrentLocale(this) == "fr") {
                startActivity(Intent(this, TutorialActivityFR::class.java))
            } else {
                startActivity(Intent(this, TutorialActivity::class.java))
            }
        }
        findViewById<View>(R.id.settingsAccount).setOnClickListener {
            // This activity implements OnGiftCodeSuccessListener, and onGiftCodeAdded answers a
            // successful code.
            GiftCodeInputDialogFragment().show(supportFragmentManager, "INPUT_GIFT_CODE")
        }
        findViewById<View>(R.id.settingsRestorePurchases).setOnClickListener {
            // The restore runs in a coroutine so the click handler returns at once; GlobalScope is
            // not tied to this activity, so the restore keeps running after the screen closes.
            GlobalScope.launch { BillingManager.getInstance().restorePurchases() }
        }
        findViewById<View>(R.id.settingsContactUs).setOnClickListener {
            contactUs()
        }
        findViewById<View>(R.id.settingsCGU).setOnClickListener { openCGU() }

        // Board Game
        updateDiscoverBoardGameButtonVisibility()

        // Opens the external link in whichever app handles ACTION_VIEW for it.
        discoverBoardGameView?.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://amzn.to/3AsXVmc")))
        }
    }

    private fun updatePermissions() {
        // VIDEO
        val permissionVideoSwitch = findViewById<SwitchCompat>(R.id.settingsPermissionVideoSwitch)
        val permissionVideoLabel = findViewById<TextView>(R.id.settingsPermissionVideoLabel)
        val permissionVideoNativeLabel = findViewById<TextView>(R.id.settingsPermissionCameraNative)

        updatePermissionSwitch(
            permissionVideoSwitch,
            permissionVideoLabel,
            permissionVideoNativeLabel,
            Manifest.permission.CAMERA
        )

        // AUDIO
        val permissionAudioSwitch = findViewById<SwitchCompat>(R.id.settingsPermissionAudioSwitch)
        val permissionAudioLabel = findViewById<TextView>(R.id.settingsPermissionAudioLabel)
        val permissionAudioNativeLabel = findViewById<TextView>(R.id.settingsPermissionAudioNative)

        updatePermissionSwitch(
            permissionAudioSwitch,
            permissionAudioLabel,
            permissionAudioNativeLabel,
            Manifest.permission.RECORD_AUDIO
        )
    }

    /**
     * Puts one permission row into one of three states. If the permission is granted, the whole
     * row is hidden. If it is refused and can no longer be requested, only the refused label
     * shows, and tapping it opens app settings. Otherwise the switch and label show, unchecked.
     * INVISIBLE keeps each view's space, so the layout does not shift between states.
     */
    private fun updatePermissionSwitch(
        permissionSwitch: SwitchCompat,
        permissionLabel: TextView,
        permissionRefused: TextView,
        permission: String
    ) {
        val isPermissionGranted = PermissionUtils.isPermissionGranted(this, permission)
        val canUserUpdatePermission = PermissionUtils.canUserUpdatePermission(this, permission)

        if (isPermissionGranted) {
            // Permission granted, hide everything
            permissionSwitch.visibility = View.INVISIBLE
            permissionLabel.visibility = View.INVISIBLE
            permissionRefused.visibility = View.INVISIBLE

        } else if (!canUserUpdatePermission) {
            // Permission already refused
            permissionSwitch.visibility = View.INVISIBLE
            permissionLabel.visibility = View.INVISIBLE
            permissionRefused.visibility = View.VISIBLE
            permissionRefused.setOnClickListener { openAppSettings() }

        } else {
            // Permission not required yet
            permissionSwitch.visibility = View.VISIBLE
            permissionLabel.visibility = View.VISIBLE
            // The switch is reset to off each time, so a tap that toggled it is undone until the
            // permission is actually granted.
            permissionSwitch.isChecked = false
            permissionSwitch.setOnClickListener(
                PermissionUtils.getPermissionButtonOnClickListener(
                    this,
                    permission,
                    object : PermissionUtils.FullOnPermissionGrantedListener {
                        // Granting or denying both re-run updatePermissions, which moves each row
                        // into the state that matches the new result.
                        override fun onPermissionGranted(permission: String) {
                            updatePermissions()
                        }

                        override fun onPermissionDenied(permission: String) {
                            updatePermissions()
                        }
                    }
                )
            )
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        updatePermissions()
    }

    fun contactUs() {
        // A mailto URI with ACTION_SENDTO limits the chooser to email apps, and the subject and
        // chooser title come from string resources.
        val uri = Uri.fromParts("mailto", "hello@app.example", null)
        val emailIntent = Intent(Intent.ACTION_SENDTO, uri)
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_email_subject))
        startActivity(Intent.createChooser(emailIntent, getString(R.string.contact_send_email)))
    }

    private fun openCGU() {
        val intent = Intent(this, WebViewActivity::class.java)
        // The terms address comes from a string resource and is passed under
        // WebViewActivity.EXTRA_URL.
        intent.putExtra(WebViewActivity.EXTRA_URL, getString(R.string.tos))
        startActivity(intent)
    }

    override fun onGiftCodeAdded(productId: String) {
        // Shows the success dialog for the product id reported by the gift-code input dialog.
        GiftCodeSuccessDialogFragment.newInstance(productId)
            .show(supportFragmentManager, "SUCCESS_GIFT_CODE")
    }
    private fun openAppSettings() {
        // Opens this app's system details page, the only place left to grant a permission once it
        // can no longer be requested.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivity(intent)
    }

    private fun startSharing() {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.settings_share_text))
        sendIntent.type = "text/plain"
        // The share is tracked before the send intent starts, whether or not the user completes
        // it.
        TrackingHelper.getInstance(this).trackAppShared()
        startActivity(sendIntent)
    }

    private fun close() {
        SoundManager.playCloseSound(this)
        finish()
        // Called after finish so the exit animation replaces the default closing transition.
        overridePendingTransition(R.anim.settings_still_animation, R.anim.settings_exit_animation)
    }

    private fun updateDiscoverBoardGameButtonVisibility() {
        // The entry is always made visible, whatever the state.
        discoverBoardGameView?.visibility = View.VISIBLE
    }

    //endregion
}
