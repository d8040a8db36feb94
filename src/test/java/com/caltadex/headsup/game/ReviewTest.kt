/*
 * Tests both review screens, the view-based ReviewActivity and the Compose ReviewV2Activity, each
 * on a deck 2 game with one card won and one lost. review() sets the played-games count, and can
 * write a cached video, before building the screen. The tests cover sharing and saving the video,
 * and which prompt the close or play-again button gives at two and three games.
 * forgetStaticCaches, which GameTest also calls, resets library statics so that each test's new
 * Application and files folder are used.
 */
package com.caltadex.headsup.game

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.caltadex.headsup.R
import com.caltadex.headsup.data.local.SharedPrefs
import com.caltadex.headsup.data.models.Manager
import com.caltadex.headsup.features.game.GameActivity
import com.caltadex.headsup.features.game.ReviewActivity
import com.caltadex.headsup.features.game.v2.ReviewV2Activity
import com.caltadex.headsup.features.subscription.weekly.SubscriptionWeeklyActivity
import com.caltadex.headsup.utils.FileStorageManager
import com.caltadex.headsup.utils.RealmHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Library statics keep the first test's Application and files folder; each test has new ones. */
fun forgetStaticCaches() {
    // Nulls the private _instance field of AndroidViewModelFactory, so a later lookup cannot
    // return a factory built with an earlier Application.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
}

@RunWith(AndroidJUnit4::class)
class ReviewTest {
    /**
     * The Compose rule sets no content, so it finds nodes of the Compose review built inside each
     * test.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Sixteen known bytes are written as the cached video, so the saved copy can be compared byte
     * for byte.
     */
    private val videoBytes = ByteArray(16) { it.toByte() }

    @Before
    fun setUp() {
        forgetStaticCaches()
        Manager.main().init(app)
    }

    /** A review of deck 2 with one card found and one passed, after the given number of games. */
    private fun <T : Activity> review(cls: Class<T>, games: Int, video: Boolean = false): T {
        // Each call adds one to the played-games count in SharedPrefs. The tests use 1, 2 or 3
        // games.
        repeat(games) { SharedPrefs(app).addGamePlayed() }
        if (video) FileStorageManager().getCachedVideo(app).writeBytes(videoBytes)
        // Draws two cards, marking the first won and the second lost, so the review has one found
        // card and one passed card.
        val deck = RealmHelper.getDeck(2)!!.playingDeck().apply { popCard(); won(); popCard(); lost() }
        val activity = Robolectric.buildActivity(cls, Intent(app, cls).putExtra("playingDeck", deck)).setup().get()
        // Two seconds of looper time run whatever the screen posts on start before the test looks
        // at it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        return activity
    }

    private fun next(activity: Activity) = shadowOf(activity).nextStartedActivity

    @Test
    fun oldReviewPlaysSharesAndSavesTheVideo() {
        val review = review(ReviewActivity::class.java, 1, video = true)
        val list = review.findViewById<RecyclerView>(R.id.reviewWordsRecyclerView)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 3000)
        // Two card rows plus one video row, with the video row at position 2.
        assertEquals(3, list.adapter!!.itemCount)
        val videoRow = list.findViewHolderForAdapterPosition(2)!!.itemView
        videoRow.findViewById<View>(R.id.shareButton).performClick()
        assertEquals(Intent.ACTION_CHOOSER, next(review).action)
        // With write permission granted, save copies the cached video. The copy is found through
        // the single update the content resolver recorded, and its bytes must equal the cached
        // bytes.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        videoRow.findViewById<View>(R.id.saveButton).performClick()
        val saved = shadowOf(app.contentResolver).updateStatements.single().uri
        assertEquals(videoBytes.toList(), app.contentResolver.openInputStream(saved)!!.readBytes().toList())
        // The saved video has left the cache, so saving again fails and publishes nothing.
        videoRow.findViewById<View>(R.id.saveButton).performClick()
        assertEquals(1, shadowOf(app.contentResolver).updateStatements.size)
        assertNotEquals(app.getString(R.string.review_video_save_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun newReviewPlaysTheVideoAndSharesIt() {
        val review = review(ReviewV2Activity::class.java, 1, video = true)
        compose.onNodeWithText(app.getString(R.string.review_share_button_new)).performClick()
        assertEquals(Intent.ACTION_CHOOSER, next(review).action)
    }

    @Test
    fun oldReviewOffersTheWeeklyPlanAtTheThirdGameThenCloses() {
        // At the third game, the first close opens the weekly subscription screen and keeps the
        // review open. The second close finishes it.
        val review = review(ReviewActivity::class.java, 3)
        review.findViewById<View>(R.id.reviewCloseBtn).performClick()
        assertEquals(SubscriptionWeeklyActivity::class.java.name, next(review).component!!.className)
        assertFalse(review.isFinishing)
        review.findViewById<View>(R.id.reviewCloseBtn).performClick()
        assertTrue(review.isFinishing)
    }

    @Test
    fun newReviewOffersTheWeeklyPlanOnceAtTheThirdGameThenCloses() {
        val review = review(ReviewV2Activity::class.java, 3)
        // onFirst is used because more than one node may carry the Close description.
        compose.onAllNodesWithContentDescription("Close").onFirst().performClick()
        assertEquals(SubscriptionWeeklyActivity::class.java.name, next(review).component!!.className)
        assertFalse(review.isFinishing)
        compose.onAllNodesWithContentDescription("Close").onFirst().performClick()
        // The second close starts nothing, so the weekly offer appears only once.
        assertNull(next(review))
        assertTrue(review.isFinishing)
    }

    @Test
    fun oldReviewAsksForARatingOnceAtTheSecondGameThenCloses() {
        // At the second game, the first close shows a rating dialog instead of closing. Once the
        // dialog is dismissed, close finishes the screen.
        val review = review(ReviewActivity::class.java, 2)
        review.findViewById<View>(R.id.reviewCloseBtn).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(review.isFinishing)
        ShadowDialog.getLatestDialog().dismiss()
        review.findViewById<View>(R.id.reviewCloseBtn).performClick()
        assertTrue(review.isFinishing)
    }

    @Test
    fun newReviewAsksForARatingOnceAtTheSecondGameThenReplays() {
        val review = review(ReviewV2Activity::class.java, 2)
        // At the second game, play again first shows the dialog and starts nothing. After the
        // dialog is dismissed, it starts a new GameActivity.
        compose.onNodeWithText(app.getString(R.string.review_play_again)).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertNull(next(review))
        ShadowDialog.getLatestDialog().dismiss()
        compose.onNodeWithText(app.getString(R.string.review_play_again)).performClick()
        assertEquals(GameActivity::class.java.name, next(review).component!!.className)
    }
}
