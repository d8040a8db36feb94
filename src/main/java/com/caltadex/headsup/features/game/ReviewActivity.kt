/*
 * Shows the end-of-game review for a played deck. It reveals the played cards one per half second,
 * then appends the cached recorded video, with actions to share or save it. Leaving the screen by
 * back, close or play again first goes through shouldStartIntermediateScreen. Depending on the
 * number of games played and the billing state, that step can open the weekly subscription screen
 * or a rating dialog. A subscription banner with price conditions is shown to users without
 * unlocked content. ReviewAdapter renders the list and calls back into this activity for the video
 * buttons.
 */
package com.caltadex.headsup.features.game

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.Group
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.caltadex.headsup.BaseActivity
import com.caltadex.headsup.R
import com.caltadex.headsup.data.local.SharedPrefs
import com.caltadex.headsup.data.models.PlayCard
import com.caltadex.headsup.data.models.PlayingDeck
import com.caltadex.headsup.features.subscription.weekly.SubscriptionWeeklyActivity
import com.caltadex.headsup.utils.FileStorageManager
import com.caltadex.headsup.utils.RemoteConfigHelper
import com.caltadex.headsup.utils.SoundManager
import com.caltadex.headsup.utils.billing.BillingManager

import hotchemi.android.rate.AppRate

class ReviewActivity : BaseActivity(), ReviewAdapterListener {

    lateinit var playingDeck: PlayingDeck
    lateinit var recyclerView: RecyclerView
    /**
     * The adapter keeps a reference to this same list, so changing it here changes what the
     * adapter shows once it is notified.
     */
    val displayedWords: MutableList<PlayCard> = mutableListOf()

    lateinit var adapter: ReviewAdapter

    private lateinit var prefs: SharedPrefs
    private var timer: CountDownTimer? = null

