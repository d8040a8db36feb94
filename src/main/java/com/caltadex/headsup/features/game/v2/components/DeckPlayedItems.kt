/*
 * Lays out played deck words as chips that wrap onto new lines and scroll vertically, with each
 * chip marked as won or not. Only each item's name and won flag are read, and the chips are drawn
 * through WordChipView in list order. The scroll state is remembered across recompositions.
 */
package com.caltadex.headsup.features.game.v2.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp

import com.caltadex.headsup.features.game.v2.DeckPlayedItem

/**
 * An empty list gives an empty full-width row. Duplicate names become separate chips, because
 * nothing removes duplicates.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun DeckPlayedItems(
    words: List<DeckPlayedItem>,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first in the chain, and then the row takes full width and
    // becomes scrollable, so lines taller than the available space can be scrolled. Center
    // arrangement keeps each wrapped line centered.
    FlowRow(
        modifier =
            modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.Center,
        verticalArrangement = Arrangement.Top,
    ) {
        // Each chip gets 4.dp of padding on every side, so neighbouring chips sit 8.dp apart. No
        // key is given, so chips are matched by position when the list recomposes.
        words.forEach { item ->
            WordChipView(
                word = item.name,
                found = item.won,
                Modifier.padding(4.dp),
            )
        }
    }
}

@PreviewLightDark
@Composable
private fun DeckPlayedItemsPreview() {
    // The sample mixes won and lost items, a repeated name and a long phrase, to show wrapping and
    // both chip states in each theme.
    DeckPlayedItems(
        words =
            listOf(
                DeckPlayedItem(1, "Pikachu", won = true),
                DeckPlayedItem(2, "Chris Hemsworth", won = true),
                DeckPlayedItem(3, "Kylie Minogue", won = false),
                DeckPlayedItem(4, "Jodie Foster", won = true),
                DeckPlayedItem(5, "Cara Delevingne", won = false),
                DeckPlayedItem(6, "Boney M.", won = false),
                DeckPlayedItem(7, "Tom Holland", won = true),
                DeckPlayedItem(8, "Zendaya", won = true),
                DeckPlayedItem(9, "Pikachu", won = true),
                DeckPlayedItem(10, "Lorem ipsum dolor sit amet, consectetur", won = false),
                DeckPlayedItem(11, "Salam\u00e8che", won = false),
                DeckPlayedItem(12, "Dracaufeu", won = false),
            ),
        modifier = Modifier.padding(16.dp),
    )
}
