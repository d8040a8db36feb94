/*
 * A full-screen paywall screen that lets the user pick a weekly, monthly or yearly subscription,
 * shows the price conditions for that plan, and starts the purchase through BillingManager.
 * onCreate wires every button and always ends by selecting WEEKLY, so a plan is set before the try
 * button can reach subscribe(). selectSubscription is the one place that changes both the
 * highlighted button and the conditions text. subscribe() hands BillingManager a callback that
 * takes a result code and moves to the main looper before touching the UI: on 0 it sets RESULT_OK
 * and closes, and on any code other than 0 or 1 it shows an error toast.
 */
package com.caltadex.headsup.features.subscription.full

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.caltadex.headsup.BaseActivity
import com.caltadex.headsup.R
import com.caltadex.headsup.features.webview.WebViewActivity
import com.caltadex.headsup.utils.RemoteConfigHelper
import com.caltadex.headsup.utils.SoundManager
import com.caltadex.headsup.utils.TrackingHelper
import com.caltadex.headsup.utils.billing.BillingManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SubscriptionFullActivity : BaseActivity() {

    private lateinit var buttonSubscriptionWeekly: Button
    private lateinit var buttonSubscriptionMonthly: Button
    private lateinit var buttonSubscriptionYearly: Button
    private lateinit var subscriptionConditions: TextView
    /**
     * This is lateinit, so reading it before selectSubscription has run throws
     * UninitializedPropertyAccessException; the last call in onCreate sets it before any click can
     * reach subscribe().
     */
    private lateinit var selectedSubscriptionType: SubscriptionType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set Full Screen
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Android requires requestWindowFeature to come before setContentView and throws an
        // AndroidRuntimeException if the content view is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_subscribe_full)

        findViewById<View>(R.id.subscriptionClose).setOnClickListener {
            close()
        }

        buttonSubscriptionWeekly = findViewById(R.id.subscriptionWeeklyButton)
        buttonSubscriptionMonthly = findViewById(R.id.subscriptionMonthlyButton)
        buttonSubscriptionYearly = findViewById(R.id.subscriptionYearlyButton)
        subscriptionConditions = findViewById(R.id.subscriptionConditions)

        // The remote-config flag and trial eligibility are read again in selectSubscription and
        // subscribe, so the button label, the conditions text and the purchase all depend on these
        // same inputs.
        val subscriptionWeeklyHasFreeTrial = RemoteConfigHelper.getInstance().subscriptionWeeklyHasFreeTrial(this)
        val eligibleToWeeklyFreeTrial = BillingManager.getInstance().eligibleToWeeklyFreeTrial(subscriptionWeeklyHasFreeTrial)

        // When the user is not eligible, the button keeps the label set in the layout.
        if (eligibleToWeeklyFreeTrial)
            buttonSubscriptionWeekly.setText(R.string.subscription_weekly)

        buttonSubscriptionWeekly.setOnClickListener { selectSubscription(SubscriptionType.WEEKLY) }
        buttonSubscriptionMonthly.setOnClickListener { selectSubscription(SubscriptionType.MONTHLY) }
        buttonSubscriptionYearly.setOnClickListener { selectSubscription(SubscriptionType.YEARLY) }

        findViewById<View>(R.id.subscriptionTryButton).setOnClickListener { subscribe() }

        // The restore coroutine runs in GlobalScope, so it is not cancelled when this activity
        // finishes.
        findViewById<View>(R.id.subscriptionRestore).setOnClickListener { GlobalScope.launch { BillingManager.getInstance().restorePurchases() } }


        findViewById<View>(R.id.subscriptionTos).setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra(WebViewActivity.EXTRA_URL, getString(R.string.tos))
            startActivity(intent)
        }
        findViewById<View>(R.id.subscriptionPrivacy).setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra(WebViewActivity.EXTRA_URL, getString(R.string.privacy_policy))
            startActivity(intent)
        }

        val extras = intent.extras
        // The safe call and the Boolean? cast turn a missing bundle or a missing key into null,
        // and null == true is false, so the default benefits view stays visible.
        if (extras?.get(KEY_IS_AFTER_FREE_GAME) as Boolean? == true) {
            findViewById<View>(R.id.subscriptionBenefitsFreeGame).visibility = View.VISIBLE
            findViewById<View>(R.id.subscriptionBenefits).visibility = View.GONE
        }

        // Selecting WEEKLY here sets the initial highlight and conditions text, and it sets
        // selectedSubscriptionType.
        selectSubscription(SubscriptionType.WEEKLY)
    }

    private fun close() {
        SoundManager.playCloseSound(this)
        finish()
    }

    /**
     * Each branch puts the selected background on one button and the transparent-border background
     * on the other two, then fills the conditions string with that plan's formatted price.
     */
    private fun selectSubscription(subscriptionType: SubscriptionType) {
        selectedSubscriptionType = subscriptionType
        when (subscriptionType) {
            SubscriptionType.WEEKLY -> {
                buttonSubscriptionWeekly.setBackgroundResource(R.drawable.bg_button_select_subscription)
                buttonSubscriptionMonthly.setBackgroundResource(R.drawable.bg_button_white_border_transparent)
                buttonSubscriptionYearly.setBackgroundResource(R.drawable.bg_button_white_border_transparent)
                val subscriptionWeeklyHasFreeTrial = RemoteConfigHelper.getInstance().subscriptionWeeklyHasFreeTrial(this)
                val eligibleToWeeklyFreeTrial = BillingManager.getInstance().eligibleToWeeklyFreeTrial(subscriptionWeeklyHasFreeTrial)

                // The price is requested with the same trial flag, so the amount in the text
                // matches the trial or no-trial weekly offer.
                val weeklySubscriptionFormattedPrice = BillingManager.getInstance().getWeeklySubscriptionFormattedPrice(subscriptionWeeklyHasFreeTrial)
                if (eligibleToWeeklyFreeTrial)
                    subscriptionConditions.text = getString(R.string.subscription_conditions_weekly_free_trial, weeklySubscriptionFormattedPrice)
                else
                    subscriptionConditions.text = getString(R.string.subscription_conditions_weekly_no_free_trial, weeklySubscriptionFormattedPrice)
            }
            SubscriptionType.MONTHLY -> {
                buttonSubscriptionWeekly.setBackgroundResource(R.drawable.bg_button_white_border_transparent)
                buttonSubscriptionMonthly.setBackgroundResource(R.drawable.bg_button_select_subscription)
                buttonSubscriptionYearly.setBackgroundResource(R.drawable.bg_button_white_border_transparent)
                subscriptionConditions.text = getString(
                    R.string.subscription_conditions_monthly,
                    BillingManager.getInstance().getMonthlySubscriptionFormattedPrice()
                )
            }
            SubscriptionType.YEARLY -> {
                buttonSubscriptionWeekly.setBackgroundResource(R.drawable.bg_button_white_border_transparent)
                buttonSubscriptionMonthly.setBackgroundResource(R.drawable.bg_button_white_border_transparent)
                buttonSubscriptionYearly.setBackgroundResource(R.drawable.bg_button_select_subscription)
                subscriptionConditions.text = getString(
                    R.string.subscription_conditions_yearly,
                    BillingManager.getInstance().getYearlySubscriptionFormattedPrice()
                )
            }
        }
    }

    private fun subscribe() {
        val context = this
        // The enum name, for example "WEEKLY", is the value sent to tracking, so renaming an enum
        // constant changes the tracked data.
        TrackingHelper.getInstance(context).trackSubscriptionFullClicked(selectedSubscriptionType.name)
        // BillingManager may call this callback on a background thread, so posting to the main
        // looper keeps setResult, finish and Toast on the UI thread.
        val callback: (Int) -> Unit = {
            Handler(Looper.getMainLooper()).post { // Post the UI updating code to our Handler
                when (it) {
                    0 -> {
                        setResult(RESULT_OK)
                        close()
                    }
                    // Code 1 leaves the screen open with no message.
                    1 -> {
                        // Nothing to do
                    }
                    else -> Toast.makeText(
                        this,
                        R.string.purchase_error_message,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
        when (selectedSubscriptionType) {
            // Passing the remote flag lets the weekly purchase use the same trial variant that the
            // conditions text described.
            SubscriptionType.WEEKLY -> BillingManager.getInstance().subscribeWeekly(
                this,
                RemoteConfigHelper.getInstance().subscriptionWeeklyHasFreeTrial(context),
                callback
            )
            SubscriptionType.MONTHLY -> BillingManager.getInstance().subscribeMonthly(this, callback)
            SubscriptionType.YEARLY -> BillingManager.getInstance().subscribeYearly(this, callback)
        }
    }

    /**
     * The declaration order plays no part in the logic; each constant maps to one button, one
     * conditions string and one BillingManager call.
     */
    enum class SubscriptionType {
        WEEKLY,
        MONTHLY,
        YEARLY
    }

    companion object {
        /**
         * A caller sets this extra to true to swap the benefits view for the free-game benefits
         * view in onCreate.
         */
        const val KEY_IS_AFTER_FREE_GAME = "is_after_free_game"
    }
}
