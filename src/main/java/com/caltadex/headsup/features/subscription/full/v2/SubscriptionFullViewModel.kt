/*
 * Holds the Compose-observable state of the subscription screen and drives purchases and restores
 * through the BillingManager singleton. Construction reads the formatted prices and the remote
 * free-trial flag once. The screen then reads titles and condition texts built from those values,
 * changes the selected plan, and calls subscribe or restorePurchases. Outcomes come back only
 * through callbacks that the screen registers beforehand, so registering after a purchase starts
 * loses its result. The isLoading flag blocks selection and new purchases or restores while a
 * purchase is pending.
 */
package com.caltadex.headsup.features.subscription.full.v2

import android.app.Activity
import android.app.Application
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.caltadex.headsup.R
import com.caltadex.headsup.utils.RemoteConfigHelper
import com.caltadex.headsup.utils.TrackingHelper
import com.caltadex.headsup.utils.billing.BillingManager
import kotlinx.coroutines.launch

/**
 * ViewModel for SubscriptionFullScreen that handles:
 * - Subscription type selection (weekly/monthly/yearly)
 * - Subscription purchases via BillingManager
 * - Restore purchases
 * - Loading state
 * - Free trial eligibility
 * - Formatted prices
 */
class SubscriptionFullViewModel(application: Application) : AndroidViewModel(application) {
    
    enum class SubscriptionType {
        WEEKLY,
        MONTHLY,
        YEARLY;
        
        /**
         * Plain label sent to tracking when a purchase starts; it matches the constant's name.
         */
        val description: String
            get() = when (this) {
                WEEKLY -> "WEEKLY"
                MONTHLY -> "MONTHLY"
                YEARLY -> "YEARLY"
            }
    }
    
    /**
     * WEEKLY is preselected, so subscribe buys the weekly plan if the user never changes the
     * selection.
     */
    private val _selectedSubscription = mutableStateOf(SubscriptionType.WEEKLY)
    val selectedSubscription: State<SubscriptionType> = _selectedSubscription
    
    private val _isLoading = mutableStateOf(false)
    val isLoading: State<Boolean> = _isLoading
    
    private val _weeklyHasFreeTrial = mutableStateOf(false)
    val weeklyHasFreeTrial: State<Boolean> = _weeklyHasFreeTrial
    
    /**
     * Prices stay empty strings when BillingManager returns null or throws, and the display texts
     * then format an empty price.
     */
    var weeklyPrice by mutableStateOf("")
        private set
    
    var monthlyPrice by mutableStateOf("")
        private set
    
    var yearlyPrice by mutableStateOf("")
        private set
    
    /**
     * Callbacks are nullable and invoked with ?., so outcomes that arrive before registration or
     * after onCleared are dropped silently.
     */
    private var onSubscriptionSuccess: (() -> Unit)? = null
    private var onSubscriptionFailure: (() -> Unit)? = null
    private var onRestorePurchasesFailure: (() -> Unit)? = null
    
    init {
        setup()
    }
    
    private fun setup() {
        // Check if weekly has free trial (first: the weekly price is read for this flag)
        _weeklyHasFreeTrial.value = RemoteConfigHelper.getInstance().subscriptionWeeklyHasFreeTrial(getApplication())
        loadSubscriptionData()
    }
    
    /**
     * Load prices from BillingManager
     */
    private fun loadSubscriptionData() {
        try {
            val billingManager = BillingManager.getInstance()
            // An exception stops the remaining assignments, so the prices already read are kept.
            // For example, a throw on the monthly price keeps the weekly price and leaves monthly
            // and yearly empty.
            weeklyPrice = billingManager.getWeeklySubscriptionFormattedPrice(_weeklyHasFreeTrial.value) ?: ""
            monthlyPrice = billingManager.getMonthlySubscriptionFormattedPrice() ?: ""
            yearlyPrice = billingManager.getYearlySubscriptionFormattedPrice() ?: ""
        } catch (e: Exception) {
            // Error loading subscription data - handled silently
        }
    }
    
    fun setSubscriptionCallbacks(onSuccess: () -> Unit, onFailure: () -> Unit) {
        onSubscriptionSuccess = onSuccess
        onSubscriptionFailure = onFailure
    }
    
    fun setRestorePurchasesCallback(onFailure: () -> Unit) {
        onRestorePurchasesFailure = onFailure
    }
    
    /**
     * Select a subscription type
     */
    fun selectSubscription(type: SubscriptionType) {
        // Ignored while a purchase is pending, so the plan cannot change under an in-flight
        // purchase.
        if (_isLoading.value) return
        _selectedSubscription.value = type
    }
    
