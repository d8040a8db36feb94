/*
 * Shows a full-height bottom sheet where the user picks a weekly, monthly or yearly subscription
 * and starts the purchase. The public sheet only decides whether to show and styles the container.
 * The private content reads the selected plan and loading flag from SubscriptionFullViewModel,
 * registers the success and error callbacks once, and sends option taps and the upgrade tap back
 * to the ViewModel. The ViewModel holds the selection and loading state; this file only reads it
 * and forwards user actions.
 */
package com.caltadex.headsup.features.subscription.full.v2.components

import android.app.Activity
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.caltadex.headsup.R
import com.caltadex.headsup.features.subscription.full.v2.SubscriptionFullViewModel

/**
 * A Compose ModalBottomSheet that displays subscription options and benefits.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SubscriptionFullSheet(
    visible: Boolean,
    onClose: () -> Unit,
    onSubscriptionSuccess: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Returning early takes the sheet out of composition entirely, so hiding is controlled by the
    // caller's flag rather than by the sheet's own state.
    if (!visible) return

    // Passing true to the sheet state skips the half-open state so the sheet opens fully expanded;
    // the empty drag handle and zero window insets let the header and content start at the sheet's
    // top edge.
    ModalBottomSheet(
        onDismissRequest = onClose,
        modifier = modifier,
        sheetState = rememberModalBottomSheetState(true),
        containerColor = Color(0xFF005889),
        contentColor = Color.White,
        dragHandle = {},
        windowInsets = WindowInsets(0, 0, 0, 0)
    ) {
        // Both callbacks are passed straight through, so closing from inside the content and
        // dismissing the sheet go to the same onClose.
        SubscriptionFullSheetContent(onClose = onClose, onSubscriptionSuccess = onSubscriptionSuccess)
    }
}

/**
 * The ViewModel comes from viewModel() by default, so callers normally leave it out and get the
 * instance from the current ViewModel store owner.
 */
@Composable
private fun SubscriptionFullSheetContent(
    onClose: () -> Unit,
    onSubscriptionSuccess: () -> Unit,
    model: SubscriptionFullViewModel = viewModel()
) {
    // The context is used for toasts and is cast to an Activity when the purchase starts.
    val context = LocalContext.current

    // Observe ViewModel state
    val selectedSubscription = model.selectedSubscription
    // The selection and loading values are read through value during composition, so the options
    // and button show the ViewModel's current state.
    val isLoading = model.isLoading

    // Setup ViewModel callbacks
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so it runs only once while this content stays composed. The
        // ViewModel keeps the callbacks from that first run.
        model.setSubscriptionCallbacks(
            onSuccess = onSubscriptionSuccess,
            onFailure = {
                Toast.makeText(context, R.string.purchase_error_message, Toast.LENGTH_SHORT).show()
            }
        )
    }

    // The same background color as the sheet container is repeated here so the content area
    // matches it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFF005889))
            .padding(bottom = 10.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Header
        Box(
            modifier = Modifier
                .fillMaxWidth()
        ) {
            // The header is centered and the close button sits in the top-end corner of the same
            // Box, so they overlap rather than stack.
            SubscriptionHeader(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 10.dp)
            )

            // Close button at the top
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(end = 20.dp)
                    .size(44.dp)
                    .clip(RoundedCornerShape(22.dp))
                    .background(Color.White.copy(alpha = 0.1f))
                    .clickable { onClose() },
                contentAlignment = Alignment.Center
            ) {
                // A 44dp box with 22dp corners makes a round touch target around the 24dp icon.
                Image(
                    painter = painterResource(R.drawable.ic_close),
                    contentDescription = "Close",
                    modifier = Modifier.size(24.dp)
                )
            }
        }
        // The three options differ only in plan type and the best-offer flag, which only the
        // yearly plan sets.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Taps are ignored while a purchase is loading, so the plan cannot change in the
            // middle of a purchase.
            SubscriptionOptionView(
                title = model.getSubscriptionTitle(SubscriptionFullViewModel.SubscriptionType.WEEKLY),
                subtitle = model.getSubscriptionDisplayText(SubscriptionFullViewModel.SubscriptionType.WEEKLY),
                isSelected = selectedSubscription.value == SubscriptionFullViewModel.SubscriptionType.WEEKLY,
                isBestOffer = false,
                onClick = {
                    if (!isLoading.value) {
                        model.selectSubscription(SubscriptionFullViewModel.SubscriptionType.WEEKLY)
                    }
                }
            )

            SubscriptionOptionView(
                title = model.getSubscriptionTitle(SubscriptionFullViewModel.SubscriptionType.MONTHLY),
                subtitle = model.getSubscriptionDisplayText(SubscriptionFullViewModel.SubscriptionType.MONTHLY),
                isSelected = selectedSubscription.value == SubscriptionFullViewModel.SubscriptionType.MONTHLY,
                isBestOffer = false,
                onClick = {
                    if (!isLoading.value) {
                        model.selectSubscription(SubscriptionFullViewModel.SubscriptionType.MONTHLY)
                    }
                }
            )

            SubscriptionOptionView(
                title = model.getSubscriptionTitle(SubscriptionFullViewModel.SubscriptionType.YEARLY),
                subtitle = model.getSubscriptionDisplayText(SubscriptionFullViewModel.SubscriptionType.YEARLY),
                isSelected = selectedSubscription.value == SubscriptionFullViewModel.SubscriptionType.YEARLY,
                isBestOffer = true,
                onClick = {
                    if (!isLoading.value) {
                        model.selectSubscription(SubscriptionFullViewModel.SubscriptionType.YEARLY)
                    }
                }
            )
        }

        // Upgrade button
        SubscriptionButton(
            isLoading = isLoading.value,
            action = {
                val activity = (context as? Activity)
                if (activity != null) {
                    // The purchase needs an Activity, so the result comes back through the
                    // callbacks registered above, not through a return value.
                    model.subscribe(activity)
                } else {
                    // The cast fails when LocalContext gives a context that is not itself an
                    // Activity, such as a wrapper, so no purchase starts.
                    Toast.makeText(context, "Unable to process subscription", Toast.LENGTH_SHORT).show()
                }
            },
            modifier = Modifier.padding(horizontal = 16.dp)
        )

        // Benefit view
        SubscriptionBenefitView(
            modifier = Modifier.padding(horizontal = 16.dp)
        )
    }
}
