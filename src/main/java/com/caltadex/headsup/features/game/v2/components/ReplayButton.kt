/*
 * Draws a full-width, rounded, always-enabled button that shows the localized play-again label and
 * calls the given action on every tap. The caller's modifier is applied first and fillMaxWidth is
 * appended to it, so padding passed in shrinks the button inside its container instead of being
 * overridden.
 */
package com.caltadex.headsup.features.game.v2.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.caltadex.headsup.R

@Composable
internal fun ReplayButton(
    action: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only the container color is overridden, so content and disabled colors keep their
    // ButtonDefaults values; the label below sets its own white color explicitly.
    Button(
        onClick = action,
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(30.dp),
        colors =
            ButtonDefaults.buttonColors(
                containerColor = Color(0xFFFF5B9B),
            ),
    ) {
        // The button sizes to its content, so this 8.dp vertical padding is what makes it taller
        // than the default height.
        Text(
            text = stringResource(R.string.review_play_again),
            modifier = Modifier.padding(vertical = 8.dp),
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily(Font(R.font.montserrat_bold)),
        )
    }
}

/**
 * Renders this preview once in a light theme and once in a dark one; the fixed colors look the
 * same in both.
 */
@PreviewLightDark
@Composable
private fun ReplayButtonPreview() {
    ReplayButton(
        action = {},
        modifier =
            Modifier.padding(
                horizontal = 16.dp,
                vertical = 16.dp,
            ),
    )
}
