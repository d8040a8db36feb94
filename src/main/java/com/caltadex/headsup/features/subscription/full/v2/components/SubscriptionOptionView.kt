/*
 * One selectable plan row of the subscription screen: its title, a subtitle with the price
 * conditions and, for the best offer, a badge. The selected row gets a pink border.
 */
package com.caltadex.headsup.features.subscription.full.v2.components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caltadex.headsup.R

/**
 * Draws only the state it is given. The caller decides which option is selected and changes that
 * in onClick.
 */
@Composable
fun SubscriptionOptionView(
    title: String,
    subtitle: String,
    isSelected: Boolean,
    isBestOffer: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // One shape for the border only. The column has no background, so the rounded corners show
    // only in the border line.
    val shape = RoundedCornerShape(16.dp)
    // Modifier order matters here. The outer 4.dp padding lies outside the border as the gap
    // between rows, the click area is the bordered box, and the inner 12.dp keeps the texts off
    // the border.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .border(2.dp, if (isSelected) Color(0xFFFF5B9B) else Color.White.copy(alpha = 0.4f), shape)
            .selectable(selected = isSelected, onClick = onClick)
            .padding(12.dp)
    ) {
        // The badge adds a first line, so a best-offer row is taller than the others.
        if (isBestOffer) {
            Text(stringResource(R.string.subscription_best_offer), color = Color(0xFFFFC107), fontSize = 12.sp)
        }
        Text(title, color = Color.White, fontSize = 16.sp, fontFamily = FontFamily(Font(R.font.montserrat_bold)))
        Text(subtitle, color = Color(0xFFBBDFED), fontSize = 12.sp)
    }
}
