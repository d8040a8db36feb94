/*
 * Draws the subscription screen's main call-to-action: a full-width pink rounded pill labelled
 * with the try string, with a white spinner laid over it while a purchase is running. The caller
 * owns both the loading flag and the click lambda. This composable only reflects the flag: while
 * it is true the label is hidden and taps are ignored, until the caller sets it back to false.
 */
package com.caltadex.headsup.features.subscription.full.v2.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.caltadex.headsup.R

/**
 * CTA principal: bouton rounded extend horizontalement.
 *
 * Spécifications:
 * - Largeur: fillMaxWidth dans un parent padding horizontal
 * - Background: Color(0xFFFF5B9B) rose
 * - Corners: RoundedCornerShape(30.dp)
 * - Padding: 16.dp
 * - Text: Montserrat Bold, 18sp, white, centré
 * - Loading state: cache le text, affiche CircularProgressIndicator white
 *
 * @param isLoading True si achat en cours (cache le texte, affiche spinner)
 * @param action Lambda au click
 * @param modifier Modifier optionnel
 */
@Composable
fun SubscriptionButton(
    isLoading: Boolean,
    action: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The outer Box adds the 16dp horizontal inset and centres its children, so the spinner is
    // stacked over the middle of the pill rather than placed beside it.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Modifier order matters here. Clip comes before background so the pink fill takes the
        // 30dp rounded shape. Clickable comes before the 16dp padding, so the whole pill, padding
        // included, is the touch target. Alpha comes last, so it dims only the text and not the
        // background. At alpha 0 the label is still measured, so the pill keeps its height while
        // loading instead of collapsing.
        Text(
            text = stringResource(R.string.subscription_button_try),
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(30.dp))
                .background(Color(0xFFFF5B9B))
                .clickable(enabled = !isLoading) { action() }
                .padding(16.dp)
                .alpha(if (isLoading) 0f else 1f), // Cache le texte pendant loading
            fontSize = 18.sp,
            fontFamily = FontFamily(Font(R.font.montserrat_bold)),
            fontWeight = FontWeight.Bold,
            color = Color.White,
            textAlign = TextAlign.Center,
        )

        // Spinner en overlay pendant loading
        if (isLoading) {
            // The 24dp spinner is drawn over the invisible label inside the pill. Taps are already
            // blocked by the same flag through clickable.
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = Color.White,
                strokeWidth = 3.dp,
            )
        }
    }
}
