/*
 * Runs the splash startup: it initializes the data manager, connects billing, restores purchases
 * and then chooses between welcome and home. A single-thread scheduler advances the loader every
 * 250 ms, and navigation waits for the loader's sixth step. Whichever finishes second triggers
 * navigation: billing sets a flag if the loader is still running, and the loader reads that flag
 * when it ends.
 */
package com.caltadex.headsup.features.splash

import android.content.Context
import com.caltadex.headsup.data.models.Manager
import com.caltadex.headsup.utils.LocaleHelper
import com.caltadex.headsup.utils.billing.BillingManager
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class SplashPresenter(val context: Context) : SplashContract.Presenter {

    private var view: SplashContract.View? = null

    private var loaderScheduler: ScheduledExecutorService? = null
    private val loaderNbSteps = 6
    private var currentLoaderStep = 0

    /**
     * These are pending navigation choices, set when billing finishes before the loader and read
     * by the loader's last tick.
     */
    private var showWelcome = false
    private var showHome = false

    // Presenter functions

    override fun bind(view: SplashContract.View) {
        this.view = view
    }

    override fun unbind() {
        view = null

        loaderScheduler?.shutdown()
    }

    override fun start() {
        Manager.main().init(context)
        initInAppBilling()
        startLoaderProgress()
    }

    // Internal functions

    private fun initInAppBilling() {
        try {
            BillingManager.getInstance().connect { success ->
                if (success) {
                    // runBlocking keeps the billing callback's thread waiting until purchases are
                    // restored and navigation is decided.
                    runBlocking {
                        launch {
                            restorePurchases()
                            handleNavigation()
                        }
                    }
                } else {
                    // On billing failure neither flag is set, so the loader ends without
                    // navigating.
                    view?.showBillingInitError()
                }
            }
        } catch (e: Exception) {
            view?.showBillingInitError()
        }
    }

    private suspend fun restorePurchases() {
        val isOk = BillingManager.getInstance().restorePurchases()

        if (!isOk) {
            view?.showRestorePurchasesError()
        }
    }

    // Synchronized with the loader's tick, so the step and the flags are read and set as one.
    @Synchronized
    private fun handleNavigation() {
        // The "it" locale skips onboarding and goes straight home.
        val isOnboardingEnabled = LocaleHelper.getCurrentLocale(context) != "it"

        if (isOnboardingEnabled) {
            if (currentLoaderStep >= loaderNbSteps) {
                view?.showWelcome()
            } else {
                showWelcome = true
            }
        } else {
            if (currentLoaderStep >= loaderNbSteps) {
                view?.showHome()
            } else {
                showHome = true
            }
        }
    }

    private fun startLoaderProgress() {
        loaderScheduler = Executors.newScheduledThreadPool(1)
        val task = Runnable {
            // With no initial delay, the first run makes the step 1, and the sixth run, about 1250
            // ms later, makes it 6.
            synchronized(this) {
                currentLoaderStep++

                if (currentLoaderStep >= loaderNbSteps) {
                    loaderScheduler?.shutdown()

                    if (showHome) {
                        view?.showHome()
                    } else if (showWelcome) {
                        view?.showWelcome()
                    }
                }
            }

            // A navigation call above makes the view unbind the presenter, so view is null by now
            // and this final update is skipped.
            view?.updateLoaderProgress(currentLoaderStep)
        }
        loaderScheduler?.scheduleWithFixedDelay(task, 0, 250, TimeUnit.MILLISECONDS)
    }
}
