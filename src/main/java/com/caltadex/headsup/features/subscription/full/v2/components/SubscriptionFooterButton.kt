/*
 * Renders one footer link of the subscription screen as centred, tappable light-blue Montserrat
 * Bold 11sp text. The caller supplies the string resource and the action. When isLoading is true,
 * the text stays in place at half opacity but ignores taps.
 */
package com.caltadex.headsup.features.subscription.full.v2.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.caltadex.headsup.R

/**
 * Footer link: text + action uniforme.
 *
 * Spécifications:
 * - Font: Montserrat Bold, 11sp (uniforme pour tous)
 * - Color: #BBDFED
 * - Click: pas d'underline, pas de hover (mobile)
 * - Alpha: 1.0 normal, 0.5 si isLoading=true
 *
 * @param titleRes Resource ID du texte
 * @param isLoading True désactive le click et réduit l'alpha (optionnel)
 * @param onClick Lambda au click
 * @param modifier Modifier optionnel
 */
@Composable
fun SubscriptionFooterButton(
    titleRes: Int,
    isLoading: Boolean = false,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Clickable comes before the padding, so the 4dp vertical padding is part of the tap area,
    // which makes it taller than the text line. The disabled state only changes opacity and click
    // handling, so switching it never shifts the footer layout.
    Text(
        text = stringResource(titleRes),
        modifier = modifier
            .clickable(enabled = !isLoading) { onClick() }
            .alpha(if (isLoading) 0.5f else 1f)
            .padding(horizontal = 0.dp, vertical = 4.dp),
        fontSize = 11.sp,
        fontFamily = FontFamily(Font(R.font.montserrat_bold)),
        color = Color(0xFFBBDFED),
        textAlign = TextAlign.Center,
    )
}
