/*
 * Holds two shared composable lambdas, each filling a button's RowScope content slot with one bold
 * Montserrat label. They are top-level values, so they are created once and reused by every
 * caller.
 */
package com.caltadex.headsup.features.game.v2.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp

import com.caltadex.headsup.R

// Content of the save button
internal val saveButtonContent: @Composable RowScope.() -> Unit = @Composable {
    // The text is white at 14.sp, so the button that uses this content needs a contrasting
    // container color.
    Text(
        stringResource(R.string.review_save_button_new),
        color = Color.White,
        fontSize = 14.sp,
        fontFamily = FontFamily(Font(R.font.montserrat_bold)),
    )
}

// Content of the share button
internal val shareButtonContent: @Composable RowScope.() -> Unit = @Composable {
    // Unlike the save label, the text color here is a fixed non-white value, and it does not
    // follow the theme.
    Text(
        stringResource(R.string.review_share_button_new),
        color = Color(0xFF004064),
        fontSize = 14.sp,
        fontFamily = FontFamily(Font(R.font.montserrat_bold)),
    )
}
