/*
 * Backs the review screen with Compose state built from a PlayingDeck: the played words, the count
 * of won words with its label, a title, an optional cached video and a flag for showing the
 * subscription offer. initialize must run first, because it stores the deck that the word list,
 * score and replay check depend on. Close and replay pass through a gate that may divert to a
 * subscription or rating step, based on the games-played count in SharedPrefs and BillingManager's
 * unlock state. The callbacks supplied by the Activity are dropped in onCleared.
 */
package com.caltadex.headsup.features.game.v2

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.widget.Toast
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.BillingClient
import com.caltadex.headsup.R
import com.caltadex.headsup.data.local.SharedPrefs
import com.caltadex.headsup.data.models.PlayingDeck
import com.caltadex.headsup.features.subscription.weekly.SubscriptionWeeklyActivity
import com.caltadex.headsup.utils.FileStorageManager
import com.caltadex.headsup.utils.RemoteConfigHelper
import com.caltadex.headsup.utils.billing.BillingManager
import hotchemi.android.rate.AppRate
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ReviewV2ViewModel(application: Application) : AndroidViewModel(application) {

    // =======================================================================================
    // Properties
    // =======================================================================================

    // States
    private val _displayedItems = mutableStateListOf<DeckPlayedItem>()
    val displayedItems: List<DeckPlayedItem> = _displayedItems

    private val _videoFile = mutableStateOf<File?>(null)
    val videoFile: State<File?> = _videoFile

    private val _score = mutableStateOf(0)
    val score: State<Int> = _score

    private val _scoreLabel = mutableStateOf("")
    val scoreLabel: State<String> = _scoreLabel

    private val _titleText = mutableStateOf("")
    val titleText: State<String> = _titleText

    private val _showSubscription = mutableStateOf(false)
    val showSubscription: State<Boolean> = _showSubscription
    
    private val _isTimerActive = mutableStateOf(false)
    val isTimerActive: State<Boolean> = _isTimerActive

    // Logic Props
    private val prefs = SharedPrefs(getApplication())
    private val fileStorageManager = FileStorageManager()

    private var playingDeck: PlayingDeck? = null
    private var timer: CountDownTimer? = null
    /**
     * Set when the subscription screen or the rating dialog is shown, so each shows at most once
     * per view model.
     */
    private var hasShownSubscription = false
    private var hasShownRating = false
    
    // Callbacks to Activity
    private var onCloseAction: (() -> Unit)? = null
    private var onPlayAgainAction: (() -> Unit)? = null
    private var onDirectPlayAction: (() -> Unit)? = null

    // =======================================================================================
    // Public Methods
    // =======================================================================================

    fun initialize(playingDeck: PlayingDeck) {
        // Order matters: displayAllWords computes the score before setupTitleText reads it, so a
        // deck with no won words gets the no-words title.
        this.playingDeck = playingDeck
        setupSubscriptionState()
        displayAllWords()
        setupTitleText()
    }

    private fun setupTitleText() {
        _titleText.value = getApplication<Application>().getString(
            if (_score.value == 0) R.string.review_title_no_words_founds
            else R.string.review_title
        )
    }

    fun setCallbacks(
        onClose: () -> Unit,
        onReplay: () -> Unit,
        onDirectPlay: () -> Unit
    ) {
        onCloseAction = onClose
        onPlayAgainAction = onReplay
        onDirectPlayAction = onDirectPlay
    }

    fun onSubscriptionClose() {
        _showSubscription.value = false
    }

    fun onSubscriptionSuccess() {
        _showSubscription.value = false
        Toast.makeText(getApplication(), "Subscription successful!", Toast.LENGTH_SHORT).show()
        onDirectPlayAction?.invoke()
    }

    // =======================================================================================
    // Private Helpers
    // =======================================================================================

    private fun setupSubscriptionState() {
        // Without unlocked content, the offer flag turns true one second later; the coroutine runs
        // in viewModelScope, so it is cancelled if the view model is cleared first.
        if (!BillingManager.getInstance().hasUnlockedAllContent()) {
            viewModelScope.launch {
                delay(1000)
                _showSubscription.value = true
            }
            formatSubscriptionConditions()
        } else {
            _showSubscription.value = false
        }
    }

    private fun formatSubscriptionConditions() {
        // Passes the remote free-trial flag to BillingManager for both the eligibility check and
        // the price formatting.
        val hasFreeTrial = RemoteConfigHelper.getInstance().subscriptionWeeklyHasFreeTrial(getApplication())
        BillingManager.getInstance().eligibleToWeeklyFreeTrial(hasFreeTrial)
        BillingManager.getInstance().getWeeklySubscriptionFormattedPrice(hasFreeTrial)
    }

    private fun displayAllWords() {
        // A missing deck or an empty played list returns before the list, score or video are
        // touched, leaving the score at 0.
        val playedCards = playingDeck?.playedCards ?: return
        if (playedCards.isEmpty()) return

        _displayedItems.clear()
        _displayedItems.addAll(DeckPlayedItem.fromPlayCardList(playedCards))
        
        updateScore()
        checkForVideo()
        _isTimerActive.value = false
    }
    
    private fun checkForVideo() {
        // The cached file is published only when it exists on disk; otherwise videoFile stays null
        // and shareVideo returns without doing anything.
        val videoFile = fileStorageManager.getCachedVideo(getApplication())
        if (videoFile.exists()) {
            _videoFile.value = videoFile
        }
    }

    private fun updateScore() {
        // Calculate score from the list we just built
        val wonCount = _displayedItems.count { it.won }
        _score.value = wonCount
        
        val app = getApplication<Application>()
        // The plural label is used only above one: a score of 0 or 1 gets the singular string, and
        // 2 gets the plural.
        _scoreLabel.value = if (wonCount > 1) app.getString(R.string.review_score_plural) else app.getString(R.string.review_score_singular)
    }

    // The intermediate-screen check runs once, in the callbacks set by ReviewScreen.
    fun handleClose() {
        onCloseAction?.invoke()
    }

    fun handleReplay() {
        // Replay also needs a deck; with none set, the call does nothing.
        if (playingDeck != null) {
            onPlayAgainAction?.invoke()
        }
    }

    private fun shouldStartIntermediateScreen(): Boolean {
        // Subscription is checked before rating and wins when both could apply; a true result
        // makes the caller skip its close or replay action.
        if (shouldStartSubscription()) {
            return true 
        }
        if (shouldStartRating()) {
            return true
        }
        return false
    }
    
    fun shouldStartRating(): Boolean {
        // Only an exact count of 2 games passes, so no later game reaches the rating step through
        // this check.
        return prefs.nbGamesPlayed() == 2 && !hasShownRating
    }

    fun shouldStartSubscription(): Boolean {
        // True on every multiple of three games (3, 6, 9, and also 0) while content is locked and
        // the offer has not yet been triggered.
        return prefs.nbGamesPlayed() % 3 == 0 && 
               !BillingManager.getInstance().hasUnlockedAllContent() &&
               !hasShownSubscription
    }
    
    fun shareVideo(activity: Activity) {
        val file = _videoFile.value ?: return
        // From API 24 a FileProvider content URI is required, because exposing a file URI to
        // another app throws there; the package name serves as the authority.
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(activity, activity.packageName, file)
        } else {
            Uri.fromFile(file)
        }
        ShareCompat.IntentBuilder(activity)
            .setStream(uri)
            .setType("video/mp4")
            .setChooserTitle(activity.getString(R.string.review_share_button))
            .startChooser()
    }

    fun saveVideo(activity: Activity) {
        try {
            // Any failure while copying to external storage is caught and shown as a toast with
            // the exception's message instead of crashing.
            fileStorageManager.saveToExternalStorage(activity)
            Toast.makeText(activity, activity.getString(R.string.review_video_save_success), Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(activity, e.localizedMessage, Toast.LENGTH_SHORT).show()
        }
    }

    fun subscribeWeekly(activity: Activity, onSuccess: () -> Unit) {
        val hasFreeTrial =
            RemoteConfigHelper.getInstance().subscriptionWeeklyHasFreeTrial(activity)
        BillingManager.getInstance().subscribeWeekly(
            activity,
            hasFreeTrial
        ) { response ->
            if (response == BillingClient.BillingResponseCode.OK) {
                onSuccess()
            }
        }
    }
    
    fun showRatingDialog(activity: Activity) {
        hasShownRating = true
        AppRate.with(activity)
            .showRateDialog(activity)
    }
    
    fun showSubscriptionActivity(activity: Activity) {
        hasShownSubscription = true
        activity.startActivity(Intent(activity, SubscriptionWeeklyActivity::class.java))
    }
    
    // Methods to expose logic checks for UI actions
    fun canStartIntermediateScreen(): Boolean {
        // A pure query: the flags are set only when a screen is shown.
        return shouldStartIntermediateScreen()
    }

    override fun onCleared() {
        super.onCleared()
        timer?.cancel()
        onCloseAction = null
        onPlayAgainAction = null
        onDirectPlayAction = null
    }
}
