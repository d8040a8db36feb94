/*
 * Holds an immutable id, name and won flag copied from a PlayCard, with companion helpers that
 * convert one card or map a whole list while keeping its order.
 */
package com.caltadex.headsup.features.game.v2

import com.caltadex.headsup.data.models.PlayCard

data class DeckPlayedItem(
    val id: Int,
    val name: String,
    val won: Boolean
) {
    companion object {
        fun fromPlayCard(playCard: PlayCard): DeckPlayedItem {
            return DeckPlayedItem(
                id = playCard.id,
                name = playCard.name,
                won = playCard.won
            )
        }

        fun fromPlayCardList(playCards: List<PlayCard>): List<DeckPlayedItem> {
            return playCards.map { fromPlayCard(it) }
        }
    }
}
