/*
 * The list of what a subscription gives, one line each, under the subscribe button.
 */
package com.caltadex.headsup.features.subscription.full.v2.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import com.caltadex.headsup.R

/**
 * Draws one Text with the benefits string. Any line breaks come from the resource itself and are
 * spaced 22.sp apart at 14.sp type. The white text needs a dark background behind it, and the
 * caller's modifier places it.
 */
@Composable
fun SubscriptionBenefitView(modifier: Modifier = Modifier) {
    Text(
        text = stringResource(R.string.subscription_benefits),
        modifier = modifier,
        color = Color.White,
        fontSize = 14.sp,
        lineHeight = 22.sp,
        fontFamily = FontFamily(Font(R.font.montserrat_regular)),
    )
}
