/*
 * Renders one word as a rounded pill whose colours and trailing check icon depend on whether the
 * word has been found, and provides previews for the found, not-found and long-text cases.
 */
package com.caltadex.headsup.features.game.v2.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caltadex.headsup.R

@Composable
fun WordChipView(word: String, found: Boolean, modifier: Modifier = Modifier) {
    // The found state inverts the colour pair: the not-found text colour is the same value as the
    // found background, so a found chip reads as a filled version of the unfound one.
    val backgroundColor = if (found) {
        Color(0xFF58B0D0)
    } else {
        Color(0xFF005889)
    }
    val textColor = if (found) {
        Color.White
    } else {
        Color(0xFF58B0D0)
    }
    Row(
        modifier = modifier
            .background(backgroundColor, shape = RoundedCornerShape(10.dp))
            .padding(start = 8.dp, top = 4.dp, bottom = 4.dp, end = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 2.dp end padding applies only when the check icon follows, which keeps a small gap
        // between the text and the icon; unfound chips keep only the row's 8.dp insets.
        Text(
            modifier = Modifier.padding(end = if (found) 2.dp else 0.dp),
            text = word,
            color = textColor,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily(Font(R.font.montserrat_bold))
        )
        if (found) {
            // The icon is decorative, so contentDescription is null and accessibility services
            // announce only the word.
            Image(
                modifier = Modifier.size(16.dp),
                painter = painterResource(id = R.drawable.word_found_check),
                contentDescription = null,
            )
        }
    }
}

/**
 * Each preview fixes its frame size, with widths rising with label length (70, 118, 203). The 4.dp
 * padding passed in is applied before the background, so it sits outside the coloured chip.
 */
@Preview(backgroundColor = 0xFF000000, showBackground = true, widthDp = 70, heightDp = 25)
@Composable
private fun WordChipViewFoundPreview() {
    WordChipView("Pikachu", true, Modifier.padding(4.dp))
}

@Preview(backgroundColor = 0xFF000000, showBackground = true, widthDp = 118, heightDp = 25)
@Composable
private fun WordChipViewNotFoundPreview() {
    WordChipView("Kylie Minogue", false, Modifier.padding(4.dp))
}

@Preview(backgroundColor = 0xFF000000, showBackground = true, widthDp = 203, heightDp = 25)
@Composable
private fun WordChipViewLongTextPreview() {
    WordChipView("Lorem ipsum dolor sit amet, consectetur", false, Modifier.padding(4.dp))
}