    /**
     * Get the conditions text for a subscription type
     */
    fun getSubscriptionDisplayText(type: SubscriptionType): String = when (type) {
        SubscriptionType.WEEKLY -> {
            // The free-trial wording needs both the remote flag and billing eligibility. When the
            // flag is false, short-circuiting skips the eligibility call and the no-trial text is
            // used.
            if (_weeklyHasFreeTrial.value && BillingManager.getInstance().eligibleToWeeklyFreeTrial(_weeklyHasFreeTrial.value)) {
                getApplication<Application>().getString(R.string.subscription_conditions_weekly_free_trial, weeklyPrice)
            } else {
                getApplication<Application>().getString(R.string.subscription_conditions_weekly_no_free_trial, weeklyPrice)
            }
        }
        SubscriptionType.MONTHLY -> getApplication<Application>().getString(R.string.subscription_conditions_monthly, monthlyPrice)
        SubscriptionType.YEARLY -> getApplication<Application>().getString(R.string.subscription_conditions_yearly, yearlyPrice)
    }
    
    /**
     * Get the subscription title for a subscription type
     */
    fun getSubscriptionTitle(type: SubscriptionType): String = when (type) {
        SubscriptionType.WEEKLY -> {
            // Uses the same two-part trial test as the conditions text, so the title and the
            // conditions follow one rule.
            if (_weeklyHasFreeTrial.value && BillingManager.getInstance().eligibleToWeeklyFreeTrial(_weeklyHasFreeTrial.value)) {
                getApplication<Application>().getString(R.string.subscription_weekly_free_trial)
            } else {
                getApplication<Application>().getString(R.string.subscription_weekly)
            }
        }
        SubscriptionType.MONTHLY -> getApplication<Application>().getString(R.string.subscription_monthly)
        SubscriptionType.YEARLY -> getApplication<Application>().getString(R.string.subscription_yearly)
    }
    
    /**
     * Handle subscription purchase
     */
    fun subscribe(activity: Activity) {
        // Guards against double taps: a second call returns before tracking or starting another
        // billing flow.
        if (_isLoading.value) return
        
        _isLoading.value = true
        
        // Track subscription click
        TrackingHelper.getInstance(getApplication()).trackSubscriptionFullClicked(_selectedSubscription.value.description)
        
        // Clears loading first so the UI is unblocked whatever the status. Status 0 reports
        // success, 1 reports nothing, and any other value reports failure; for example, status 2
        // calls onSubscriptionFailure.
        val callback: (Int) -> Unit = { status ->
            _isLoading.value = false
            when (status) {
                0 -> {
                    onSubscriptionSuccess?.invoke()
                }
                1 -> {
                    // Status 1: no callback
                }
                else -> {
                    onSubscriptionFailure?.invoke()
                }
            }
        }
        
        try {
            when (_selectedSubscription.value) {
                SubscriptionType.WEEKLY -> {
                    // The free-trial flag is read again from remote config here rather than taken
                    // from the cached state value.
                    BillingManager.getInstance().subscribeWeekly(
                        activity,
                        RemoteConfigHelper.getInstance().subscriptionWeeklyHasFreeTrial(getApplication()),
                        callback
                    )
                }
                SubscriptionType.MONTHLY -> {
                    BillingManager.getInstance().subscribeMonthly(activity, callback)
                }
                SubscriptionType.YEARLY -> {
                    BillingManager.getInstance().subscribeYearly(activity, callback)
                }
            }
        } catch (e: Exception) {
            // A synchronous throw never reaches the callback, so loading must be reset here or the
            // screen would stay blocked.
            _isLoading.value = false
            onSubscriptionFailure?.invoke()
        }
    }
    
    /**
     * Restore purchases
     */
    fun restorePurchases() {
        if (_isLoading.value) return
        
        // Runs in viewModelScope, so it is cancelled when the ViewModel is cleared. Only failure
        // is reported; success produces no callback.
        viewModelScope.launch {
            try {
                val success = BillingManager.getInstance().restorePurchases()
                if (!success) {
                    // Only invoke failure callback if restore failed
                    onRestorePurchasesFailure?.invoke()
                }
            } catch (e: Exception) {
                // Exception during restore - always invoke failure callback
                onRestorePurchasesFailure?.invoke()
            }
        }
    }
    
    override fun onCleared() {
        super.onCleared()
        // Dropping the callbacks releases whatever the screen captured in them, and any later
        // billing result finds null and does nothing.
        onSubscriptionSuccess = null
        onSubscriptionFailure = null
    }
}
