/*
 * Drives GameActivity under Robolectric with fake accelerometer events, looper time and real
 * sleeps. Raising the phone starts a countdown, tilting marks the shown card correct or passed,
 * and the timed end opens a review screen listing the same cards. Before each test, setUp clears
 * library static caches, loads deck data and registers the fake accelerometer that phone() later
 * feeds. Other tests check that a pause keeps the countdown, that the camera is opened once per
 * surface and released with it, and that the notification request is still made when a rationale
 * is due.
 */
package com.caltadex.headsup.game

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.hardware.Camera
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.CamcorderProfile
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.caltadex.headsup.R
import com.caltadex.headsup.data.models.Manager
import com.caltadex.headsup.data.models.PlayingDeck
import com.caltadex.headsup.features.game.GameActivity
import com.caltadex.headsup.features.game.ReviewActivity
import com.caltadex.headsup.features.game.v2.ReviewV2Activity
import com.caltadex.headsup.utils.PermissionUtils
import com.caltadex.headsup.utils.RealmHelper
import com.karumi.dexter.DexterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowCamcorderProfile
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowSensor
import java.time.Duration

@RunWith(AndroidJUnit4::class)
class GameTest {
    /**
     * The Compose rule sets no content of its own, so it can find nodes of a Compose review screen
     * that the test starts later.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * This fake accelerometer is added to the SensorManager in setUp, before any game starts
     * listening.
     */
    private val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
    /**
     * Set by startGame, so tests can pause, resume or read the running activity.
     */
    private lateinit var game: ActivityController<GameActivity>

    @Before
    fun setUp() {
        // Clears statics left by earlier tests, which keep the first test's Application.
        forgetStaticCaches()
        Manager.main().init(app)
        shadowOf(app.getSystemService(SensorManager::class.java)).addSensor(accelerometer)
    }

