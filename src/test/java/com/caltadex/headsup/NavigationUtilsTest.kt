/*
 * Checks which home, settings and subscription screens NavigationUtils opens for each locale. For
 * each locale it starts a bare activity, calls the three navigation methods on it and reads back
 * the intents Robolectric recorded.
 */
package com.caltadex.headsup

import android.app.Activity
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.caltadex.headsup.features.home.HomeActivity
import com.caltadex.headsup.features.home.v2.HomeNewActivity
import com.caltadex.headsup.features.settings.SettingsActivity
import com.caltadex.headsup.features.settings.v2.SettingsV2Activity
import com.caltadex.headsup.features.subscription.full.SubscriptionFullActivity
import com.caltadex.headsup.features.subscription.full.v2.SubscriptionFullV2Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class NavigationUtilsTest {

    @Test
    fun homeSettingsAndSubscriptionScreensFollowRemoteConfigByLocale() {
        // The screens that en, es and de expect. fr switches all three to the new versions, it
        // only home.
        val old = listOf(HomeActivity::class.java, SettingsActivity::class.java, SubscriptionFullActivity::class.java)
        val expected = mapOf(
            "fr" to listOf(HomeNewActivity::class.java, SettingsV2Activity::class.java, SubscriptionFullV2Activity::class.java),
            "it" to listOf(HomeNewActivity::class.java, SettingsActivity::class.java, SubscriptionFullActivity::class.java),
            "en" to old, "es" to old, "de" to old,
        )
        for ((locale, screens) in expected) {
            // The locale is set before the activity is built, so both the activity and the
            // navigation calls see that locale's resources.
            RuntimeEnvironment.setQualifiers(locale)
            // The started screens are never created; only their intents are read.
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            NavigationUtils.showHome(activity)
            NavigationUtils.showSettings(activity)
            NavigationUtils.showSubscriptionFull(activity)
            // nextStartedActivity pops the most recent start first, so three pops give
            // subscription, settings, home. reversed restores call order.
            val started = List(3) { shadowOf(activity).nextStartedActivity.component!!.className }.reversed()
            // The locale is the assertion message, so a failure names the locale that differs.
            assertEquals(locale, screens.map { it.name }, started)
        }
    }
}
