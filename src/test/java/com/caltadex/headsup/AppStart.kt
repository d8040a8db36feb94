package com.caltadex.headsup

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The app's start under Robolectric, the phone's stand-in here (see README):
 *   mvn -B -q test -Dtest=AppStart -Dlocale=en
 * It does the phone's part and no more: the test application installs the AndroidKeyStore
 * stand-in, then this starts the manifest's launcher activity, runs the main looper and the clock,
 * and prints each screen it reaches with the texts it shows, following the screens the app opens.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        RuntimeEnvironment.setQualifiers(System.getProperty("locale", "en"))
        val app = ApplicationProvider.getApplicationContext<OleMains>()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null) {
            val activity = Robolectric.buildActivity(
                Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent
            ).setup().get()
            intent = null
            // Real threads (the splash loader, billing) run beside the looper: give them time.
            for (step in 0 until 100) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(20)
                intent = shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity
                if (intent != null) break
            }
            print(activity)
            if (intent?.component == null) break
        }
    }

    private fun print(activity: Activity) {
        println("== screen: ${activity.javaClass.name}")
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) println("   ${view.text}")
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
    }
}
