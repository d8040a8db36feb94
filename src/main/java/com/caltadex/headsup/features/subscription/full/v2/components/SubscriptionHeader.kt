/*
 * Shows the subscription screen's decorative top image, sized from the device's screen height
 * taken from the current configuration. The image fills the width, and its height comes from
 * calculateHeaderHeight. ContentScale.Fit keeps the whole picture visible inside that box.
 */
package com.caltadex.headsup.features.subscription.full.v2.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.caltadex.headsup.R

/**
 * Header: image de la page d'abonnement.
 *
 * Hauteur adaptée au screen:
 * - Compacte: jusqu'à 80dp
 * - Sinon: jusqu'à 150dp
 *
 * @param modifier Modifier optionnel
 */
@Composable
fun SubscriptionHeader(modifier: Modifier = Modifier) {
    val configuration = LocalConfiguration.current
    // screenHeightDp is a plain Int in dp units, so it is wrapped as Dp before being passed to the
    // height calculation.
    val screenHeight = configuration.screenHeightDp

    Image(
        painter = painterResource(R.drawable.subscription_full),
        contentDescription = null, // Décoratif
        modifier = modifier
            .fillMaxWidth()
            .height(calculateHeaderHeight(screenHeight.dp)),
        contentScale = ContentScale.Fit,
    )
}

/**
 * Hauteur adaptée au screen's avec bounds.
 * - < 700dp: compacte (10% de l'écran, max 80dp)
 * - sinon: 15% de l'écran, max 150dp
 */
private fun calculateHeaderHeight(screenHeight: Dp): Dp = when {
    // Screens under 700dp get 10% of their height, capped at 80dp; others get 15%, capped at
    // 150dp. For example, 640dp gives 64dp, 699dp gives 69.9dp, 700dp gives 105dp, and 1200dp
    // reaches the 150dp cap.
    screenHeight.value < 700 -> Dp(minOf(screenHeight.value * 0.10f, 80f))
    else -> Dp(minOf(screenHeight.value * 0.15f, 150f))
}