    /**
     * Set once the subscription screen has been opened from here. After that, the next close or
     * play-again proceeds instead of showing it again.
     */
    private var hasShownSubscription = false
    private var hasShownRating = false

    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review)

        prefs = SharedPrefs(this)

        // The deck must be passed under "playingDeck"; a missing extra throws here.
        playingDeck = intent.getParcelableExtra("playingDeck")!!

        setupRecyclerView()
        setupPlayAgainButton(playingDeck)
        setupCloseButton()
        setupSubscription()
        updateTitle()

        // The timer needs the adapter, so setupRecyclerView must run before it.
        startUpdateTimer()
        formatSubscriptionConditions()
    }

    /**
     * Picks the free-trial or no-free-trial wording from the remote config flag and the billing
     * eligibility, and inserts the formatted weekly price into it.
     */
    private fun formatSubscriptionConditions() {
        val helper = RemoteConfigHelper.getInstance()
        val hasFreeTrial = helper.subscriptionWeeklyHasFreeTrial(this)
        val eligibleToFreeTrial = BillingManager.getInstance().eligibleToWeeklyFreeTrial(hasFreeTrial)
        val subscriptionPrice = BillingManager.getInstance().getWeeklySubscriptionFormattedPrice(hasFreeTrial)

        if (eligibleToFreeTrial) {
            findViewById<TextView>(R.id.subscriptionBenefitsConditions).text = getString(R.string.subscription_conditions_weekly_free_trial, subscriptionPrice)
        } else {
            findViewById<TextView>(R.id.subscriptionBenefitsConditions)?.text = getString(R.string.subscription_conditions_weekly_no_free_trial, subscriptionPrice)
        }
    }

    /**
     * An intermediate screen may be opened, and the back press still closes this activity
     * afterwards; the rating dialog keeps it open beneath the dialog.
     */
    override fun onBackPressed() {
        if (!shouldStartIntermediateScreen() || hasShownSubscription) super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops ticks from updating the adapter after the activity is gone.
        timer?.cancel()
    }

    private fun startUpdateTimer() {
        // For example, 4 played cards give a 2000 ms timer with a tick every 500 ms.
        val millisInFuture = 500L * playingDeck.playedCards.size
        // Reveals the played cards one by one, then adds the recorded video
        timer = object : CountDownTimer(millisInFuture, 500) {
            override fun onTick(millisUntilFinished: Long) {
                // The next card to reveal is the one at the current displayed count; extra ticks
                // add nothing once every card is shown.
                val index = displayedWords.size
                if (index < playingDeck.playedCards.size) {
                    displayedWords.add(playingDeck.playedCards[index])
                    adapter.updateContent(displayedWords, null)
                    updateTitle()
                }
            }

            // Rebuilds the list from the full played cards, so cards are complete even if some
            // ticks were missed. The cached video is attached only at this point. With 0 cards the
            // timer lasts 0 ms and only this step runs.
            override fun onFinish() {
                displayedWords.clear()
                displayedWords.addAll(playingDeck.playedCards)
                adapter.updateContent(displayedWords, FileStorageManager().getCachedVideo(this@ReviewActivity))
                updateTitle()
            }
        }
        timer?.start()
    }

    fun updateTitle() {
        // The score counts only revealed cards marked won, so it grows as the reveal proceeds.
        val score = displayedWords.filter { it.won }.size
        findViewById<TextView>(R.id.wordsFound).text = "$score"
        // The plural label is used only above 1, so scores of 0 and 1 take the singular label.
        findViewById<TextView>(R.id.wordsFoundLabel).setText(if (score > 1) R.string.review_score_plural else R.string.review_score_singular)
    }

    private fun setupRecyclerView() {
        recyclerView = findViewById(R.id.reviewWordsRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        adapter = ReviewAdapter(this)
        recyclerView.adapter = adapter
    }

    private fun setupPlayAgainButton(playingDeck : PlayingDeck) {
        val playAgainButton = findViewById<TextView>(R.id.playAgainButton)
        playAgainButton.setOnClickListener {
            if (!shouldStartIntermediateScreen()) {
                val intent = Intent(applicationContext, GameActivity::class.java)
                // Builds a fresh playing deck from the underlying deck instead of reusing the one
                // just reviewed.
                intent.putExtra("playingDeck", playingDeck.deck.playingDeck())
                startActivity(intent)
                finish()
            }

        }
    }

    private fun setupCloseButton() {
        val closeBtn = findViewById<ImageButton>(R.id.reviewCloseBtn)
        closeBtn.setOnClickListener {
            SoundManager.playCloseSound(this)
            // Sound plays on every click, but the activity only closes when no subscription screen
            // was opened.
            if (!shouldStartIntermediateScreen())
                finish()
        }
    }

    private fun setupSubscription() {
        // Unlocked users never see the subscription group, so its button listener is only set for
        // the others.
        if (BillingManager.getInstance().hasUnlockedAllContent()) {
            findViewById<Group>(R.id.reviewSubscriptionGroup).visibility = View.GONE
        } else {
            findViewById<Button>(R.id.reviewSubscriptionButton).setOnClickListener { subscribe() }
        }
    }

    private fun subscribe() {
        BillingManager.getInstance().subscribeWeekly(this, RemoteConfigHelper.getInstance().subscriptionWeeklyHasFreeTrial(this), { result ->
            when (result){
                0 -> {
                    setResult(RESULT_OK)
                    finish()
                }
                else -> {}
            }
        })
    }

    /**
     * Returns true when the subscription screen or the rating dialog was shown, telling the caller
     * not to continue; each shows once, so the next close or play-again proceeds.
     */
    private fun shouldStartIntermediateScreen(): Boolean {
        if (shouldStartSubscription()) {
            hasShownSubscription = true
            startActivity(Intent(this, SubscriptionWeeklyActivity::class.java))
            return true
        }
        // The rating check runs only when no subscription screen was opened on this call.
        if (shouldStartRating()) {
            hasShownRating = true
            AppRate.with(this)
                .showRateDialog(this)
            return true
        }
        return false
    }

    private fun shouldStartRating(): Boolean {
        // True only after exactly 2 games played, until the dialog was shown here.
        return prefs.nbGamesPlayed() == 2 && !hasShownRating
    }

    private fun shouldStartSubscription(): Boolean {
        // True when the games played are a multiple of 3, including 0, for example 3 or 6 but not
        // 4. Content must also not be unlocked, and the subscription screen must not yet have been
        // shown here.
        return (prefs.nbGamesPlayed() % 3 == 0)
            && !BillingManager.getInstance().hasUnlockedAllContent()
            && !hasShownSubscription
    }

    override fun onShareVideoClicked() {

            val manager = FileStorageManager()
            val videoFile = manager.getCachedVideo(this)
            var videoUri: Uri? = null
            // From API N onward the file is shared through FileProvider, with the package name as
            // the authority; older versions use a plain file Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                videoUri = FileProvider.getUriForFile(this, this.packageName, videoFile)
            } else {
                videoUri = Uri.fromFile(videoFile)
            }

            ShareCompat.IntentBuilder(this)
                .setStream(videoUri)
                .setType("video/mp4")
                .setChooserTitle(getString(R.string.review_share_button))
                .startChooser()
    }

    override fun onSaveVideoClicked() {
        try {
            // Any failure is caught and its localized message is shown as a toast instead of the
            // success text.
            FileStorageManager().saveToExternalStorage(this)
            Toast.makeText(this, getString(R.string.review_video_save_success), Toast.LENGTH_SHORT).show()
        } catch (ex: Exception) {
            ex.printStackTrace()
            Toast.makeText(this, ex.localizedMessage, Toast.LENGTH_SHORT).show()
        }
    }

}
