/*
 * Robolectric tests for where SplashActivity leads, depending on the device locale. Its loader and
 * billing run on real threads, so the tests alternate between advancing the main looper's clock
 * and sleeping in real time. nextScreen returns the first Intent the splash starts and fails after
 * 100 rounds. English goes to WelcomeNewActivity, Spanish to WelcomeActivity and Italian straight
 * to HomeNewActivity. One test destroys the splash early and checks that nothing is started.
 */
package com.caltadex.headsup.splash

import android.content.Intent
import android.os.Looper
import android.widget.ImageView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.caltadex.headsup.R
import com.caltadex.headsup.features.home.v2.HomeNewActivity
import com.caltadex.headsup.features.splash.SplashActivity
import com.caltadex.headsup.features.welcome.WelcomeActivity
import com.caltadex.headsup.features.welcome.v2.WelcomeNewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(AndroidJUnit4::class)
class SplashActivityTest {

    /** Starts the splash and runs it (its loader and billing use real threads) until it moves on. */
    private fun nextScreen(): Intent {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertNotNull(splash.findViewById<ImageView>(R.id.splash_loader).drawable)
        repeat(100) {
            // idleFor moves the looper clock forward 100 ms and runs delayed tasks that come due.
            // The sleep gives background threads real time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
            shadowOf(splash).nextStartedActivity?.let { return it }
        }
        throw AssertionError("the splash did not move on")
    }

    @Test
    fun splashLeftBeforeItEndsOpensNothing() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The splash is destroyed before its loading ends. The same wait loop then checks that no
        // late callback starts a screen.
        splash.pause().stop().destroy()
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertNull(shadowOf(splash.get()).nextStartedActivity)
    }

    @Test
    fun englishPhoneGoesToTheNewWelcome() {
        assertEquals(WelcomeNewActivity::class.java.name, nextScreen().component!!.className)
    }

    @Test
    @Config(qualifiers = "es")
    fun spanishPhoneGoesToTheOldWelcome() {
        assertEquals(WelcomeActivity::class.java.name, nextScreen().component!!.className)
    }

    @Test
    @Config(qualifiers = "it")
    fun italianPhoneGoesHome() {
        assertEquals(HomeNewActivity::class.java.name, nextScreen().component!!.className)
    }
}