    /**
     * Sends one reading of x, 0 and z to every listener. The tests use x 9.8 to hold the phone up,
     * z -9 to mark a card correct and z 9 to pass it.
     */
    private fun phone(x: Float, z: Float = 0f) = shadowOf(app.getSystemService(SensorManager::class.java))
        .sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(floatArrayOf(x, 0f, z)).build())

    /**
     * Advances the main looper clock by ms and runs every task that falls due in that time.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Starts a game on deck 1. */
    private fun startGame(): GameActivity {
        // The deck travels as a parcelable extra under playingDeck, the same key the review's
        // play-again intent carries.
        val deck = RealmHelper.getDeck(1)!!.playingDeck()
        game = Robolectric.buildActivity(GameActivity::class.java, Intent(app, GameActivity::class.java).putExtra("playingDeck", deck)).setup()
        return game.get()
    }

    /** Starts a game on deck 1 and holds the phone up for more than a second. */
    private fun raisePhone(): GameActivity {
        startGame()
        phone(9.8f)
        // Two readings over a second apart in real time, so the game sees the phone held up for
        // more than a second.
        Thread.sleep(1100)
        phone(9.8f)
        return game.get()
    }

    /** The started screen of that class (the game's end also asks for the notification permission). */
    private fun started(a: Activity, cls: Class<*>) =
        generateSequence { shadowOf(a).nextStartedActivityForResult }.first { it.intent.component?.className == cls.name }

    private fun countdown(a: Activity) = a.findViewById<View>(R.id.countdown).findViewById<TextView>(R.id.textView).text.toString()

    /**
     * The card on top is the last child of the layout.
     */
    private fun card(a: Activity) = a.findViewById<ViewGroup>(R.id.layout).let { it.getChildAt(it.childCount - 1).findViewById<TextView>(R.id.textView) }

    private fun assertCard(a: Activity, text: Int, color: Int) {
        assertEquals(app.getString(text), card(a).text.toString())
        // Checks both the label and the background colour of the top card's GradientDrawable.
        assertEquals(app.getColor(color), (card(a).background as GradientDrawable).color!!.defaultColor)
    }

    @Test
    fun raisedPhoneCountsDownTiltsScoreAndTheReviewListsTheCards() {
        val a = raisePhone()
        // Right after raising, the countdown shows 3 and the lapin view is gone.
        assertEquals("3", countdown(a))
        assertEquals(View.GONE, a.findViewById<View>(R.id.lapin).visibility)
        // Three seconds of looper time end the countdown and show a first card, which must come
        // from deck 1.
        idle(3000)
        val first = card(a).text.toString()
        assertTrue(RealmHelper.getDeck(1)!!.elements.any { it.name == first })
        // A correct tilt shows the correct card. Going upright again and 1.2 s of looper time
        // bring the next card, which is then passed.
        phone(0f, -9f)
        assertCard(a, R.string.game_card_correct, R.color.gameCorrect)
        phone(9.8f)
        idle(1200)
        val second = card(a).text.toString()
        phone(0f, 9f)
        assertCard(a, R.string.game_card_skip, R.color.gamePass)

        // A minute of looper time ends the round and starts the review for a result.
        idle(60_000)
        val started = started(a, ReviewActivity::class.java)
        val reviewIntent = started.intent
        val review = Robolectric.buildActivity(ReviewActivity::class.java, reviewIntent).setup().get()
        idle(2000)
        val list = review.findViewById<RecyclerView>(R.id.reviewWordsRecyclerView)
        // The list needs a measure and a layout pass before any view holder exists.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        // The review lists the cards in play order, and only the first was found, so the score
        // reads 1.
        assertEquals(listOf(first, second), (0..1).map { (list.findViewHolderForAdapterPosition(it)!!.itemView as TextView).text.toString() })
        assertEquals("1", review.findViewById<TextView>(R.id.wordsFound).text.toString())

        // Play again must start a new game on the same deck 1.
        review.findViewById<View>(R.id.playAgainButton).performClick()
        val again = shadowOf(review).nextStartedActivity
        assertEquals(GameActivity::class.java.name, again.component!!.className)
        assertEquals(1, again.getParcelableExtra<PlayingDeck>("playingDeck")!!.deck.id)
        // The game screen closes once its review is done.
        assertTrue(started.requestCode >= 0)
        shadowOf(a).receiveResult(reviewIntent, Activity.RESULT_CANCELED, null)
        assertTrue(a.isFinishing)
    }

    @Test
    @Config(qualifiers = "fr")
    fun frenchGameEndsOnTheNewReviewWithTheSameCardsAndScore() {
        // Under the fr qualifier the ended game opens ReviewV2Activity, which must show the first
        // card, a score of 1 and the singular score label.
        val a = raisePhone()
        idle(3000)
        val first = card(a).text.toString()
        phone(0f, -9f)
        idle(61_000)
        val reviewIntent = started(a, ReviewV2Activity::class.java).intent
        Robolectric.buildActivity(ReviewV2Activity::class.java, reviewIntent).setup()
        compose.onNodeWithText(first).assertExists()
        compose.onNodeWithText("1").assertExists()
        compose.onNodeWithText(app.getString(R.string.review_score_singular)).assertExists()
    }

    @Test
    fun pauseInTheCountdownKeepsTheRestOfTheSecond() {
        // Another 1.1 s real sleep and a second of looper time bring the countdown to 2.
        val a = raisePhone()
        Thread.sleep(1100)
        idle(1000)
        assertEquals("2", countdown(a))
        // Pausing and resuming with the looper drained must not advance the countdown. The next
        // full second brings it to 1, so the part of the second that already ran is kept.
        game.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("2", countdown(a))
        idle(1000)
        assertEquals("1", countdown(a))
    }

    @Test
    fun cameraOpensOnceForTheSurfaceAndIsReleasedWithIt() {
        // The permissions, a front and a back camera, and a QVGA profile for camera 1 give the
        // game what it needs to open a camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        ShadowCamcorderProfile.addProfile(1, CamcorderProfile.QUALITY_QVGA,
            ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_QVGA, 2, 2, 500_000, 30, 320, 240, 3, 64_000, 44_100, 1))
        val a = startGame()
        val holder = a.findViewById<SurfaceView>(R.id.cameraView).holder
        // Reads the private mCamera field by reflection on each call, so it always sees the
        // current value.
        val camera = { GameActivity::class.java.getDeclaredField("mCamera").apply { isAccessible = true }.get(a) as Camera? }
        a.surfaceChanged(holder, 0, 720, 1280)
        val opened = camera()!!
        // A second surfaceChanged must keep the same camera object instead of opening another.
        a.surfaceChanged(holder, 0, 720, 1280)
        assertSame(opened, camera())
        // Destroying the surface must release that same camera.
        a.surfaceDestroyed(holder)
        assertTrue(shadowOf(opened).isReleased)
    }

    @Test
    fun gameEndAsksForNotificationsEvenWhenARationaleIsDue() {
        val a = startGame()
        // Marks the notification rationale as due before the request is made.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true)
        PermissionUtils.requestPushPermission(a)
        // Builds the Dexter screen from the intent the request started. Its last request must be
        // exactly the notification permission.
        val dexter = Robolectric.buildActivity(DexterActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        idle(100)
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(dexter).lastRequestedPermission.requestedPermissions.toList())
    }
}
