/*
 * Draws the review screen's header as three layers stacked in one Box: a centered column holding
 * the title and score card, an optional pair of bunny images, and a close button. Later Box
 * children draw on top of earlier ones, so the close button is placed last; this keeps it above
 * the title and bunnies where they overlap, and it gets taps first. The header holds no state of
 * its own. Every value comes from the parameters, and closing is reported only through onClose.
 */
package com.caltadex.headsup.features.game.v2.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caltadex.headsup.R

/**
 * Review screen header: title label, score card and close button.
 *
 * When [showBunnies] is true, two bunny sprites are drawn left and right of the score card.
 */
@Composable
fun ReviewHeader(
    titleText: String,
    score: Int,
    scoreLabel: String,
    showBunnies: Boolean = true,
    onClose: () -> Unit,
    modifier: Modifier = Modifier
) {
    // wrapContentHeight lets the tallest child set the header height, which is normally the
    // title-and-card column. The caller's modifier is applied first, so the caller's size or
    // padding constraints are applied before this fill and wrap.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        contentAlignment = Alignment.TopStart
    ) {
        // spacedBy(20.dp) puts a fixed 20dp gap between the title and the score card, whatever the
        // font size of either.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Title
            Text(
                text = titleText,
                color = Color.White,
                fontSize = 64.sp,
                fontFamily = FontFamily(Font(R.font.amatic)),
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )

            // Score card
            Column(
                modifier = Modifier
                    .shadow(
                        elevation = 34.dp,
                        shape = RoundedCornerShape(16.dp),
                        ambientColor = Color(0xFF58B0D0),
                        spotColor = Color(0xFF58B0D0)
                    )
                    .background(Color(0xFF004064), RoundedCornerShape(16.dp))
                    .border(2.dp, Color.White, RoundedCornerShape(16.dp))
                    .padding(horizontal = 16.dp, vertical = 24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The card has no width modifier, so it is as wide as the wider of the score and
                // the label, plus 16dp padding on each side. The score is shown as plain toString,
                // with no grouping or padding; a score of 7 shows as "7".
                Text(
                    text = score.toString(),
                    color = Color.White,
                    fontSize = 34.sp,
                    fontFamily = FontFamily(Font(R.font.montserrat_bold)),
                    fontWeight = FontWeight.Bold
                )
                // Centered alignment keeps the label tidy if it wraps onto several lines inside
                // the content-sized card.
                Text(
                    text = scoreLabel,
                    color = Color.White,
                    fontSize = 14.sp,
                    fontFamily = FontFamily(Font(R.font.montserrat_regular)),
                    textAlign = TextAlign.Center
                )
            }
        }

        // Bunny sprites on either side of the score card.
        if (showBunnies) {
            // align(Center) positions the image against the whole Box, not the score card. offset
            // then moves it 120dp left and 20dp up. offset does not change measured size, so a
            // sprite pushed past the header's edge does not make the header larger.
            Image(
                painter = painterResource(R.drawable.review_bunny_left),
                contentDescription = null,
                modifier = Modifier
                    .height(80.dp)
                    .offset(x = (-120).dp, y = (-20).dp)
                    .align(Alignment.Center)
            )
            // This sprite is taller than the left one (100dp against 80dp) and is raised further
            // (40dp against 20dp), so the pair is not mirror-symmetric.
            Image(
                painter = painterResource(R.drawable.review_bunny_right),
                contentDescription = null,
                modifier = Modifier
                    .height(100.dp)
                    .offset(x = (+120).dp, y = (-40).dp)
                    .align(Alignment.Center)
            )
        }

        // Close button, top-right.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // The 44dp size is also the tap target, because clickable is applied to the image
            // itself. The Row's 20dp padding keeps the button inset from the top and right edges.
            Image(
                painter = painterResource(R.drawable.ic_settings_close),
                contentDescription = "Close",
                modifier = Modifier
                    .size(44.dp)
                    .clickable(onClick = onClose)
            )
        }
    }
}

/**
 * The background colour is set only for the preview, so the white text stays visible without the
 * real screen behind it.
 */
@Preview(showBackground = true, backgroundColor = 0xFF9F195D)
@Composable
private fun ReviewHeaderPreview() {
    // Shows the default case: a nonzero score with both bunny sprites.
    ReviewHeader(
        titleText = "BRAVO !",
        score = 7,
        scoreLabel = "MOTS TROUVÉS",
        showBunnies = true,
        onClose = {}
    )
}

/**
 * Covers the branch that skips the bunnies, together with a zero score.
 */
@Preview(showBackground = true, backgroundColor = 0xFF9F195D)
@Composable
private fun ReviewHeaderNoBunniesPreview() {
    // With showBunnies false, only the title, the card and the close button are drawn.
    ReviewHeader(
        titleText = "RÉESSAYE",
        score = 0,
        scoreLabel = "MOT TROUVÉ",
        showBunnies = false,
        onClose = {}
    )
}
