/*
 * Splash screen that starts its presenter, shows a six-frame loader image and moves to a welcome
 * screen or home when the presenter says so. Each navigation unbinds the presenter before starting
 * the next screen and finishing.
 */
package com.caltadex.headsup.features.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.Toast
import com.caltadex.headsup.BaseActivity
import com.caltadex.headsup.NavigationUtils
import com.caltadex.headsup.R
import com.caltadex.headsup.features.welcome.WelcomeActivity
import com.caltadex.headsup.features.welcome.v2.WelcomeNewActivity
import com.caltadex.headsup.utils.LocaleHelper

class SplashActivity : BaseActivity(), SplashContract.View {

    private lateinit var presenter: SplashContract.Presenter

    private lateinit var loader: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)

        loader = findViewById(R.id.splash_loader)

        initPresenter()
    }

    // Leaving or recreating the splash stops its presenter, so it starts no screen afterwards.
    override fun onDestroy() {
        presenter.unbind()
        super.onDestroy()
    }

    private fun initPresenter() {
        // The presenter is given the application context rather than this activity, and reaches
        // the activity only through bind.
        presenter = SplashPresenter(applicationContext)
        presenter.bind(this)
        presenter.start()
    }

    // SplashContract.View functions

    override fun showWelcome() {
        // Unbinding clears the presenter's view and stops its loader, so no later loader tick
        // reaches this finished activity.
        presenter.unbind()

        val currentLocale = LocaleHelper.getCurrentLocale(this)
        // Only the "fr" and "en" locale codes get the newer welcome screen; every other locale
        // gets the older one.
        val isNewPresentationAvailable = currentLocale in arrayOf("fr", "en")

        if (isNewPresentationAvailable) {
            startActivity(Intent(this, WelcomeNewActivity::class.java))
        } else {
            startActivity(Intent(this, WelcomeActivity::class.java))
        }

        finish()
    }

    override fun showHome() {
        presenter.unbind()

        NavigationUtils.showHome(this)
        finish()
    }

    override fun showBillingInitError() {
        // Toasts need the main thread and the presenter may call from a background thread, so the
        // toast is posted to the main looper.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(this, R.string.billing_init_error_message, Toast.LENGTH_LONG).show()
        }
    }

    override fun showRestorePurchasesError() {
        runOnUiThread {
            Toast.makeText(this, R.string.settings_restore_purchases_error, Toast.LENGTH_SHORT).show()
        }
    }

    override fun updateLoaderProgress(step: Int) {
        val image = when (step) {
            0 -> R.drawable.splash_loader_0
            1 -> R.drawable.splash_loader_1
            2 -> R.drawable.splash_loader_2
            3 -> R.drawable.splash_loader_3
            4 -> R.drawable.splash_loader_4
            5 -> R.drawable.splash_loader_5
            else -> null
        }

        // The presenter's final tick sends step 6, which maps to null and leaves frame 5 on
        // screen.
        runOnUiThread { image?.let { loader.setImageResource(it) } }
    }
}
