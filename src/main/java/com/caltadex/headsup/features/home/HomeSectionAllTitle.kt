/*
 * Stateless marker for the heading placed before the all-decks rows.
 */
package com.caltadex.headsup.features.home

object HomeSectionAllTitle: HomeSection()
