/*
 * Tests three ways that outside input reaches the app: a Firebase data message, a screen started
 * with the olemains_url extra, and an AppsFlyer deep link. The messaging service posts a
 * notification only when the message data carries olemains_url, and tapping that notification
 * views the address. TermOfUseActivity opened with the same extra first loads its terms page and
 * later starts a view of the address. The subscribe deep link starts SubscriptionFullActivity.
 */
package com.caltadex.headsup.subscription

import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.appsflyer.AppsFlyerLib
import com.caltadex.headsup.R
import com.caltadex.headsup.features.TermOfUse.TermOfUseActivity
import com.caltadex.headsup.features.subscription.full.SubscriptionFullActivity
import com.caltadex.headsup.utils.OLMFirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class WebPushAndDeepLinkTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val address = "https://www.example.com/news"

    @Test
    fun pushWithAnAddressPostsANotificationOnTheAppChannelThatOpensIt() {
        val service = Robolectric.buildService(OLMFirebaseMessagingService::class.java).create().get()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Data without an olemains_url key posts no notification at all.
        service.onMessageReceived(RemoteMessage.Builder("app").addData("other", "x").build())
        assertEquals(0, notifications.size())

        service.onMessageReceived(RemoteMessage.Builder("app").addData("olemains_url", address).build())
        // single() also fails unless exactly one notification was posted.
        val posted = notifications.allNotifications.single()
        assertEquals(app.getString(R.string.default_notification_channel_id), posted.channelId)
        // The tap target is read from the PendingIntent's saved intent: an ACTION_VIEW of the
        // pushed address.
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals(Intent.ACTION_VIEW, tap.action)
        assertEquals(address, tap.dataString)
    }

    @Test
    fun screenStartedWithTheAddressExtraOpensItAfterTwoSeconds() {
        val start = System.currentTimeMillis() // BaseActivity waits on a real-time Timer
        val terms = Robolectric.buildActivity(TermOfUseActivity::class.java,
            Intent(app, TermOfUseActivity::class.java).putExtra("olemains_url", address)).setup().get()
        // The terms page loads right away whatever the extra holds; the address is opened
        // separately, later.
        assertEquals(app.getString(R.string.tos), shadowOf(terms.findViewById<WebView>(R.id.tosWebView)).lastLoadedUrl)
        // Polls for up to six seconds of wall time, idling and sleeping 10 ms per pass, until the
        // screen has started an activity.
        while (shadowOf(terms).peekNextStartedActivity() == null && System.currentTimeMillis() - start < 6000) {
            Shop.idle()
            Thread.sleep(10)
        }
        // The address must not open before two seconds have passed since the screen was built.
        assertTrue(System.currentTimeMillis() - start >= 2000)
        val opened = shadowOf(terms).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(address, opened.dataString)
        terms.findViewById<View>(R.id.tosBack).performClick()
        assertTrue(terms.isFinishing)
    }

    @Test
    fun subscribeDeepLinkOpensTheSubscriptionScreen() {
        // deliverDeepLink returns true for "other" yet starts no activity.
        assertTrue(AppsFlyerLib.getInstance().deliverDeepLink("other"))
        assertNull(shadowOf(app).nextStartedActivity)
        AppsFlyerLib.getInstance().deliverDeepLink("subscribe")
        assertEquals(SubscriptionFullActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
