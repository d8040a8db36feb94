/*
 * Renders the weekly subscription offer. On view creation it wires the start, restore, privacy and
 * terms controls and fills the conditions text with the weekly price. The conditions text and the
 * purchase request both read the same remote-config free-trial flag, so the wording matches the
 * purchase offered. Purchases go through BillingManager with a callback whose state code decides
 * whether the host activity is finished with RESULT_OK, left open or shown an error toast.
 */
package com.caltadex.headsup.features.subscription.weekly

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.caltadex.headsup.R
import com.caltadex.headsup.features.webview.WebViewActivity
import com.caltadex.headsup.utils.RemoteConfigHelper
import com.caltadex.headsup.utils.SoundManager
import com.caltadex.headsup.utils.TrackingHelper
import com.caltadex.headsup.utils.billing.BillingManager

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SubscriptionWeeklyFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_subscribe_weekly, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.subscriptionStartButton).setOnClickListener {
            subscribe()
        }

        view.findViewById<View>(R.id.subscriptionRestore).setOnClickListener {
            // Restore runs in a coroutine launched from GlobalScope, so it is not cancelled when
            // this fragment's view is destroyed.
            GlobalScope.launch {
                BillingManager.getInstance().restorePurchases()
            }
        }

        view.findViewById<View>(R.id.subscriptionPrivacy).setOnClickListener {
            val intent = Intent(requireActivity(), WebViewActivity::class.java)
            intent.putExtra(
                WebViewActivity.EXTRA_URL,
                requireActivity().getString(R.string.privacy_policy)
            )
            startActivity(intent)
        }

        view.findViewById<View>(R.id.subscriptionTos).setOnClickListener {
            val intent = Intent(requireActivity(), WebViewActivity::class.java)
            intent.putExtra(WebViewActivity.EXTRA_URL, requireActivity().getString(R.string.tos))
            startActivity(intent)
        }

        formatSubscriptionConditions()
    }

    /**
     * The remote flag alone does not pick the template: BillingManager combines it with its own
     * eligibility check, and the price it formats from the same flag fills either template.
     */
    private fun formatSubscriptionConditions() {
        val eligibleToTrial = RemoteConfigHelper.getInstance().subscriptionWeeklyHasFreeTrial(requireContext())
        val eligibleToWeeklyFreeTrial = BillingManager.getInstance().eligibleToWeeklyFreeTrial(eligibleToTrial)
        val price =
            BillingManager.getInstance().getWeeklySubscriptionFormattedPrice(eligibleToTrial)

        if (eligibleToWeeklyFreeTrial) {
            view?.findViewById<TextView>(R.id.subscriptionConditions)?.text =
                getString(R.string.subscription_conditions_weekly_free_trial, price)
        } else {
            view?.findViewById<TextView>(R.id.subscriptionConditions)?.text =
                getString(R.string.subscription_conditions_weekly_no_free_trial, price)
        }
    }

    private fun close() {
        SoundManager.playCloseSound(requireContext())
        requireActivity().finish()
    }

    /**
     * Tracks the click, then requests the weekly purchase with the current free-trial flag.
     */
    private fun subscribe() {
        TrackingHelper.getInstance(requireContext()).trackSubscriptionWeeklyClicked()
        BillingManager.getInstance().subscribeWeekly(
            requireActivity(),
            RemoteConfigHelper.getInstance().subscriptionWeeklyHasFreeTrial(requireContext())
        ) { purchaseState: Int ->
            when (purchaseState) {
                // State 0 sets RESULT_OK on the host before close() finishes it, so a caller that
                // started it for a result, as WelcomeActivity does, receives OK.
                0 -> {
                    requireActivity().setResult(Activity.RESULT_OK)
                    close()
                }
                // State 1 leaves the screen open with no message.
                1 -> {
                    // IGNORE
                }
                else -> {
                    Toast.makeText(requireContext(), R.string.purchase_error_message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
