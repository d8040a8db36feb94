/*
 * Routes navigation to either a legacy or a newer version of the home, settings, review and
 * subscription screens. Each call asks RemoteConfigHelper which version to use for the calling
 * activity. It then builds an explicit Intent for the chosen class, attaches any extras that
 * screen reads, and starts it from the given activity. The two subscription helpers differ only in
 * launch mode: one just starts the screen, the other waits for a result.
 */
package com.caltadex.headsup

import android.app.Activity
import android.content.Intent
import com.caltadex.headsup.data.models.PlayingDeck
import com.caltadex.headsup.features.game.ReviewActivity
import com.caltadex.headsup.features.game.v2.ReviewV2Activity
import com.caltadex.headsup.features.home.HomeActivity
import com.caltadex.headsup.features.home.v2.HomeNewActivity
import com.caltadex.headsup.features.settings.SettingsActivity
import com.caltadex.headsup.features.settings.v2.SettingsV2Activity
import com.caltadex.headsup.features.subscription.full.SubscriptionFullActivity
import com.caltadex.headsup.features.subscription.full.v2.SubscriptionFullV2Activity
import com.caltadex.headsup.utils.RemoteConfigHelper

class NavigationUtils {
    companion object {

        fun showHome(activity: Activity, clearTop: Boolean? = false) {
            val intent = if (RemoteConfigHelper.getInstance().shouldShowNewHome(activity)) {
                Intent(activity, HomeNewActivity::class.java)
            } else {
                Intent(activity, HomeActivity::class.java)
            }
            if (clearTop == true) {
                // With CLEAR_TOP, if the chosen home class is already in the task, the activities
                // above it are finished instead of a second copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            activity.startActivity(intent)
        }

        @JvmStatic
        fun showSettings(activity: Activity) {
            val intent = if (RemoteConfigHelper.getInstance().shouldShowNewSettingsScreen(activity)) {
                Intent(activity, SettingsV2Activity::class.java)
            } else {
                Intent(activity, SettingsActivity::class.java)
            }
            activity.startActivity(intent)
        }

        @JvmStatic
        fun showReview(activity: Activity, playingDeck: PlayingDeck) {
            // Both review versions get the deck under the same "playingDeck" key, so either screen
            // must read it under that key.
            val intent = if (RemoteConfigHelper.getInstance().shouldShowNewReviewScreen(activity)) {
                Intent(activity, ReviewV2Activity::class.java).apply {
                    putExtra("playingDeck", playingDeck)
                }
            } else {
                Intent(activity, ReviewActivity::class.java).apply {
                    putExtra("playingDeck", playingDeck)
                }
            }
            activity.startActivityForResult(intent, 0)
        }

        @JvmStatic
        @JvmOverloads
        fun showSubscriptionFull(activity: Activity, isAfterFreeGame: Boolean = false) {
            val intent = if (RemoteConfigHelper.getInstance().shouldShowNewSubscriptionScreen(activity)) {
                Intent(activity, SubscriptionFullV2Activity::class.java)
            } else {
                Intent(activity, SubscriptionFullActivity::class.java).apply {
                    if (isAfterFreeGame) {
                        putExtra("is_after_free_game", true)
                    }
                }
            }
            activity.startActivity(intent)
        }

        @JvmStatic
        @JvmOverloads
        fun showSubscriptionFullForResult(
            activity: Activity,
            requestCode: Int,
            isAfterFreeGame: Boolean = false
        ) {
            val intent = if (RemoteConfigHelper.getInstance().shouldShowNewSubscriptionScreen(activity)) {
                Intent(activity, SubscriptionFullV2Activity::class.java)
            } else {
                Intent(activity, SubscriptionFullActivity::class.java).apply {
                    if (isAfterFreeGame) {
                        putExtra("is_after_free_game", true)
                    }
                }
            }
            // The outcome comes back to the caller's onActivityResult tagged with requestCode,
            // which lets the caller tell this launch apart from others.
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
