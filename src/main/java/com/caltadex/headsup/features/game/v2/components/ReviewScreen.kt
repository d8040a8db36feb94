/*
 * Shows the end-of-round review for a played deck: a header with title and score, the played
 * items, a replay button, an optional video player with share and save, and a subscription sheet.
 * State is read from ReviewV2ViewModel, and user actions are forwarded to it. Close and play-again
 * are wrapped so the view model can choose to hand itself to the caller instead of finishing
 * directly.
 */
package com.caltadex.headsup.features.game.v2.components

import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.caltadex.headsup.R
import com.caltadex.headsup.data.models.PlayingDeck
import com.caltadex.headsup.features.game.v2.ReviewV2ViewModel
import com.caltadex.headsup.features.subscription.full.v2.components.SubscriptionFullSheet

/**
 * The caller's onClose and onPlayAgain are not called directly from the UI. They run only through
 * the callbacks registered on the view model below.
 */
@Composable
fun ReviewScreen(
    playingDeck: PlayingDeck,
    onClose: () -> Unit,
    onPlayAgain: () -> Unit,
    onIntermediateScreenNeeded: (ReviewV2ViewModel) -> Unit,
    modifier: Modifier = Modifier
) {
    // The share and save handlers cast this context to ComponentActivity, so the screen must be
    // hosted in a ComponentActivity.
    val context = LocalContext.current
    // This is scoped to the nearest ViewModelStoreOwner, so the same instance survives
    // recomposition. That same instance is the one passed to onIntermediateScreenNeeded.
    val viewModel: ReviewV2ViewModel = viewModel()

    // Keyed on playingDeck, so the effect runs on first composition and again only when a
    // different deck is passed in.
    LaunchedEffect(playingDeck) {
        // Initializing comes before registering callbacks, so a callback fired by the view model
        // sees state for the current deck.
        viewModel.initialize(playingDeck)
        // Both close and play-again first ask canStartIntermediateScreen(). When it is true, the
        // caller gets the view model instead, and the requested action does not run here.
        viewModel.setCallbacks(
            onClose = {
                if (viewModel.canStartIntermediateScreen()) {
                    onIntermediateScreenNeeded(viewModel)
                } else {
                    onClose()
                }
            },
            onReplay = {
                if (viewModel.canStartIntermediateScreen()) {
                    onIntermediateScreenNeeded(viewModel)
                } else {
                    onPlayAgain()
                }
            },
            onDirectPlay = {
                onPlayAgain()
            }
        )
    }

    // remember keeps one derived state object across recompositions. Reading displayedItems.value
    // therefore recomposes only when the value computed from viewModel.displayedItems changes.
    val displayedItems = remember { derivedStateOf { viewModel.displayedItems } }
    // Each delegated read subscribes this composable to that State. When videoFile goes from null
    // to a file, the player appears and the replay button's bottom padding shrinks from 24dp to
    // 16dp.
    val videoFile by viewModel.videoFile
    val score by viewModel.score
    val scoreLabel by viewModel.scoreLabel
    val titleText by viewModel.titleText
    val showSubscription by viewModel.showSubscription

    // The background image is drawn first so the content column paints over it. The subscription
    // sheet is emitted after this Box, as a separate sibling.
    Box(
        modifier = modifier
            .fillMaxSize()
    ) {
        // Background image
        Image(
            painter = painterResource(id = R.drawable.default_background),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // Content
        Column(
            modifier = Modifier
                .fillMaxSize()
        ) {
            // Header and played items, taking the remaining height
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 16.dp)
                    .padding(top = 16.dp)
            ) {
                // Header
                ReviewHeader(
                    titleText = titleText,
                    score = score,
                    scoreLabel = scoreLabel,
                    showBunnies = true,
                    onClose = { viewModel.handleClose() }
                )

                // Fixed 24dp gap between the header and the played-items list.
                Spacer(modifier = Modifier.height(24.dp))

                // Deck Played Items
                DeckPlayedItems(
                    words = displayedItems.value,
                    modifier = Modifier.fillMaxWidth()
                )
            }

            // Actions section (fixed at bottom)
            Column(
                modifier = Modifier.fillMaxWidth()
            ) {
                // Replay Button
                ReplayButton(
                    action = {
                        viewModel.handleReplay()
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(bottom = if (videoFile != null) 16.dp else 24.dp)
                )

                // Show video player if video file is available
                videoFile?.let { file ->
                    VideoPlayerView(
                        videoFile = file,
                        onShareClicked = {
                            viewModel.shareVideo(context as ComponentActivity)
                        },
                        onSaveClicked = {
                            viewModel.saveVideo(context as ComponentActivity)
                        },
                        modifier = Modifier.height(300.dp)
                    )
                }
            }
        }
    }

    // Subscription Sheet
    SubscriptionFullSheet(
        visible = showSubscription,
        onClose = {
            viewModel.onSubscriptionClose()
        },
        onSubscriptionSuccess = {
            viewModel.onSubscriptionSuccess()
        }
    )
}
