/*
 * Shows a full-screen paywall where the user picks one of three subscription plans, starts a
 * purchase, restores earlier purchases or opens the terms and privacy pages. The screen keeps no
 * state of its own. The selected plan and the loading flag live in SubscriptionFullViewModel and
 * are read as Compose state, so any change recomposes the screen, and every tap is sent back to
 * that view model. Purchase and restore results come back through callbacks registered once on
 * entry, which either show a toast or call onSubscriptionSuccess. Inside the Box the background
 * image is drawn first, then the scrolling column, then the close row, so the close button always
 * sits above the scrolled content.
 */
package com.caltadex.headsup.features.subscription.full.v2.components

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.caltadex.headsup.R
import com.caltadex.headsup.features.subscription.full.v2.SubscriptionFullViewModel
import com.caltadex.headsup.features.webview.WebViewActivity

/**
 * Renders the paywall. onClose is called only from the close icon, and onSubscriptionSuccess only
 * through the view model's success callback, so the caller decides what navigation follows each
 * outcome.
 */
@Composable
fun SubscriptionFullScreen(
    modifier: Modifier = Modifier,
    onClose: () -> Unit,
    onSubscriptionSuccess: () -> Unit
) {
    // This context is used for toasts, string lookups and starting WebViewActivity, and it is cast
    // to Activity for the purchase call, so the screen must be hosted directly in an Activity
    // context.
    val context = LocalContext.current
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the same view
    // model, with its selection and registered callbacks, survives recomposition and configuration
    // changes.
    val viewModel: SubscriptionFullViewModel = viewModel()

    // Reading these delegated State values during composition subscribes the screen to them, so a
    // new selection or a loading change redraws the options and buttons.
    val selectedSubscription by viewModel.selectedSubscription
    val loading by viewModel.isLoading

    // Keyed on Unit, this block runs once when the screen enters composition. The lambdas it
    // passes keep the context and onSubscriptionSuccess captured at that first composition, and
    // later recompositions do not register them again.
    LaunchedEffect(Unit) {
        // This registration happens as the screen enters composition, before the user can tap
        // subscribe. On error, a short toast is shown and the screen stays open.
        viewModel.setSubscriptionCallbacks(
            onSuccess = { onSubscriptionSuccess() },
            onFailure = {
                Toast.makeText(
                    context,
                    R.string.purchase_error_message,
                    Toast.LENGTH_SHORT
                ).show()
            }
        )

        // The only restore callback set here always shows the restore error message, and nothing
        // else on this screen reacts to a restore.
        viewModel.setRestorePurchasesCallback {
            Toast.makeText(
                context,
                R.string.settings_restore_purchases_error,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    // Conteneur principal avec image de fond
    Box(
        modifier = modifier.fillMaxSize()
    ) {
        // Image de fond
        Image(
            painter = painterResource(id = R.drawable.default_background),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // Contenu principal
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(top = 10.dp)
                .padding(bottom = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // En-tête d'abonnement
            SubscriptionHeader(
                modifier = Modifier.padding(top = 10.dp)
            )

            Spacer(modifier = Modifier.height(20.dp))

            // Options d'abonnement
            Column(
                modifier = Modifier.padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Each option asks the view model for the title and display text of its own type
                // and is marked selected by comparing that type with the current selection. Only
                // one of the three can match at a time, and none matches if the selection holds
                // another value.
                SubscriptionOptionView(
                    title = viewModel.getSubscriptionTitle(SubscriptionFullViewModel.SubscriptionType.WEEKLY),
                    subtitle = viewModel.getSubscriptionDisplayText(SubscriptionFullViewModel.SubscriptionType.WEEKLY),
                    isSelected = selectedSubscription == SubscriptionFullViewModel.SubscriptionType.WEEKLY,
                    isBestOffer = false,
                    onClick = { viewModel.selectSubscription(SubscriptionFullViewModel.SubscriptionType.WEEKLY) }
                )

                SubscriptionOptionView(
                    title = viewModel.getSubscriptionTitle(SubscriptionFullViewModel.SubscriptionType.MONTHLY),
                    subtitle = viewModel.getSubscriptionDisplayText(SubscriptionFullViewModel.SubscriptionType.MONTHLY),
                    isSelected = selectedSubscription == SubscriptionFullViewModel.SubscriptionType.MONTHLY,
                    isBestOffer = false,
                    onClick = { viewModel.selectSubscription(SubscriptionFullViewModel.SubscriptionType.MONTHLY) }
                )

                // Yearly is the only option passed isBestOffer = true.
                SubscriptionOptionView(
                    title = viewModel.getSubscriptionTitle(SubscriptionFullViewModel.SubscriptionType.YEARLY),
                    subtitle = viewModel.getSubscriptionDisplayText(SubscriptionFullViewModel.SubscriptionType.YEARLY),
                    isSelected = selectedSubscription == SubscriptionFullViewModel.SubscriptionType.YEARLY,
                    isBestOffer = true,
                    onClick = { viewModel.selectSubscription(SubscriptionFullViewModel.SubscriptionType.YEARLY) }
                )
            }

            // subscribe receives only the Activity, so the plan to buy must already be set through
            // selectSubscription. The same loading flag is handed to this button and to all three
            // footer buttons.
            Spacer(modifier = Modifier.height(20.dp))

            // Bouton d'abonnement
            SubscriptionButton(
                isLoading = loading,
                action = { viewModel.subscribe(context as Activity) }
            )

            Spacer(modifier = Modifier.height(20.dp))

            // Avantages de l'abonnement
            SubscriptionBenefitView(
                modifier = Modifier.padding(horizontal = 16.dp)
            )

            // The restore button goes through the view model. The terms and privacy buttons start
            // WebViewActivity directly and pass the page address, read from string resources,
            // under WebViewActivity.EXTRA_URL.
            Spacer(modifier = Modifier.height(10.dp))

            // Section du footer
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Bouton de restauration
                SubscriptionFooterButton(
                    titleRes = R.string.subscription_restoration,
                    isLoading = loading,
                    onClick = { viewModel.restorePurchases() }
                )

                // Bouton des conditions d'utilisation
                SubscriptionFooterButton(
                    titleRes = R.string.settings_tos,
                    isLoading = loading,
                    onClick = {
                        val intent = Intent(context, WebViewActivity::class.java)
                        intent.putExtra(WebViewActivity.EXTRA_URL, context.getString(R.string.tos))
                        context.startActivity(intent)
                    }
                )

                // Bouton de politique de confidentialité
                SubscriptionFooterButton(
                    titleRes = R.string.settings_privacy,
                    isLoading = loading,
                    onClick = {
                        val intent = Intent(context, WebViewActivity::class.java)
                        intent.putExtra(WebViewActivity.EXTRA_URL, context.getString(R.string.privacy_policy))
                        context.startActivity(intent)
                    }
                )
            }
        }

        // En-tête avec bouton de fermeture
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // Bouton de fermeture
            Image(
                painter = painterResource(R.drawable.ic_settings_close),
                contentDescription = "Close",
                modifier = Modifier
                    .size(44.dp)
                    .clickable { onClose() }
            )
        }
    }
}
